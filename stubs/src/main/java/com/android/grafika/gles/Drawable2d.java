/*
 * Stand-in for com.android.grafika.gles.Drawable2d (Grafika sample code, never published as a
 * library): the vertex and texture coordinates of a quad, drawn as a GL_TRIANGLE_STRIP of four
 * vertices with two floats each.
 */
package com.android.grafika.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Drawable2d {
    public enum Prim {
        /** A unit square centred on the origin, which a model matrix moves and scales. */
        RECTANGLE,
        /** The whole of clip space, -1 to 1 on both axes. */
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;

    public Drawable2d(Prim shape) {
        float half = shape == Prim.RECTANGLE ? 0.5f : 1f;
        // Bottom left, bottom right, top left, top right; the texture is mapped over it unturned.
        vertexArray = floatBuffer(-half, -half, half, -half, -half, half, half, half);
        texCoordArray = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return 4;
    }
}
