// Part of the stand-in for AndEngine (org.andengine.opengl.texture.TextureManager): what the base
// activity's v() returns and the textures are made with. Nothing is drawn, so it holds nothing.
package h.a.d.d;

public class TextureManager {
}
