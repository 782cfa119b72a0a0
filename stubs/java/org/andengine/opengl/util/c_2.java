// Stand-in for AndEngine's GLState (org.andengine.opengl.util.GLState), under the obfuscated name
// org.andengine.opengl.util.c_2 and member names that the first commit's camera calls. Nothing is
// drawn, so the matrix calls do nothing.
package org.andengine.opengl.util;

public class c_2 {

    /** orthoProjectionGLMatrixf */
    public void o(float left, float right, float bottom, float top, float near, float far) {
    }

    /** translateModelViewGLMatrixf */
    public void A(float x, float y, float z) {
    }

    /** rotateModelViewGLMatrixf */
    public void v(float angle, float x, float y, float z) {
    }
}
