package de.o33.sfm.xmlrpc.handlers;

import java.util.Map;

/**
 * Implementations decide which object a response map is turned into.
 */
public interface StarfaceRpcResponseHandler {

    /**
     * Convert the given map to a java object.
     * 
     * @param input
     *            to convert.
     * @return converted object.
     */
    Object convertResponse(Map<String, Object> input);
}
