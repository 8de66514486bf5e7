package de.o33.sfm.xmlrpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a method as a Starface RPC method
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StarfaceRpcMethod {

	/** Name of the Starface RPC method, e.g. deleteAddressbookEntry */
	String name() default "";
}
