// Stand-in for AndEngine's IEntityParameterCallable (org.andengine.entity.IEntityParameterCallable),
// under the obfuscated name h.a.b.c_2 that the play code implements.
package h.a.b;

public interface c_2 {

    /** call, with the child entity */
    void a(Object entity);
}
