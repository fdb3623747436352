// Stand-in for the panorama viewer's PLUtils: the buffer helper that PLMultiResPanorama calls.
package com.tortelio.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Helpers of the panorama viewer.
 */
public final class PLUtils {

    private PLUtils() {
    }

    /**
     * Copies the values into a direct buffer in native byte order, as OpenGL reads vertex and
     * texture arrays, and rewinds it to the first value.
     */
    public static FloatBuffer makeFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
