/*
 * Stream copying that reads chunks into a buffer and writes them out until the input ends,
 * returning the number of bytes moved.
 */
package io;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    @NotNull
    public static final long copyTo(@NotNull InputStream input, @NotNull OutputStream out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(input, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        long bytesCopied = 0;
        int bytes;
        byte[] buffer = new byte[bufferSize];
        // read returns -1 at end of stream, which stops the loop; copying 10000 bytes with an
        // 8192-byte buffer writes 8192 then 1808 and returns 10000.
        for(bytes = input.read(buffer);bytes >= 0; bytes = input.read(buffer)){
            out.write(buffer, 0 , bytes);
            bytesCopied += bytes;
        }
        return bytesCopied;
    }

    /**
     * When bit 2 of flags is set, the given size is replaced by 8192; other bits have no effect.
     */
    public static long copyToDefault(InputStream input, OutputStream output, int bufferSize, int flags, Object defaultsMarker) throws IOException {
        if( (flags & 2) != 0) {
            bufferSize = 8192;
        }

        return copyTo(input, output, bufferSize);
    }
}
