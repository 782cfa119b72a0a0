// Stand-in for AndEngine's ParallelEntityModifier (org.andengine.entity.modifier.ParallelEntityModifier),
// under the obfuscated name h.a.b.e.h_2 that the play code calls: runs its modifiers together and
// ends when all have ended.
package h.a.b.e;

public class h_2 extends EntityModifierBase {

    private final e_2[] modifiers;

    public h_2(e_2... modifiers) {
        super(0.0f, null);
        this.modifiers = modifiers;
    }

    @Override
    protected float advance(float secondsElapsed, h.a.b.a_2 entity) {
        float used = 0.0f;
        for (e_2 modifier : modifiers) {
            if (!modifier.isFinished()) used = Math.max(used, modifier.onUpdate(secondsElapsed, entity));
        }
        return used;
    }

    @Override
    protected boolean isDone() {
        for (e_2 modifier : modifiers) {
            if (!modifier.isFinished()) return false;
        }
        return true;
    }

    @Override
    public void a() {
        super.a();
        for (e_2 modifier : modifiers) modifier.a();
    }
}
