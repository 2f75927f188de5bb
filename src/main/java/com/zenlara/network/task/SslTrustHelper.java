/*
 * Supplies TLS trust for the HTTPS task. It provides a trust manager that accepts chains the
 * platform CAs accept and, failing that, chains that verify against the one server certificate
 * from app config, plus a hostname verifier. installTrustManager builds both underlying managers,
 * wraps them in a fallback manager and installs the resulting TLS socket factory as the
 * process-wide default for HttpsURLConnection. The class's own X509TrustManager methods delegate
 * to a fresh platform manager on each call.
 */
package com.zenlara.network.task;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlara.app.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Controller for SSL trust issues.
 */
public class SslTrustHelper implements X509TrustManager {
    private static final X509Certificate[] noCertificates = new X509Certificate[]{};
    /**
     * This array starts empty and is never written, so every nonempty hostname falls through to
     * the default verifier.
     */
    private static String[] trustedHosts = new String[]{};

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    /**
     * A new factory is built on every call; setup errors are wrapped to fit the
     * CertificateException signature of the check methods.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            return trustManagerFor(null);
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * A null keyStore makes the factory use the platform's default CA store, while a given store
     * trusts only its own entries. The method returns the first X509 manager the factory yields.
     */
    private static X509TrustManager trustManagerFor(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * The certificate string is parsed once as is and, failing that, as Base64. It then becomes
     * the single entry of an in-memory keystore.
     */
    private static KeyStore serverKeyStore() throws GeneralSecurityException, IOException {
        String cert = String.valueOf(Config.readServerCert(Config.getAppContext()));
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Certificate certificate;
        try {
            // PEM text with BEGIN/END lines parses here; header-less Base64 does not and falls to
            // the catch, which decodes it to DER first.
            certificate = factory.generateCertificate(new ByteArrayInputStream(cert.getBytes("UTF-8")));
        } catch (CertificateException e) {
            certificate = factory.generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty keystore; setCertificateEntry fails on an
        // uninitialized one.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", certificate);
        return keyStore;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return noCertificates;
    }


    /**
     * Rejects null or empty hostnames, accepts listed trusted hosts without a name check, and
     * otherwise applies the platform default verifier to the session.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            } else if (Arrays.asList(trustedHosts).contains(hostname)) {
                return true;
            } else {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
    };


    /**
     * Rebuilds and reinstalls the factory on every call. Any failure, such as an unparsable
     * certificate, is only printed and leaves the previous default factory in place.
     */
    public static void installTrustManager() {
        // Install a trust manager accepting the platform CAs and the configured server certificate
        SSLContext sslContext = null;
        try {
            final X509TrustManager platform = trustManagerFor(null);
            final X509TrustManager server = trustManagerFor(serverKeyStore());
            TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            platform.checkClientTrusted(chain, authType);
                        }

                        // Platform CAs are tried first. Only when they reject the chain is it
                        // checked against the configured certificate alone, and that second
                        // exception propagates to fail the handshake. For example, a self-signed
                        // server certificate equal to the configured one passes the second check.
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            try {
                                platform.checkServerTrusted(chain, authType);
                            } catch (CertificateException e) {
                                server.checkServerTrusted(chain, authType);
                            }
                        }

                        // Only platform CAs are advertised; the configured certificate is not
                        // listed.
                        public X509Certificate[] getAcceptedIssuers() {
                            return platform.getAcceptedIssuers();
                        }

                    }
            };

            // New TLS context with these trust managers and no client key managers; its factory
            // becomes the default for every HttpsURLConnection created afterwards in the process.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
