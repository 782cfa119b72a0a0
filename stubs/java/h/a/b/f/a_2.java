// Stand-in for AndEngine's Rectangle (org.andengine.entity.primitive.Rectangle), under the
// obfuscated name h.a.b.f.a_2 that the play code calls. It draws nothing.
package h.a.b.f;

import h.a.d.VertexBufferObjectManager;

public class a_2 extends h.a.b.a_2 {

    /**
     * The manager is unused here, unlike AndEngine's Rectangle.
     */
    public a_2(float x, float y, float width, float height, VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y, width, height);
    }
}
