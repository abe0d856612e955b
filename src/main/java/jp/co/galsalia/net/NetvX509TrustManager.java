/*
 * Validates server certificate chains with PKIX against one trust anchor read from a PEM stream,
 * with revocation checking turned off. reload sets up the validator, the factory and the
 * parameters, and stores any failure in err; checkServerTrusted then rethrows that failure on
 * every call. Client chains are always rejected.
 */
package jp.co.galsalia.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that validates server chains against a single PEM certificate
 * read with the BC provider.
 */
final class NetvX509TrustManager implements X509TrustManager {
    /**
     * This field and factory are set by reload and used together in checkServerTrusted.
     */
    private CertPathValidator validator = null;
    private CertificateFactory factory = null;
    /**
     * Holds at most one TrustAnchor, because readPem accepts exactly one certificate.
     */
    private HashSet trusted = null;
    private PKIXParameters params = null;
    /**
     * Null after a successful reload; otherwise it holds the first failure, and reload stops at
     * that point.
     */
    private Exception err = null;


    /**
     * Loads the anchor at once; a failure is not thrown here but surfaces on the first server
     * check.
     */
    public NetvX509TrustManager(InputStream in) {
        reload(in);
        test();
    }
    /**
     * PEM形式のデータはDERエンコードしたデータをBase64エンコードしてヘッダー/フッターを付加したものです.
     * @param in
     * @return PEM証明書をdecodeしたデータ
     * @throws IOException 
     * @throws NoSuchProviderException 
     * @throws CertificateException 
     */
    public static X509Certificate readPem( final InputStream in ) throws IOException, NoSuchProviderException, CertificateException {
    	// Uses the BC provider to parse the stream as a PEM cert path, then requires exactly one
    	// X.509 certificate.
    	CertPath certPaths = null;
    	try {
    		CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
    		if (cf != null) {
    			certPaths = cf.generateCertPath(in, "PEM");
    		}
    	}
    	finally {
    		// The stream is closed even when parsing throws, so callers must not reuse it.
    		in.close();
    	}
    	if (certPaths == null) {
    		throw new CertificateException("no Certificate list");
    	}
    	List<? extends Certificate> certList = certPaths.getCertificates();
    	if (certList.size() <= 0) {
    		throw new CertificateException("Certificate list is empty");
    	}
    	if (certList.size() > 1) {
    		throw new CertificateException("Intermediate certificate is not allowed");
    	}
    	if (!(certList.get(0) instanceof X509Certificate)) {
    		throw new CertificateException("Certificate is not X509Certificate");
    	}
        X509Certificate x509cert = (X509Certificate) certList.get(0);
        // Throws if the current time falls outside the certificate's validity period.
        x509cert.checkValidity();
        return x509cert;
    }

    /**
     * {@inheritDoc}
     */
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
    {
    	// Every client chain is rejected, whatever its contents.
    	throw new CertificateException("Client not trusted");
    }

    /**
     * {@inheritDoc}
     */
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Empty chain");
        }
        if (authType == null || authType.length() == 0) {
            throw new CertificateException("Empty auth type");
        }
        // A failure stored by reload is rethrown here, before any chain is looked at.
        if (err != null) {
            throw new CertificateException(err);
        }
        if (validator == null) {
            throw new CertificateException("no validator");
        }
        try {
        	// The chain array order becomes the cert path order, and PKIX then validates that path
        	// against the trusted anchor.
        	CertPath cp = factory.generateCertPath(Arrays.asList(chain));
            validator.validate(cp, params);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new CertificateException(ex);
        } catch (CertPathValidatorException ex) {
            throw new CertificateException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns the certificate of each trust anchor, or an empty array when no parameters were
        // built.
        if (params != null) {
            final X509Certificate[] accepted = new X509Certificate[params.getTrustAnchors().size()];
            int i = 0;
            final Set<TrustAnchor> trustAnchors = params.getTrustAnchors();
            for (final TrustAnchor trustAnchor : trustAnchors) {
                accepted[i++] = trustAnchor.getTrustedCert();
            }
            return accepted;
        } else {
        	return new X509Certificate[0];
        }
    }

    /**
     * Reload trusted certificates from input stream.
     * For advanced users only.
     * @param in
     */
    public final void reload(InputStream in) {
    	// Each call starts from a cleared error and a new validator and factory; params is
    	// replaced only when the PEM loads.
    	err = null;
    	try {
    		validator = CertPathValidator.getInstance("PKIX");
    	} catch (NoSuchAlgorithmException ex) {
    		err = ex;
    		return;
    	}
    	try {
    		factory = CertificateFactory.getInstance("X509");
        } catch (CertificateException ex) {
            err = ex;
            return;
        }
        trusted = new HashSet();
        // With no stream, trusted stays empty and err stays null.
        if (in==null) return;
        try {
            final X509Certificate cert = readPem(in);
            trusted.add(new TrustAnchor(cert, null));
        } catch (Exception ex) {
            err = ex;
            return;
        }
        // If the PEM could not be read, err holds the cause and every server check fails.
        try {
            // PKIXParameters rejects an empty anchor set, which would surface as err here.
            params = new PKIXParameters(trusted);
            // Revocation lists are not consulted, so a revoked certificate still passes
            // validation.
            params.setRevocationEnabled(false); //CRLは参照しない
        } catch (InvalidAlgorithmParameterException e) {
            err = e;
        }
    }

    /**
     * Called from the constructor after reload; the provider array it gets back is not used.
     */
    public final void test() {
    	Security.getProviders();
    }
}
