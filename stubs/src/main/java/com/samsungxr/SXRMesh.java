/* Stand-in for the Samsung XR engine's mesh (com.samsungxr, no renderer here): vertex positions (x, y, z) and indices. */
package com.samsungxr;

public class SXRMesh {
    private float[] vertices = new float[0];
    private int[] indices = new int[0];

    /** A width x height quad centred on the origin in the z = 0 plane: two triangles. */
    public void createQuad(float width, float height) {
        float w = width / 2, h = height / 2;
        set(new float[] {-w, h, 0, -w, -h, 0, w, h, 0, w, -h, 0}, new int[] {0, 1, 2, 1, 3, 2});
    }

    void set(float[] vertices, int[] indices) {
        this.vertices = vertices;
        this.indices = indices;
    }
}
