/*
 * Checks the server URL that RpcConfiguration builds from host, instance, login and password, and
 * that toString hides the password.
 */
package de.o33.sfm.xmlrpc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RpcConfigurationTest {

	@Test
	void serverUrlCarriesNewOrOldAuth() {
		final RpcConfiguration newAuth = new RpcConfiguration("localhost:8080", "inst", "admin", "secret", false, false);
		// The auth parameter holds the login, a colon and a hex digest, one of the two forms
		// PbxStandIn accepts; false as fifth argument gives http.
		assertEquals("http://localhost:8080/xml-rpc?de.vertico.starface.auth=admin:"
				+ "5b49f112384aedb874cd6777bd396629b61ebed8c8ded2839e537df22d2a7288"
				+ "f6b42054e5f70d310fb587b74a7e52dc440eb74f820a0b47265cc3a67a1b38ee",
				newAuth.getServerURL().toString());
		assertFalse(newAuth.toString().contains("secret"));

		final RpcConfiguration oldAuth = new RpcConfiguration("localhost", "inst", "admin", "secret", true, false, false);
		// With seven arguments and true as fifth, the URL uses https and the other form, a bare
		// digest without the login.
		assertEquals("https://localhost/xml-rpc?de.vertico.starface.auth=3c5ea0326827f7513a5e1d8dc599563a",
				oldAuth.getServerURL().toString());
	}

	@Test
	void serverUrlWithoutLoginHasNoAuthAndWithoutHostIsNull() {
		assertEquals("http://localhost/xml-rpc", new RpcConfiguration("localhost", "inst").getServerURL().toString());
		// A blank password leaves the auth parameter out, as a missing login does; a blank host
		// gives no URL.
		assertEquals("http://localhost/xml-rpc",
				new RpcConfiguration("localhost", "inst", "admin", " ", false, false).getServerURL().toString());
		assertNull(new RpcConfiguration(" ", "inst").getServerURL());
	}
}
