// Stand-in for AndEngine's IUpdateHandler (org.andengine.engine.handler.IUpdateHandler), under the
// obfuscated name org.andengine.engine.b.c_2 that the first commit's camera implements.
package org.andengine.engine.b;

/**
 * AndEngine's IUpdateHandler also declares reset().
 */
public interface c_2 {

    /** onUpdate */
    void H(float secondsElapsed);
}
