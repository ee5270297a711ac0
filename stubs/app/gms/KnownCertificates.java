// Stand-in for Play services' known signing certificates: two placeholder 25-byte certificates.
package app.gms;

public final class KnownCertificates {
    public static final GoogleCertificate primary = certificate("standin-certificate-one..");
    public static final GoogleCertificate secondary = certificate("standin-certificate-two..");

    private static GoogleCertificate certificate(String text) {
        byte[] bytes = GoogleCertificate.toLatin1Bytes(text);
        return new GoogleCertificate(bytes) {
            @Override
            public byte[] getCertificateBytes() {
                return bytes;
            }
        };
    }
}
