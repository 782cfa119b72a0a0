// Stand-in for AndEngine's RenderSurfaceView (org.andengine.opengl.view.RenderSurfaceView): a
// plain, empty View, since the engine stand-in draws nothing.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RenderSurfaceView extends View {

    public RenderSurfaceView(Context context) {
        super(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
