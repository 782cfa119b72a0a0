// Stand-in for AndEngine's IModifier (org.andengine.util.modifier.IModifier). The play code calls
// only a() (reset, obfuscated name); onUpdate and isFinished are what the engine tick of this
// stand-in needs.
package org.andengine.util.modifier;

public interface IModifier<T> {

    /** reset: the modifier starts over on its next update */
    void a();

    /** Advances by up to secondsElapsed on item and returns the seconds it used. */
    float onUpdate(float secondsElapsed, T item);

    boolean isFinished();
}
