/*
 * Stand-in for the Samsung XR engine's asset loader (com.samsungxr, no renderer here): reads a
 * Wavefront OBJ model (its v and f lines; each face becomes a triangle fan) into a node's mesh.
 */
package com.samsungxr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SXRAssetLoader {
    private final SXRContext context;

    SXRAssetLoader(SXRContext context) {
        this.context = context;
    }

    /** Adds the model to the scene, when one is given, and returns it. */
    public SXRNode loadModel(SXRAndroidResource resource, EnumSet<SXRImportSettings> settings,
                             boolean cacheEnabled, SXRScene scene) throws IOException {
        List<Float> vertices = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(resource.stream, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    for (int i = 1; i <= 3; i++) vertices.add(Float.parseFloat(parts[i]));
                } else if (parts[0].equals("f")) {
                    // "f a b c d": corners a, b, c, d (vertex index, 1 based, before any "/")
                    int first = corner(parts[1]);
                    for (int i = 2; i + 1 < parts.length; i++) {
                        indices.add(first);
                        indices.add(corner(parts[i]));
                        indices.add(corner(parts[i + 1]));
                    }
                }
            }
        }
        float[] v = new float[vertices.size()];
        for (int i = 0; i < v.length; i++) v[i] = vertices.get(i);
        int[] ix = new int[indices.size()];
        for (int i = 0; i < ix.length; i++) ix[i] = indices.get(i);
        for (int index : ix) {
            if (index < 0 || index * 3 >= v.length) throw new IOException(resource.path + ": no vertex " + (index + 1));
        }
        SXRMesh mesh = new SXRMesh();
        mesh.set(v, ix);
        SXRNode model = new SXRNode(context, mesh);
        if (scene != null) scene.addNode(model);
        return model;
    }

    private static int corner(String part) {
        return Integer.parseInt(part.split("/")[0]) - 1;
    }
}
