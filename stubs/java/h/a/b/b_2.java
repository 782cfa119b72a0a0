// Stand-in for AndEngine's IEntity (org.andengine.entity.IEntity), under the obfuscated name
// h.a.b.b_2 that the play code calls. Only the members the code calls through this type.
package h.a.b;

public interface b_2 {

    /** getChildCount */
    int w();

    /** getTag */
    int c();

    /** getChildByIndex */
    b_2 F(int index);

    /** callOnChildren */
    void e(c_2 callable);

    /** dispose */
    void h();

    /** detachSelf */
    boolean N();

    /** isDisposed */
    boolean o();

    /** attachChild */
    void I(b_2 child);
}
