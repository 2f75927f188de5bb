/*
 * Wraps a library certificate set, built from an array of encoded certificate strings, behind the
 * CertSetApi interface. Every filter method runs the library filter of the same name and
 * re-encodes each matching certificate to Base64. It then packs those strings into a new SFCertSet
 * tied to the context captured at construction, so callers get a separate collection rather than
 * the library set itself. getCert and getSize read the wrapped set directly.
 */
package com.zenlara.cert.wrapper;

import android.content.Context;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.Certificate;

import com.zenlara.cert.api.CertSetApi;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.app.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CertSetWrapper implements CertSetApi {
    CertSet certSet;
    /**
     * Read once from Config in the constructor and handed to every SFCertSet built here.
     */
    Context context;

    /**
     * A parse failure in the library constructor propagates as CertApiException before the context
     * is read, so a failed construction leaves no wrapper.
     */
    public CertSetWrapper(String[] items) throws CertApiException {
        certSet = new CertSet(items);
        context = Config.getContext();
    }

    @Override
    public SFCertificate getCert(int indexNum) throws CertApiException {
        // Index bounds are left to the library get; the certificate is re-encoded so the result is
        // an SFCertificate over its Base64 form.
        Certificate cert = certSet.get(indexNum);
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public int getSize() {
        return certSet.size();
    }

    @Override
    public SFCertSet bySubject(String name) throws CertApiException {
        CertSet result = certSet.bySubject(name);
        // The filtered set is copied by index through size() and get(); a filter with no matches
        // yields an SFCertSet over a zero-length array.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        // The array is sized to the list, so toArray fills it instead of allocating another.
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byIssuer(String name) throws CertApiException {
        CertSet result = certSet.byIssuer(name);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byIssuerTwo(String name) throws CertApiException {
        // Runs the same byIssuer filter as the method above, so both return the same certificates
        // for the same name.
        CertSet result = certSet.byIssuer(name);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byValidity() throws CertApiException {
        // The no-argument filter leaves the validity criterion to the library; the Date overload
        // below passes an explicit date.
        CertSet result = certSet.byValidity();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byValidity(Date date) throws CertApiException {
        CertSet result = certSet.byValidity(date);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byKeyUsage(int usage) throws CertApiException {
        // Usage codes are interpreted by the library's int overload; the String[] overload below
        // forwards names instead.
        CertSet result = certSet.byKeyUsage(usage);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet byKeyUsage(String[] usage) throws CertApiException {
        CertSet result = certSet.byKeyUsage(usage);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet forSign() throws CertApiException {
        // Which certificates count as signing ones, like the encryption ones below, is decided by
        // the library; only the conversion is done here.
        CertSet result = certSet.forSign();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet forEncrypt() throws CertApiException {
        CertSet result = certSet.forEncrypt();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public SFCertSet bySerialnumber(String num) throws CertApiException {
        // The serial number string is passed through unchanged for matching.
        CertSet result = certSet.bySerialnumber(num);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            list.add(result.get(i).toBase64());
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }
}
