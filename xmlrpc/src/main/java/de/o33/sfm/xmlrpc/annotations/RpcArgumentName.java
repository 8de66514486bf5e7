package de.o33.sfm.xmlrpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates the argument name of a Starface RPC method argument
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface RpcArgumentName {

	/** Name of the argument of a Starface argument, e.g. session_key */
	String value();
}
