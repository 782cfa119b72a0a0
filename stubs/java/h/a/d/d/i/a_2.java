// Stand-in for AndEngine's TextureRegion (org.andengine.opengl.texture.region.TextureRegion), under
// the obfuscated name h.a.d.d.i.a_2 and member names that the play code calls.
package h.a.d.d.i;

public class a_2 {

    private final h.a.d.d.d_2 texture;
    private final float width;
    private final float height;

    /**
     * x and y are dropped; AndEngine keeps them as the region's offset.
     */
    public a_2(h.a.d.d.d_2 texture, float x, float y, float width, float height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** getTexture */
    public h.a.d.d.d_2 e() {
        return texture;
    }
}
