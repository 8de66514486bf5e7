/*
 * Unchecked exception that StarfaceRpcCommand throws, with the XmlRpcException as cause, when a
 * remote procedure call fails.
 */
package de.o33.sfm.xmlrpc.exceptions;

public class StarfaceRpcException extends RuntimeException {

	private static final long serialVersionUID = 8488184911669171923L;

	public StarfaceRpcException() {
		super();
	}

	public StarfaceRpcException(final Throwable t) {
		super(t);
	}

	public StarfaceRpcException(final String msg) {
		super(msg);
	}

	public StarfaceRpcException(final String msg, final Throwable t) {
		super(msg, t);
	}
}
