/*
 * Holds the host, instance name, credentials and transport flags of a Starface XML-RPC connection
 * and serves as the Apache XML-RPC client configuration, rebuilding the server URL from those
 * values on every getServerURL call. isNoAuthConfigured needs host and instance, as judged by
 * StringUtil.isNoneBlank; isConfigured also needs login and password, and only then is an auth
 * token appended to the URL. The fields are final, so the values are fixed once constructed.
 */
package de.o33.sfm.xmlrpc.config;

import de.o33.sfm.xmlrpc.util.DigestUtil;
import de.o33.sfm.xmlrpc.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcConfiguration extends XmlRpcClientConfigImpl {

	private Logger log = LoggerFactory.getLogger(RpcConfiguration.class);

	private final String host;
	private final String instance;
	private final String login;
	private final String password;
	private final boolean useHttps;
	private final boolean useNewAuth;
	private final boolean trustUnknownCertificates;

	/**
	 * No credentials, plain HTTP, the SHA-512 token form and certificate checking on; only
	 * isNoAuthConfigured can hold for such an instance.
	 */
	public RpcConfiguration(final String host, final String instance) {
		super();
		this.host = host;
		this.instance = instance;
		this.login = null;
		this.password = null;
		this.useHttps = false;
		this.useNewAuth = true;
		this.trustUnknownCertificates = false;
	}

	public RpcConfiguration(final String host, final String instance, final boolean useHttps, final boolean trustUnknownCertificates) {
		super();
		this.host = host;
		this.instance = instance;
		this.useHttps = useHttps;
		this.login = null;
		this.password = null;
		this.useNewAuth = true;
		this.trustUnknownCertificates = trustUnknownCertificates;
	}

	public RpcConfiguration(final String host, final String instance, final String login,
			final String password, final boolean useHttps, final boolean trustUnknownCertificates) {
		super();
		this.host = host;
		this.instance = instance;
		this.login = login;
		this.password = password;
		this.useHttps = useHttps;
		this.useNewAuth = true;
		this.trustUnknownCertificates = trustUnknownCertificates;
	}

	/**
	 * The only constructor that lets callers choose the MD5 token form, by passing useNewAuth as
	 * false.
	 */
	public RpcConfiguration(final String host, final String instance, final String login,
			final String password, final boolean useHttps, final boolean useNewAuth, final boolean trustUnknownCertificates) {
		super();
		this.host = host;
		this.instance = instance;
		this.login = login;
		this.password = password;
		this.useHttps = useHttps;
		this.useNewAuth = useNewAuth;
		this.trustUnknownCertificates = trustUnknownCertificates;
	}

	public String getHost() {
		return host;
	}

	public String getInstanceName() {
		return instance;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public boolean isUseHttps() {
		return useHttps;
	}

	public boolean isUseNewAuth() {
		return useNewAuth;
	}

	public boolean isTrustUnknownCertificates() {
		return trustUnknownCertificates;
	}

	@Override
	public URL getServerURL() {
		try {
			// Without host and instance no URL can be built, so null is returned instead.
			if (!isNoAuthConfigured()) {
				return null;
			}
			String url = (useHttps ? "https" : "http") + "://" + host + "/xml-rpc";
			// With useNewAuth the token is the login, a colon, then the lowercased SHA-512 of
			// login, "*" and the lowercased SHA-512 of the password; otherwise it is only the
			// lowercased MD5 of login, "*" and password, with no login in front.
			if (isConfigured()) {
				url += "?de.vertico.starface.auth=" + (useNewAuth ?
						login + ":" + DigestUtil.toSHA512(login + "*" + DigestUtil.toSHA512(password).toLowerCase()).toLowerCase() :
						DigestUtil.toMD5(login + "*" + password).toLowerCase());
			}
			return new URL(url);
		} catch (final MalformedURLException e) {
			log.error("Error creating URL from provided config values", e);
			return null;
		}
	}

	/**
	 * Has no body, so a URL set here has no effect; getServerURL always builds the URL from the
	 * fields.
	 */
	@Override
	public void setServerURL(final URL pURL) {
	}

	public boolean isConfigured() {
		return isNoAuthConfigured() && StringUtil.isNoneBlank(login, password);
	}

	public boolean isNoAuthConfigured() {
		return StringUtil.isNoneBlank(host, instance);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RpcConfiguration");
		sb.append("{host='").append(host).append('\'');
		sb.append(", instance='").append(instance).append('\'');
		sb.append(", login='").append(login).append('\'');
		// The password is printed as "****" when present and as null when absent.
		sb.append(", password='").append(password == null ? null : "****").append('\'');
		sb.append(", useHttps=").append(useHttps);
		sb.append(", useNewAuth=").append(useNewAuth);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final RpcConfiguration that = (RpcConfiguration)o;
		return useHttps == that.useHttps && useNewAuth == that.useNewAuth && Objects.equals(host, that.host) && Objects
				.equals(instance, that.instance) && Objects.equals(login, that.login) && Objects
				.equals(password, that.password);
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, instance, login, password, useHttps, useNewAuth);
	}
}
