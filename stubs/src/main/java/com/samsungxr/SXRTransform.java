/* Stand-in for the Samsung XR engine's node transform (com.samsungxr, no renderer here): position and scale. */
package com.samsungxr;

public class SXRTransform {
    private float x, y, z;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPositionY(float y) { this.y = y; }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public float getPositionZ() { return z; }

    void reset() {
        setPosition(0, 0, 0);
        setScale(1, 1, 1);
    }
}
