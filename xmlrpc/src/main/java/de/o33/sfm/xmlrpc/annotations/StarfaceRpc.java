package de.o33.sfm.xmlrpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a Java class as a Starface RPC class
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StarfaceRpc {

	/** Name of the Starface RPC class, e.g. AddressbookAdministration */
	String name() default "";
}
