/*
 * Checks the log text for nested structs and arrays: each is wrapped in parentheses, struct
 * entries as key:value; the TreeMap fixes key order.
 */
package de.o33.sfm.xmlrpc.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class XmlRpcResultLogCreatorTest {

	@Test
	void logsNestedStructsAndArrays() {
		final Map<String, Object> result = new TreeMap<>(Map.of("a", 1, "b", Map.of("c", "x"),
				"d", new Object[] { 2, Map.of("e", 3) }));
		assertEquals("Remote procedure inst.get returned: ( a:1 b:( c:x ) d:( 2 ( e:3 ) ) )",
				new XmlRpcResultLogCreator().createResultLog("inst.get", result));
	}
}
