// Stand-in for AndEngine's TextureOptions (org.andengine.opengl.texture.TextureOptions), under the
// obfuscated name h.a.d.d.f_2; the play code reads only the bilinear preset g. Nothing is drawn,
// so the options have no effect.
package h.a.d.d;

public class f_2 {

    /** BILINEAR */
    public static final f_2 g = new f_2();

    private f_2() {
    }
}
