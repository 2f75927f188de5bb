/*
 * Stand-in for the outside crypto library's CMSSignedDataGenerator: builds the SignedData with
 * BouncyCastle's ASN.1 classes from the signer generators (aa), certificates and CRLs.
 */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.CollectionStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class o {
    private final List<aa> signers = new ArrayList<>();
    private final ASN1EncodableVector certs = new ASN1EncodableVector();
    private final ASN1EncodableVector crls = new ASN1EncodableVector();

    public void a(CollectionStore<X509CertificateHolder> store) {
        for (X509CertificateHolder cert : store.getMatches(null))
            certs.add(cert.toASN1Structure());
    }

    public void b(CollectionStore<X509CRLHolder> store) {
        for (X509CRLHolder crl : store.getMatches(null))
            crls.add(crl.toASN1Structure());
    }

    public void a(aa signer) {
        signers.add(signer);
    }

    /** detached: the content is left out of the SignedData. */
    public CMSSignedData a(CMSProcessableByteArray content, boolean detached) throws CMSException {
        byte[] data = (byte[]) content.getContent();
        Set<AlgorithmIdentifier> digests = new LinkedHashSet<>();
        ASN1EncodableVector infos = new ASN1EncodableVector();
        try {
            for (aa signer : signers) {
                digests.add(signer.digestAlgorithm);
                infos.add(signer.generate(data));
            }
            SignedData signed = new SignedData(new DERSet(digests.toArray(new ASN1Encodable[0])),
                    new ContentInfo(CMSObjectIdentifiers.data, detached ? null : new DEROctetString(data)),
                    certs.size() == 0 ? null : new DERSet(certs), crls.size() == 0 ? null : new DERSet(crls),
                    new DERSet(infos));
            return new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData, signed));
        } catch (IOException | CMSException e) {
            throw new CMSException("cannot generate signed data", e);
        }
    }
}
