// Stand-in for AndEngine's ITexture (org.andengine.opengl.texture.ITexture), under the obfuscated
// name h.a.d.d.d_2 and member names that the play code calls.
package h.a.d.d;

public interface d_2 {

    /** load */
    void c();

    /** unload */
    void i();

    int getWidth();

    int getHeight();
}
