/*
 * Adapts the Apache HttpClient SSL socket factory so that both socket-creation paths draw their
 * sockets from an SSLContext supplied after construction. The constructors only forward the key
 * and trust stores to the parent class. Callers must call setSslContext before any socket is
 * created, because both overrides read the sslContext field without a null check.
 */
package jp.co.galsalia.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Both createSocket overrides bypass the parent's own context, so the stores given to the
 * constructor do not govern these sockets.
 */
public class NetvSSLSocketFactory extends SSLSocketFactory {
    /**
     * Package-private and null until setSslContext runs; any createSocket call before then throws
     * a NullPointerException.
     */
    SSLContext sslContext;
    
    /**
     * Trust-only form: the parent builds its setup from the truststore alone.
     */
    public NetvSSLSocketFactory(KeyStore truststore) throws
    	KeyManagementException,
    	KeyStoreException,
    	NoSuchAlgorithmException,
    	UnrecoverableKeyException {
        super(truststore);
    }

    /**
     * Client-certificate form: keyPassword unlocks the private keys held in keyStore.
     */
    public NetvSSLSocketFactory(final KeyStore keyStore, final String keyPassword,
                            final KeyStore trustStore)
        throws KeyManagementException, KeyStoreException,
        NoSuchAlgorithmException, UnrecoverableKeyException {
    	super(keyStore, keyPassword, trustStore);
    }

    /**
     * Creates an unconnected socket; the caller connects it afterwards.
     */
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layers TLS over the already connected socket s, and flag is passed through as the autoClose
     * argument.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port
            , boolean flag) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, host, port, flag);
    }
    
    /**
     * Replaces the context for every socket created after this call; sockets already created keep
     * their old context.
     */
    public void setSslContext(SSLContext ssl_context) {
    	sslContext = ssl_context;
    }
}
