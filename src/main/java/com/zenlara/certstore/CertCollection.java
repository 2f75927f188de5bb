/*
 * Filters a set of certificates built from Base64 strings and returns each filtered result as a
 * new SFCertSet. Every query method follows the same three steps: run the matching CertSet filter,
 * re-encode each match to Base64, then wrap the strings together with the shared context. A change
 * to that conversion has to be repeated in each of these methods. Only getCert and getSize return
 * something other than a new set.
 */
package com.zenlara.certstore;

import android.content.Context;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.Certificate;

import com.zenlara.app.Config;
import com.zenlara.cert.api.CertSetApi;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CertCollection implements CertSetApi {
    /**
     * Backing set, parsed once in the constructor from the caller's Base64 strings. Every filter
     * below runs against it.
     */
    CertSet certSet;
    /**
     * Android context read from Config at construction and handed to every SFCertSet created here.
     */
    Context context;

    public CertCollection(String[] value) throws CertApiException {
        certSet = new CertSet(value);
        context = Config.getContext();
    }

    @Override
    public SFCertificate getCert(int index) throws CertApiException {
        // The index goes straight to CertSet.get, so its range is checked there. The result is
        // re-wrapped as an SFCertificate through its Base64 form.
        Certificate certificate = certSet.get(index);
        return new SFCertificate(certificate.toBase64());
    }

    @Override
    public int getSize() {
        return certSet.size();
    }

    @Override
    public SFCertSet bySubject(String subjectKeyword) throws CertApiException {
        CertSet certificates = certSet.bySubject(subjectKeyword);
        List<String> strCerts = new ArrayList<>();
        // When nothing matches, the loop does not run and the method returns a set built from a
        // zero-length array rather than null.
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byIssuer(String issuerKeyword) throws CertApiException {
        CertSet certificates = certSet.byIssuer(issuerKeyword);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byIssuerTwo(String issuerKeyword) throws CertApiException {
        // Calls the same byIssuer filter as the method above, so both methods return the same
        // certificates for the same keyword.
        CertSet certificates = certSet.byIssuer(issuerKeyword);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byValidity() throws CertApiException {
        // The no-argument form leaves the reference time to the library. The overload below passes
        // an explicit Date.
        CertSet certificates = certSet.byValidity();
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byValidity(Date when) throws CertApiException {
        // Keeps only certificates that CertSet judges valid at the given Date.
        CertSet certificates = certSet.byValidity(when);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byKeyUsage(int keyUsage) throws CertApiException {
        // This overload takes a single int usage value, and the next one takes an array of names.
        // CertSet interprets both.
        CertSet certificates = certSet.byKeyUsage(keyUsage);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet byKeyUsage(String[] keyUsages) throws CertApiException {
        CertSet certificates = certSet.byKeyUsage(keyUsages);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet forSign() throws CertApiException {
        // forSign and forEncrypt take no argument; the library decides which usages count for
        // signing or encryption.
        CertSet certificates = certSet.forSign();
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet forEncrypt() throws CertApiException {
        CertSet certificates = certSet.forEncrypt();
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertSet bySerialnumber(String serialnumber) throws CertApiException {
        CertSet certificates = certSet.bySerialnumber(serialnumber);
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certificates.size(); ++i) {
            strCerts.add(certificates.get(i).toBase64());
        }
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }
}
