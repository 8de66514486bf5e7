/*
 * True only if every value is non-null and not blank; no values at all give true.
 */
package de.o33.sfm.xmlrpc.util;

public class StringUtil {

	public static boolean isNoneBlank(final String... values) {
		for (final String value : values) {
			if (value == null || value.isBlank()) {
				return false;
			}
		}
		return true;
	}
}
