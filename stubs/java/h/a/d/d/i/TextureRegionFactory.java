// Part of the stand-in for AndEngine (org.andengine.opengl.texture.region.TextureRegionFactory).
// The app reaches extractFromTexture through androidx.core.app.c_2.E, where R8 merged it.
package h.a.d.d.i;

public final class TextureRegionFactory {

    private TextureRegionFactory() {
    }

    /** A region covering the whole texture. */
    public static a_2 extractFromTexture(h.a.d.d.d_2 texture) {
        return new a_2(texture, 0.0f, 0.0f, texture.getWidth(), texture.getHeight());
    }
}
