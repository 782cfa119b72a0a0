// Part of the stand-in for AndEngine's entity modifiers (BaseEntityModifier and
// BaseDurationModifier): the common run of a modifier over a duration. On its first update it
// calls the listener's f (started); it then applies progress elapsed/duration; at the end it
// applies the end value and calls the listener's b (finished). Composite modifiers replace the
// duration run.
package h.a.b.e;

import org.andengine.util.modifier.IModifier;

@SuppressWarnings("rawtypes")
public abstract class EntityModifierBase implements e_2 {

    /**
     * Holds one listener, fixed at construction; AndEngine's modifiers keep a list of listeners
     * that can be added and removed at any time.
     */
    private final e_2.a_2 listener;
    protected float duration;
    private float elapsed;
    private boolean started;
    private boolean finished;

    protected EntityModifierBase(float duration, e_2.a_2 listener) {
        this.duration = duration;
        this.listener = listener;
    }

    @Override
    public final float onUpdate(float secondsElapsed, h.a.b.b_2 item) {
        if (finished) return 0.0f;
        if (!started) {
            started = true;
            onStarted((h.a.b.a_2) item);
            if (listener != null) listener.f((IModifier) this, (Object) item);
        }
        float used = advance(secondsElapsed, (h.a.b.a_2) item);
        if (isDone()) {
            finished = true;
            if (listener != null) listener.b((IModifier) this, (Object) item);
        }
        return used;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void a() {
        started = false;
        finished = false;
        elapsed = 0.0f;
    }

    /** Called on the first update, before the listener's f. */
    protected void onStarted(h.a.b.a_2 entity) {
    }

    /** Advances by up to secondsElapsed and returns the seconds used. */
    protected float advance(float secondsElapsed, h.a.b.a_2 entity) {
        float used = Math.max(0.0f, Math.min(secondsElapsed, duration - elapsed));
        elapsed += used;
        apply(entity, duration > 0.0f ? elapsed / duration : 1.0f);
        return used;
    }

    protected boolean isDone() {
        return elapsed >= duration;
    }

    /** Sets the entity's value at progress 0..1. */
    protected void apply(h.a.b.a_2 entity, float progress) {
    }
}
