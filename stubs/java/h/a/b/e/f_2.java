// Stand-in for AndEngine's LoopEntityModifier (org.andengine.entity.modifier.LoopEntityModifier),
// under the obfuscated name h.a.b.e.f_2 that the play code calls: runs its modifier a number of
// times.
package h.a.b.e;

public class f_2 extends EntityModifierBase {

    private final e_2 modifier;
    private final int loopCount;
    private int loop;

    public f_2(e_2 modifier, int loopCount) {
        super(0.0f, null);
        this.modifier = modifier;
        this.loopCount = loopCount;
    }

    @Override
    protected float advance(float secondsElapsed, h.a.b.a_2 entity) {
        float used = 0.0f;
        while (loop < loopCount) {
            used += modifier.onUpdate(secondsElapsed - used, entity);
            if (!modifier.isFinished()) break;
            loop++;
            if (loop < loopCount) modifier.a();
        }
        return used;
    }

    @Override
    protected boolean isDone() {
        // A count of -1 ends at once here; AndEngine treats -1 (LOOP_CONTINUOUS) as looping
        // forever.
        return loop >= loopCount;
    }

    @Override
    public void a() {
        super.a();
        loop = 0;
        modifier.a();
    }
}
