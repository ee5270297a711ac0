/*
 * Wraps a certificate as a binder object that answers two transactions. Code 1 returns the
 * subclass's certificate bytes wrapped in a ByteArrayWrapper binder, and code 2 returns a hash
 * fixed at construction. The same hash drives hashCode and is the cheap first test in equals,
 * before the bytes are compared.
 */
package app.gms;

import android.os.Parcel;

import gmsbase.DescriptorBinder;
import gmsdynamic.ByteArrayWrapper;
import gmsinternal.ICertData;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificate extends DescriptorBinder implements ICertData {

    public final int certificateHash;

    /**
     * Only a 25-byte array is accepted; anything else throws IllegalArgumentException. The array
     * is used here just to compute the hash, and getCertificateBytes supplies the bytes
     * afterwards.
     */
    public GoogleCertificate(byte[] signatureBytes) {
        super("com.google.android.gms.common.internal.ICertData");
        if (signatureBytes.length != 25) {
            throw new IllegalArgumentException();
        }

        certificateHash = Arrays.hashCode(signatureBytes);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel in, Parcel out) {
        if (code == 1) {
            byte[] bytes = getCertificateBytes();
            ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(bytes);
            out.writeNoException();
            out.writeStrongBinder(byteArrayWrapper);
        } else {
            if (code != 2) {
                // Unknown codes return false, so the transaction is reported as not handled.
                return false;
            }

            out.writeNoException();
            out.writeInt(certificateHash);
        }

        return true;
    }

    @Override
    public final boolean equals(Object other) {
        // Only another GoogleCertificate can hold the same bytes; any other object is not equal.
        if (!(other instanceof GoogleCertificate)) return false;

        GoogleCertificate certificate = (GoogleCertificate) other;
        if (certificate.certificateHash != certificateHash) return false;
        return Arrays.equals(getCertificateBytes(), certificate.getCertificateBytes());
    }

    @Override
    public final int hashCode() {
        return certificateHash;
    }

    public abstract byte[] getCertificateBytes();

    /**
     * Converts each char to one byte via ISO-8859-1. Every Java platform must provide that
     * charset, so the catch only rethrows as an AssertionError.
     */
    public static byte[] toLatin1Bytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException exc) {
            throw new AssertionError(exc);
        }
    }

}
