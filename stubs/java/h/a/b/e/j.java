// Stand-in for AndEngine's ScaleModifier (org.andengine.entity.modifier.ScaleModifier), under the
// obfuscated name h.a.b.e.j that the play code calls. The ease function is ignored (linear).
package h.a.b.e;

public class j extends EntityModifierBase {

    private final float fromScaleX;
    private final float toScaleX;
    private final float fromScaleY;
    private final float toScaleY;

    /**
     * AndEngine eases the progress of both scales through this function; here it is unused.
     */
    public j(float duration, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, org.andengine.util.modifier.j.a_2 easeFunction) {
        super(duration, null);
        this.fromScaleX = fromScaleX;
        this.toScaleX = toScaleX;
        this.fromScaleY = fromScaleY;
        this.toScaleY = toScaleY;
    }

    @Override
    protected void apply(h.a.b.a_2 entity, float progress) {
        entity.b0(fromScaleX + (toScaleX - fromScaleX) * progress);
        entity.c0(fromScaleY + (toScaleY - fromScaleY) * progress);
    }
}
