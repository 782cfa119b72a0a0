// Stand-in for AndEngine's IEntityModifier (org.andengine.entity.modifier.IEntityModifier), with
// its nested listener and matcher, under the obfuscated names h.a.b.e.e_2, e_2.a_2 and e_2.b_2
// that the play code calls.
package h.a.b.e;

import org.andengine.util.modifier.IModifier;

public interface e_2 extends IModifier<h.a.b.b_2> {

    /**
     * IEntityModifierListener: f = onModifierStarted, b = onModifierFinished. The play code
     * implements either the raw pair (IModifier, Object) or the typed pair (IModifier of IEntity,
     * IEntity), so both are here; the engine calls the raw pair, which passes on to the typed one.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    interface a_2 {

        default void f(IModifier modifier, Object item) {
            f((IModifier<h.a.b.b_2>) modifier, (h.a.b.b_2) item);
        }

        default void b(IModifier modifier, Object item) {
            b((IModifier<h.a.b.b_2>) modifier, (h.a.b.b_2) item);
        }

        // The typed callbacks default to doing nothing here; in AndEngine both listener methods
        // are abstract, so every implementer must define them.
        default void f(IModifier<h.a.b.b_2> modifier, h.a.b.b_2 item) {
        }

        default void b(IModifier<h.a.b.b_2> modifier, h.a.b.b_2 item) {
        }
    }

    /** IEntityModifierMatcher: whether the given modifier matches */
    interface b_2 {

        boolean a(Object modifier);
    }
}
