/*
 * Backs the dynamic proxies made by StarfaceRpcFactory: each call on a method annotated with
 * StarfaceRpcMethod becomes a remote procedure name plus a map of named arguments, is sent through
 * a new StarfaceRpcCommand, and the returned struct comes back either as is or through a trailing
 * response handler. Argument names are read once per type in the constructor and looked up by Java
 * method name at call time.
 */
package de.o33.sfm.xmlrpc.execution;

import de.o33.sfm.xmlrpc.annotations.RpcArgumentName;
import de.o33.sfm.xmlrpc.annotations.StarfaceRpc;
import de.o33.sfm.xmlrpc.annotations.StarfaceRpcMethod;
import de.o33.sfm.xmlrpc.config.RpcConfiguration;
import de.o33.sfm.xmlrpc.handlers.StarfaceRpcResponseHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GenericRpc implements InvocationHandler {

	private final Logger log = LoggerFactory.getLogger(GenericRpc.class);
	private final RpcConfiguration rpcConfig;
	private final Map<String, String[]> rpcArgNames;

	public GenericRpc(final Class<?> type, final RpcConfiguration rpcConfig) {
		if (!type.isAnnotationPresent(StarfaceRpc.class)) {
			throw new RuntimeException("Type not properly annotated. Rpc impossible");
		}
		this.rpcConfig = rpcConfig;
		this.rpcArgNames = extractMethodsWithParameters(type);
	}

	/**
	 * Records, per annotated method name, the RpcArgumentName values in parameter order; a
	 * parameter without that annotation adds no entry, so the array can be shorter than the
	 * parameter list.
	 */
	private Map<String, String[]> extractMethodsWithParameters(final Class<?> type) {
		final Map<String, String[]> methodParamNames = new HashMap<>();
		final Method[] methods = type.getMethods();
		for (final Method method : methods) {
			if (!method.isAnnotationPresent(StarfaceRpcMethod.class)) {
				continue;
			}
			final List<String> paramNames = new ArrayList<>();
			final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
			for (final Annotation[] annotations : parameterAnnotations) {
				for (final Annotation annotation : annotations) {
					if (annotation instanceof RpcArgumentName) {
						final RpcArgumentName rpcAnnotation = (RpcArgumentName)annotation;
						paramNames.add(rpcAnnotation.value());
					}
				}
			}
			methodParamNames.put(method.getName(), paramNames.toArray(new String[paramNames.size()]));
		}
		return methodParamNames;
	}

	public Map<String, Object> rpc(final String remoteProcedure, final Map<String, Object> params) {
		// A new command, and with it a new XmlRpcClient, is built for every call.
		final StarfaceRpcCommand starfaceRpcCommand = new StarfaceRpcCommand(rpcConfig);
		return starfaceRpcCommand.execute(remoteProcedure, params);
	}

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		// equals compares proxy identity, while hashCode and toString run on this handler.
		if (method.getDeclaringClass() == Object.class) {
			return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
		}
		final StarfaceRpcMethod sfAnnotation = method.getAnnotation(StarfaceRpcMethod.class);
		if (sfAnnotation == null) {
			log.warn("Cannot execute non-annotated methods in Starface RPC type");
			return 0;
		}
		// For example, instance "addressbook" and an annotation without a name on
		// deleteAddressbookEntry give "addressbook.deleteAddressbookEntry".
		final String methodName = (sfAnnotation.name().isEmpty()) ? method.getName() : sfAnnotation.name();
		final String procedure = rpcConfig.getInstanceName() + "." + methodName;
		final String[] argNames = rpcArgNames.get(method.getName());
		final Map<String, Object> params = new HashMap<>(argNames.length);
		// Names are paired with arguments by position, so annotated parameters must come before
		// unannotated ones such as a response handler.
		for (int i = 0; i < argNames.length; i++) {
			params.put(argNames[i], args[i]);
		}
		final Map<String, Object> response = rpc(procedure, params);
		// check for response handler
		if (args != null && args.length > argNames.length) {
			final Object lastArg = args[args.length - 1];
			if (lastArg instanceof StarfaceRpcResponseHandler) {
				final StarfaceRpcResponseHandler responseHandler = (StarfaceRpcResponseHandler)lastArg;
				return responseHandler.convertResponse(response);
			}
		}
		return response;
	}
}
