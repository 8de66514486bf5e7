package de.o33.sfm.xmlrpc.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.o33.sfm.stubs.PbxStandIn;
import de.o33.sfm.xmlrpc.annotations.RpcArgumentName;
import de.o33.sfm.xmlrpc.annotations.StarfaceRpc;
import de.o33.sfm.xmlrpc.annotations.StarfaceRpcMethod;
import de.o33.sfm.xmlrpc.config.RpcConfiguration;
import de.o33.sfm.xmlrpc.exceptions.StarfaceRpcException;
import de.o33.sfm.xmlrpc.handlers.StarfaceRpcResponseHandler;

import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class StarfaceRpcFactoryTest {

	@StarfaceRpc
	public interface Addressbook {

		@StarfaceRpcMethod(name = "searchEntries")
		Map<String, Object> search(@RpcArgumentName("query") String query, @RpcArgumentName("limit") int limit);

		@StarfaceRpcMethod
		Object ping(StarfaceRpcResponseHandler handler);

		int notRemote();
	}

	private static HttpServer pbx;
	private static HttpServer httpsPbx;

	@BeforeAll
	static void startStandIns() throws Exception {
		pbx = PbxStandIn.start(0, "admin", "secret", false);
		httpsPbx = PbxStandIn.start(0, null, null, true);
	}

	@AfterAll
	static void stopStandIns() {
		pbx.stop(0);
		httpsPbx.stop(0);
	}

	private static Addressbook addressbook(final HttpServer server, final String password, final boolean https) {
		return addressbook(server, password, https, false);
	}

	private static Addressbook addressbook(final HttpServer server, final String password, final boolean https,
			final boolean trustUnknownCertificates) {
		return StarfaceRpcFactory.createRpc(Addressbook.class, new RpcConfiguration("127.0.0.1:" + server.getAddress().getPort(),
				"addressbook", "admin", password, https, trustUnknownCertificates));
	}

	@Test
	void callsNamedProcedureWithNamedArguments() {
		final Map<String, Object> answer = addressbook(pbx, "secret", false).search("Miller", 5);
		// The procedure is the instance name, a dot and the annotated name, and both arguments
		// travel as one struct keyed by their RpcArgumentName.
		assertEquals("addressbook.searchEntries", answer.get("procedure"));
		assertEquals(Map.of("query", "Miller", "limit", 5), answer.get("arguments"));
	}

	@Test
	void responseHandlerConvertsAnswerOfCallWithoutArguments() {
		final Object answer = addressbook(pbx, "secret", false).ping(input -> input.get("procedure") + " " + input.size());
		assertEquals("addressbook.ping 1", answer);
	}

	@Test
	void methodWithoutAnnotationAnswersZero() {
		assertEquals(0, addressbook(pbx, "secret", false).notRemote());
	}

	@Test
	void refusesWrongPasswordUnannotatedTypeAndMissingConfiguration() {
		assertThrows(StarfaceRpcException.class, () -> addressbook(pbx, "wrong", false).search("Miller", 5));
		assertThrows(RuntimeException.class, () -> StarfaceRpcFactory.createRpc(Runnable.class,
				new RpcConfiguration("127.0.0.1", "addressbook")));
		assertThrows(NullPointerException.class, () -> StarfaceRpcFactory.createRpc(Addressbook.class, null));
	}

	@Test
	void acceptsSelfSignedCertificateOnlyWhenTrustedAndOnlyForThisClient() throws Exception {
		assertEquals("addressbook.searchEntries", addressbook(httpsPbx, "any", true, true).search("Miller", 5).get("procedure"));
		// The self-signed certificate passes only with trust of unknown certificates; the plain
		// connection below still fails, so that trust was not set for the whole JVM.
		assertThrows(StarfaceRpcException.class, () -> addressbook(httpsPbx, "any", true).search("Miller", 5));
		final HttpsURLConnection connection = (HttpsURLConnection)new URL(
				"https://127.0.0.1:" + httpsPbx.getAddress().getPort() + "/xml-rpc").openConnection();
		assertThrows(SSLException.class, connection::getResponseCode);
	}
}
