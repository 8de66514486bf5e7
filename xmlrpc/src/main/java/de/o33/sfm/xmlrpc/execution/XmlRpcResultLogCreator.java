/*
 * Renders an XML-RPC result as one log line, recursing through nested maps and object arrays. For
 * example, result {a=1, b=[x, y]} of procedure P becomes "Remote procedure P returned: ( a:1 b:( x
 * y ) )", with keys in the map's iteration order.
 */
package de.o33.sfm.xmlrpc.execution;

import java.util.Map;

public class XmlRpcResultLogCreator {

	public String createResultLog(final String remoteProcedure, final Map<String, Object> result) {
		return "Remote procedure " + remoteProcedure + " returned: " + createMapLog(result);
	}

	private String createMapLog(final Map<String, Object> result) {
		final StringBuilder logMessage = new StringBuilder("(");
		for (final String key : result.keySet()) {
			logMessage.append(" ").append(key).append(":");
			final Object value = result.get(key);
			createLog(logMessage, value);
		}
		logMessage.append(" )");
		return logMessage.toString();
	}

	private String createArrayLog(final Object[] result) {
		final StringBuilder logMessage = new StringBuilder("(");
		for (final Object value : result) {
			logMessage.append(" ");
			createLog(logMessage, value);
		}
		logMessage.append(" )");
		return logMessage.toString();
	}

	/**
	 * Maps and object arrays get nested parentheses; any other value, null included, is appended
	 * in its string form.
	 */
	private void createLog(final StringBuilder logMessage, final Object value) {
		if (value instanceof Map) {
			final Map<String, Object> valMap = (Map<String, Object>)value;
			logMessage.append(createMapLog(valMap));
		} else if (value instanceof Object[]) {
			final Object[] valArray = (Object[])value;
			logMessage.append(createArrayLog(valArray));
		} else {
			logMessage.append(value);
		}
	}
}
