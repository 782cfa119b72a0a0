// Stand-in for AndEngine's FadeInModifier (org.andengine.entity.modifier.FadeInModifier), under the
// obfuscated name h.a.b.e.d_2 that the play code calls: alpha 0 to 1.
package h.a.b.e;

public class d_2 extends a_2 {

    public d_2(float duration, e_2.a_2 listener) {
        super(duration, 0.0f, 1.0f, listener);
    }
}
