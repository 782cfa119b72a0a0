// Stand-in for AndEngine's SimpleLayoutGameActivity with its Engine
// (org.andengine.ui.activity.SimpleLayoutGameActivity, BaseGameActivity, org.andengine.engine.Engine),
// under the obfuscated name h.a.e.d.e_2 and hook names that the play code overrides and calls.
// It draws nothing. onCreate sets the layout D() (then looks up the render view E()); after
// onCreate returns it calls F() (onCreateResources) and then H() (onCreateScene). While the
// activity is resumed, a main-thread tick every 16 ms runs the runnables queued with C() and
// updates the scene's entity tree and modifiers; it ticks only while there is such work.
package h.a.e.d;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import h.a.d.VertexBufferObjectManager;
import h.a.d.d.TextureManager;

public abstract class e_2 extends FragmentActivity {

    private static final long TICK_MILLIS = 16;

    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final TextureManager textureManager = new TextureManager();
    private final VertexBufferObjectManager vertexBufferObjectManager = new VertexBufferObjectManager();
    private final List<Runnable> updateRunnables = new ArrayList<>();
    private h.a.b.g.c_2 currentScene;
    private View renderSurfaceView;
    private boolean engineRunning;
    private boolean tickPosted;
    private long lastTickMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    /** onCreateScene; may return null */
    protected abstract h.a.b.g.c_2 H();

    /** getLayoutID */
    protected abstract int D();

    /** getRenderSurfaceViewID */
    protected abstract int E();

    /** onCreateResources */
    protected abstract void F();

    /** getTextureManager */
    public TextureManager v() {
        return textureManager;
    }

    /** getVertexBufferObjectManager */
    public VertexBufferObjectManager w() {
        return vertexBufferObjectManager;
    }

    /** runOnUpdateThread: runs on the next engine tick, in order. */
    public void C(Runnable runnable) {
        // Runs on the main thread at the next tick; AndEngine's runOnUpdateThread runs it on the
        // engine's separate update thread.
        updateRunnables.add(runnable);
        scheduleTick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(D());
        renderSurfaceView = findViewById(E());
        // AndEngine calls onCreateResources and onCreateScene once the render surface is created,
        // not from a posted main-thread message.
        tickHandler.post(new Runnable() {
            @Override
            public void run() {
                F();
                currentScene = H();
                if (currentScene != null) {
                    currentScene.setTickRequest(new Runnable() {
                        @Override
                        public void run() {
                            scheduleTick();
                        }
                    });
                }
                scheduleTick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        engineRunning = true;
        scheduleTick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        engineRunning = false;
        tickHandler.removeCallbacks(tick);
        tickPosted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        engineRunning = false;
        tickHandler.removeCallbacksAndMessages(null);
        tickPosted = false;
        updateRunnables.clear();
        if (currentScene != null) currentScene.setTickRequest(null);
    }

    private void scheduleTick() {
        if (tickPosted || !engineRunning) return;
        tickPosted = true;
        lastTickMillis = SystemClock.uptimeMillis();
        tickHandler.postDelayed(tick, TICK_MILLIS);
    }

    private void onTick() {
        tickPosted = false;
        if (!engineRunning) return;
        long now = SystemClock.uptimeMillis();
        float secondsElapsed = (now - lastTickMillis) / 1000.0f;
        List<Runnable> runnables = new ArrayList<>(updateRunnables);
        updateRunnables.clear();
        for (Runnable runnable : runnables) runnable.run();
        if (currentScene != null) currentScene.onUpdate(secondsElapsed);
        // Ticks stop when no work remains; AndEngine's update thread instead updates the scene
        // every frame while the engine runs.
        if (!updateRunnables.isEmpty() || (currentScene != null && currentScene.hasActiveModifiers())) scheduleTick();
    }
}
