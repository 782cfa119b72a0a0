// Stand-in for AndEngine's Scene (org.andengine.entity.scene.Scene), under the obfuscated name
// h.a.b.g.c_2 that the play code extends: the root entity that the engine tick updates.
package h.a.b.g;

public class c_2 extends h.a.b.a_2 {

    public c_2() {
        super(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
