// Stand-in for AndEngine's RotationByModifier (org.andengine.entity.modifier.RotationByModifier),
// under the obfuscated name h.a.b.e.i that the play code calls: turns by a number of degrees.
package h.a.b.e;

public class i extends EntityModifierBase {

    private final float rotationDelta;
    private float fromRotation;

    public i(float duration, float rotationDelta) {
        super(duration, null);
        this.rotationDelta = rotationDelta;
    }

    @Override
    protected void onStarted(h.a.b.a_2 entity) {
        fromRotation = entity.D();
    }

    @Override
    protected void apply(h.a.b.a_2 entity, float progress) {
        // AndEngine instead adds each update's share to the current rotation.
        entity.n(fromRotation + rotationDelta * progress);
    }
}
