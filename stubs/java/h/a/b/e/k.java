// Stand-in for AndEngine's SequenceEntityModifier (org.andengine.entity.modifier.SequenceEntityModifier),
// under the obfuscated name h.a.b.e.k that the play code calls: runs its modifiers in turn, then
// calls its own listener.
package h.a.b.e;

public class k extends EntityModifierBase {

    private final e_2[] modifiers;
    private int current;

    public k(e_2... modifiers) {
        this(null, modifiers);
    }

    public k(e_2.a_2 listener, e_2... modifiers) {
        super(0.0f, listener);
        this.modifiers = modifiers;
    }

    @Override
    protected float advance(float secondsElapsed, h.a.b.a_2 entity) {
        float used = 0.0f;
        while (current < modifiers.length) {
            e_2 modifier = modifiers[current];
            used += modifier.onUpdate(secondsElapsed - used, entity);
            if (!modifier.isFinished()) break;
            current++;
        }
        return used;
    }

    @Override
    protected boolean isDone() {
        return current >= modifiers.length;
    }

    @Override
    public void a() {
        super.a();
        current = 0;
        for (e_2 modifier : modifiers) modifier.a();
    }
}
