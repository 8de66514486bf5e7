/*
 * Builds a proxy of the given interface whose calls run as Starface XML-RPC requests through
 * GenericRpc.
 */
package de.o33.sfm.xmlrpc.execution;

import de.o33.sfm.xmlrpc.config.RpcConfiguration;

import java.lang.reflect.Proxy;

/**
 * Factory creating Starface RPC objects, class instances that can execute RPC methods.
 */
public class StarfaceRpcFactory {

	public static <T> T createRpc(final Class<T> type, final RpcConfiguration rpcConfig) {
		// Host and instance must be present; a NullPointerException is thrown even when the
		// configuration exists but they are blank.
		if (rpcConfig == null || !rpcConfig.isNoAuthConfigured()) {
			throw new NullPointerException("RpcConfiguration is null or not configured: " + rpcConfig);
		}
		final GenericRpc typedRpcObject = new GenericRpc(type, rpcConfig);
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, typedRpcObject);
	}
}
