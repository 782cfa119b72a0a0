// Stand-in for AndEngine's MathUtils (org.andengine.util.math.MathUtils), under the obfuscated name
// org.andengine.util.f.a_2 that the first commit's camera calls.
package org.andengine.util.f;

public final class a_2 {

    private a_2() {
    }

    /** rotateAroundCenter: turns the (x, y) pairs in place by degrees around the centre. */
    public static float[] b(float[] vertices, float rotation, float centerX, float centerY) {
        if (rotation != 0.0f) {
            double radians = Math.toRadians(rotation);
            float sin = (float) Math.sin(radians);
            float cos = (float) Math.cos(radians);
            for (int index = vertices.length - 2; index >= 0; index -= 2) {
                float px = vertices[index] - centerX;
                float py = vertices[index + 1] - centerY;
                vertices[index] = centerX + cos * px - sin * py;
                vertices[index + 1] = centerY + sin * px + cos * py;
            }
        }
        return vertices;
    }
}
