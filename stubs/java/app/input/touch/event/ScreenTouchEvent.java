// Stand-in for AndEngine's TouchEvent (org.andengine.input.touch.TouchEvent), under the name
// app.input.touch.event.ScreenTouchEvent that the first commit's camera
// (org.andengine.engine.a.a_2) calls. Touch is handled by Android views, so nothing makes one.
package app.input.touch.event;

public class ScreenTouchEvent {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
