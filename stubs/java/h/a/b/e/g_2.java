// Stand-in for AndEngine's MoveModifier (org.andengine.entity.modifier.MoveModifier), under the
// obfuscated name h.a.b.e.g_2 that the play code calls. The ease function is ignored (linear).
package h.a.b.e;

public class g_2 extends EntityModifierBase {

    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    public g_2(float duration, float fromX, float fromY, float toX, float toY) {
        this(duration, fromX, fromY, toX, toY, null);
    }

    /**
     * AndEngine feeds the progress through this ease function before interpolating; here it goes
     * unused.
     */
    public g_2(float duration, float fromX, float fromY, float toX, float toY, org.andengine.util.modifier.j.a_2 easeFunction) {
        super(duration, null);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void apply(h.a.b.a_2 entity, float progress) {
        entity.u(fromX + (toX - fromX) * progress, fromY + (toY - fromY) * progress);
    }
}
