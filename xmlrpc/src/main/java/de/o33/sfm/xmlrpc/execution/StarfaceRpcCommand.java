/*
 * Sends one XML-RPC call to a Starface server through an Apache XmlRpcClient configured with an
 * RpcConfiguration, which supplies the server URL and credentials. An HTTPS protocol whose
 * certificate check accepts every chain is built once when the class loads. It is used only by
 * clients whose configuration trusts unknown certificates, by swapping it in through a custom host
 * configuration of the Commons HttpClient. A command is built with its configuration and then used
 * through execute.
 */
package de.o33.sfm.xmlrpc.execution;

import de.o33.sfm.xmlrpc.config.RpcConfiguration;
import de.o33.sfm.xmlrpc.exceptions.StarfaceRpcException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StarfaceRpcCommand {

	private static final Logger log = LoggerFactory.getLogger(StarfaceRpcCommand.class);

	/**
	 * Stays null if the static setup throws.
	 */
	private static Protocol trustingHttps;

	private final XmlRpcClient client = new XmlRpcClient();

	static {
		try {
			// Create a new SSLContext that accepts any certificate, which allows connecting
			// to servers that use self-signed certificates. No certificate verification is done.
			final SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, new TrustManager[] { new EmptyTrustManager() }, new SecureRandom());

			// Keep the context to the HTTPS connections of clients whose configuration
			// trusts unknown certificates; the defaults of the process stay as they are.
			trustingHttps = new Protocol("https", new TrustingSocketFactory(sc.getSocketFactory()), 443);
		} catch (final Exception e) {
			log.error("Impossible exception thrown during static SSL initialization", e);
		}
	}

	public StarfaceRpcCommand(final RpcConfiguration rpcConfig) {
		final XmlRpcCommonsTransportFactory transportFactory = new XmlRpcCommonsTransportFactory(client);
		// Only in this case is an HttpClient of its own given to the transport factory; otherwise
		// the factory keeps its default settings.
		if (rpcConfig.isTrustUnknownCertificates()) {
			final HttpClient httpClient = new HttpClient();
			httpClient.setHostConfiguration(new TrustingHostConfiguration());
			transportFactory.setHttpClient(httpClient);
		}
		client.setTransportFactory(transportFactory);
		// The client takes the server URL, auth token included, from
		// RpcConfiguration.getServerURL.
		client.setConfig(rpcConfig);
	}

	/**
	 * Joins instance and method with a dot, so "addressbook" and "getEntries" become
	 * "addressbook.getEntries".
	 */
	public Map<String, Object> execute(final String moduleInstanceName, final String methodName,
	                                   final Map<String, Object> parameters) {
		if (moduleInstanceName == null || methodName == null) {
			throw new NullPointerException("Module instance name and method name must not be null");
		}
		return execute(moduleInstanceName + "." + methodName, parameters);
	}

	public Map<String, Object> execute(final String remoteProcedure, final Map<String, Object> parameters) {
		if (remoteProcedure == null) {
			throw new NullPointerException("Remote procedure name must not be null");
		}

		final Object[] pParams;
		// The whole map is sent as one struct argument; a null or empty map sends a call with no
		// arguments at all rather than an empty struct.
		if (parameters == null || parameters.isEmpty()) {
			pParams = new Object[] {};
		} else {
			pParams = new Object[] { parameters };
		}
		try {
			log.debug("Executing remote procedure " + remoteProcedure);
			// The response must be a struct, since it is cast to a map.
			final Map<String, Object> result = (Map<String, Object>)client.execute(remoteProcedure, pParams);
			final XmlRpcResultLogCreator logCreator = new XmlRpcResultLogCreator();
			log.debug(logCreator.createResultLog(remoteProcedure, result));
			return result;
		} catch (final XmlRpcException e) {
			log.warn("Remote procedure " + remoteProcedure + " did not execute successfully");
			throw new StarfaceRpcException("Unable to perform XML-RPC request", e);
		}
	}

	/**
	 * Both checks return without throwing, so any certificate chain is accepted;
	 * getAcceptedIssuers returns null.
	 */
	private static class EmptyTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	private static class TrustingHostConfiguration extends HostConfiguration {

		/**
		 * Catches the setHost overload that names the scheme as text and maps "https" to the
		 * trusting protocol; other schemes use the registered Protocol.
		 */
		@Override
		public synchronized void setHost(final String host, final int port, final String protocol) {
			setHost(host, port, "https".equals(protocol) ? trustingHttps : Protocol.getProtocol(protocol));
		}
	}

	private static class TrustingSocketFactory implements SecureProtocolSocketFactory {

		private final SSLSocketFactory factory;

		TrustingSocketFactory(final SSLSocketFactory factory) {
			this.factory = factory;
		}

		@Override
		public Socket createSocket(final String host, final int port) throws IOException {
			return factory.createSocket(host, port);
		}

		@Override
		public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort)
				throws IOException {
			return factory.createSocket(host, port, localAddress, localPort);
		}

		/**
		 * Creates an unconnected TLS socket, binds it to the given local address and port, then
		 * connects within the connection timeout from the HttpClient parameters.
		 */
		@Override
		public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort,
				final HttpConnectionParams params) throws IOException {
			final Socket socket = factory.createSocket();
			socket.bind(new InetSocketAddress(localAddress, localPort));
			socket.connect(new InetSocketAddress(host, port), params.getConnectionTimeout());
			return socket;
		}

		/**
		 * Layers TLS over a socket that is already connected.
		 */
		@Override
		public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
				throws IOException {
			return factory.createSocket(socket, host, port, autoClose);
		}
	}
}
