/*
 * A plain stand-in for the PBX's XML-RPC interface, for machines without a PBX; it is no PBX.
 * It answers every procedure with a struct of the procedure's name and the arguments it received.
 * Started with a login and password it refuses, with HTTP 401, any call whose auth parameter is
 * neither form that RpcConfiguration builds. With --https it serves HTTPS with the self-signed
 * certificate in self-signed.p12.
 * Usage: PbxStandIn [--https] port [login password]   (port 0 takes a free one)
 */
package de.o33.sfm.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PbxStandIn {

	private static final String AUTH_PARAMETER = "de.vertico.starface.auth=";

	public static void main(final String[] args) throws Exception {
		final boolean https = args.length > 0 && "--https".equals(args[0]);
		final int first = https ? 1 : 0;
		final boolean auth = args.length > first + 2;
		final HttpServer server = start(Integer.parseInt(args[first]), auth ? args[first + 1] : null,
				auth ? args[first + 2] : null, https);
		System.out.println("PBX stand-in listening on " + (https ? "https" : "http") + "://127.0.0.1:"
				+ server.getAddress().getPort() + "/xml-rpc");
	}

	public static HttpServer start(final int port, final String login, final String password, final boolean https)
			throws Exception {
		final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		final HttpServer server;
		if (https) {
			final HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		final List<String> accepted = login == null ? null : Arrays.asList(
				login + ":" + hex("SHA-512", login + "*" + hex("SHA-512", password)),
				hex("MD5", login + "*" + password));
		final XmlRpcStreamServer rpcServer = new XmlRpcStreamServer() {
		};
		rpcServer.setHandlerMapping(name -> PbxStandIn::answer);
		server.createContext("/xml-rpc", exchange -> {
			try {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
				} else if (accepted != null && !accepted.contains(authOf(exchange.getRequestURI().getQuery()))) {
					exchange.sendResponseHeaders(401, -1);
				} else {
					rpcServer.execute(new XmlRpcHttpRequestConfigImpl(), connection(exchange));
				}
			} catch (final XmlRpcException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static Map<String, Object> answer(final XmlRpcRequest request) {
		final Map<String, Object> answer = new HashMap<>();
		answer.put("procedure", request.getMethodName());
		if (request.getParameterCount() > 0) {
			answer.put("arguments", request.getParameter(0));
		}
		return answer;
	}

	private static String authOf(final String query) {
		for (final String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith(AUTH_PARAMETER)) {
				return parameter.substring(AUTH_PARAMETER.length());
			}
		}
		return null;
	}

	private static ServerStreamConnection connection(final HttpExchange exchange) {
		return new ServerStreamConnection() {

			@Override
			public InputStream newInputStream() {
				return exchange.getRequestBody();
			}

			@Override
			public OutputStream newOutputStream() throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, 0);
				return exchange.getResponseBody();
			}

			@Override
			public void close() {
				exchange.close();
			}
		};
	}

	private static SSLContext selfSignedContext() throws Exception {
		final char[] password = "stand-in".toCharArray();
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = PbxStandIn.class.getResourceAsStream("/self-signed.p12")) {
			keyStore.load(in, password);
		}
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static String hex(final String algorithm, final String text) throws NoSuchAlgorithmException {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
