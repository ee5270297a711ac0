/*
 * Holds a fixed two-entry array of the known certificates, primary first.
 */
package app.gms;

public abstract class GoogleCertificateList {

    public static final GoogleCertificate[] certificates =
            new GoogleCertificate[]{KnownCertificates.primary, KnownCertificates.secondary};

}
