/*
 * Converts framing lengths to and from 8 bytes in ByteBuffer's default big-endian order.
 */
package com.android.app.content.avds.socket;

import java.nio.ByteBuffer;

/** The 8-byte big-endian lengths of the ad server's framing. */
public class ByteCodec {

    public static byte[] toBytes(long value) {
        // For example, 1 becomes seven zero bytes followed by 0x01.
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long toLong(byte[] bytes) {
        // Reads only the first 8 bytes; an array shorter than 8 throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 8).getLong();
    }
}
