// Stand-in for AndEngine's Sprite (org.andengine.entity.sprite.Sprite), under the obfuscated name
// h.a.b.i.a_2 and member names that the play code calls. It draws nothing; its size is that of
// its texture region.
package h.a.b.i;

import h.a.d.VertexBufferObjectManager;

public class a_2 extends h.a.b.a_2 {

    private h.a.d.d.i.a_2 textureRegion;

    /**
     * The manager goes unused; AndEngine's Sprite builds its vertex buffer with it.
     */
    public a_2(float x, float y, h.a.d.d.i.a_2 textureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y, textureRegion.getWidth(), textureRegion.getHeight());
        this.textureRegion = textureRegion;
    }

    /** Replaces the texture region (the size stays as set). */
    public void q0(h.a.d.d.i.a_2 textureRegion) {
        this.textureRegion = textureRegion;
    }

    /** setBlendFunction: nothing is drawn, so it has no effect. */
    public void n0(int sourceFactor, int destinationFactor) {
    }
}
