// Stand-in for Play services' ObjectWrapper of a byte array: a Binder holding the bytes.
package gmsdynamic;

import android.os.Binder;

public final class ByteArrayWrapper extends Binder {
    public final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
    }
}
