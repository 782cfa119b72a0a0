// Part of the stand-in for AndEngine (org.andengine.opengl.vbo.VertexBufferObjectManager): what
// the base activity's w() returns and the shapes are made with. Nothing is drawn, so it holds
// nothing.
package h.a.d;

public class VertexBufferObjectManager {
}
