// Stand-in for AndEngine's AlphaModifier (org.andengine.entity.modifier.AlphaModifier), under the
// obfuscated name h.a.b.e.a_2 and member names that the play code calls. Always linear.
package h.a.b.e;

public class a_2 extends EntityModifierBase {

    private float fromValue;
    private float toValue;

    public a_2(float duration, float fromAlpha, float toAlpha) {
        this(duration, fromAlpha, toAlpha, null);
    }

    public a_2(float duration, float fromAlpha, float toAlpha, e_2.a_2 listener) {
        super(duration, listener);
        this.fromValue = fromAlpha;
        this.toValue = toAlpha;
    }

    /** getFromValue */
    public float o() {
        return fromValue;
    }

    /** getToValue */
    public float p() {
        return toValue;
    }

    /** reset with new values: the fade starts over */
    public void s(float duration, float fromAlpha, float toAlpha) {
        this.duration = duration;
        this.fromValue = fromAlpha;
        this.toValue = toAlpha;
        a();
    }

    @Override
    protected void apply(h.a.b.a_2 entity, float progress) {
        entity.g(fromValue + (toValue - fromValue) * progress);
    }
}
