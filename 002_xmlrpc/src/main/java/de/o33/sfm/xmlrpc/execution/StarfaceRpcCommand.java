package de.o33.sfm.xmlrpc.execution;

import de.o33.sfm.xmlrpc.config.RpcConfiguration;
import de.o33.sfm.xmlrpc.exceptions.StarfaceRpcException;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StarfaceRpcCommand {

	private static final Logger log = LoggerFactory.getLogger(StarfaceRpcCommand.class);

	private final XmlRpcClient client = new XmlRpcClient();

	static {
		try {
			// Create a new SSLContext that accepts any certificate, which allows connecting
			// to servers that use self-signed certificates. No certificate verification is done.
			final SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, new TrustManager[] { new EmptyTrustManager() }, new SecureRandom());

			// Set the returned context as the default context for XMLRPC
			// to use to get a socket factory, from this point on all HTTPS
			// certs will be verified with the above TrustManager.
			SSLContext.setDefault(sc);

			// Tell HttpsURLConnection to use the default SSLSocketFactory,
			// this means all HTTPS connections will use the SSLSocketFactory
			// from the default SSLContext.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameNotVerifier());
		} catch (final Exception e) {
			log.error("Impossible exception thrown during static SSL initialization", e);
		}
	}

	public StarfaceRpcCommand(final RpcConfiguration rpcConfig) {
		client.setTransportFactory(new XmlRpcCommonsTransportFactory(client));
		client.setConfig(rpcConfig);
	}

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
		if (parameters == null || parameters.isEmpty()) {
			pParams = new Object[] {};
		} else {
			pParams = new Object[] { parameters };
		}
		try {
			log.debug("Executing remote procedure " + remoteProcedure);
			final Map<String, Object> result = (Map<String, Object>)client.execute(remoteProcedure, pParams);
			final XmlRpcResultLogCreator logCreator = new XmlRpcResultLogCreator();
			log.debug(logCreator.createResultLog(remoteProcedure, result));
			return result;
		} catch (final XmlRpcException e) {
			log.warn("Remote procedure " + remoteProcedure + " did not execute successfully");
			throw new StarfaceRpcException("Unable to perform XML-RPC request", e);
		}
	}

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

	private static class HostnameNotVerifier implements HostnameVerifier {

		@Override
		public boolean verify(final String hostname, final SSLSession session) {
			return true;
		}
	}
}
