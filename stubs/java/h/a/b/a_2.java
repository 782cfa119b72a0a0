// Stand-in for AndEngine's Entity (org.andengine.entity.Entity), under the obfuscated name
// h.a.b.a_2 and member names that the play code calls. It draws nothing: it keeps the entity tree,
// the geometry and colour values, and the registered modifiers, which the engine tick of
// h.a.e.d.e_2 advances (onUpdate).
package h.a.b;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements b_2 {

    private a_2 parent;
    // Set by the engine on its scene (the root): asks for engine ticks while modifiers run
    private Runnable tickRequest;
    private final List<a_2> children = new ArrayList<>();
    private final List<h.a.b.e.e_2> modifiers = new ArrayList<>();
    private boolean disposed;
    private int tag = Integer.MIN_VALUE;

    private float x;
    private float y;
    private float width;
    private float height;
    private float anchorCenterX = 0.5f;
    private float anchorCenterY = 0.5f;
    private float rotationCenterX = 0.5f;
    private float rotationCenterY = 0.5f;
    private float scaleCenterX = 0.5f;
    private float scaleCenterY = 0.5f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;
    private float alpha = 1.0f;
    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private boolean visible = true;

    public a_2(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // ---- tree

    /** getChildByTag: the first direct child with this tag, or null */
    public b_2 y(int tag) {
        for (a_2 child : children) {
            if (child.tag == tag) return child;
        }
        return null;
    }

    @Override
    public b_2 F(int index) {
        return children.get(index);
    }

    @Override
    public void I(b_2 child) {
        // Moves an entity that already has a parent, where AndEngine's attachChild throws
        // IllegalStateException. A moved subtree that still has modifiers to run asks its new root
        // for ticks.
        a_2 entity = (a_2) child;
        if (entity.parent != null) entity.parent.children.remove(entity);
        entity.parent = this;
        children.add(entity);
        if (entity.hasActiveModifiers()) requestTick();
    }

    @Override
    public int w() {
        return children.size();
    }

    /** Calls the callable on a snapshot of the children, which it may detach. */
    @Override
    public void e(c_2 callable) {
        for (a_2 child : new ArrayList<>(children)) callable.a(child);
    }

    @Override
    public int c() {
        return tag;
    }

    /** setTag */
    public void e0(int tag) {
        this.tag = tag;
    }

    @Override
    public boolean N() {
        if (parent == null) return false;
        parent.children.remove(this);
        parent = null;
        return true;
    }

    /** Marks the entity disposed; a second call does nothing. */
    @Override
    public void h() {
        // AndEngine's dispose throws AlreadyDisposedException on a second call. This one only sets
        // the flag and leaves the tree and the modifiers as they are.
        disposed = true;
    }

    @Override
    public boolean o() {
        return disposed;
    }

    // ---- geometry

    /** setPosition */
    public void u(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** getX */
    public float J() {
        return x;
    }

    /** getY */
    public float M() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** setWidth */
    public void g0(float width) {
        this.width = width;
    }

    /** setHeight */
    public void X(float height) {
        this.height = height;
    }

    /** setAnchorCenter */
    public void V(float x, float y) {
        this.anchorCenterX = x;
        this.anchorCenterY = y;
    }

    /** setRotationCenter */
    public void Y(float x, float y) {
        this.rotationCenterX = x;
        this.rotationCenterY = y;
    }

    /** setScaleCenter */
    public void a0(float x, float y) {
        this.scaleCenterX = x;
        this.scaleCenterY = y;
    }

    /** setScale */
    public void Z(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
    }

    /** setScaleX */
    public void b0(float scaleX) {
        this.scaleX = scaleX;
    }

    /** setScaleY */
    public void c0(float scaleY) {
        this.scaleY = scaleY;
    }

    /** getScaleX */
    public float C() {
        return scaleX;
    }

    /** getScaleY */
    public float E() {
        return scaleY;
    }

    /** setRotation, in degrees */
    public void n(float rotation) {
        this.rotation = rotation;
    }

    /** getRotation */
    public float D() {
        return rotation;
    }

    // ---- colour and visibility

    /** setAlpha */
    public void g(float alpha) {
        this.alpha = alpha;
    }

    /** getAlpha */
    public float v() {
        return alpha;
    }

    /** setColor */
    public void W(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** setVisible */
    public void f0(boolean visible) {
        this.visible = visible;
    }

    // ---- modifiers

    /** registerEntityModifier: the modifier runs from the next engine tick. */
    public void U(h.a.b.e.e_2 modifier) {
        modifiers.add(modifier);
        requestTick();
    }

    /** unregisterEntityModifier, without callbacks */
    public boolean h0(h.a.b.e.e_2 modifier) {
        return modifiers.remove(modifier);
    }

    /** unregisterEntityModifiers: removes, without callbacks, every modifier the matcher accepts */
    public boolean i0(h.a.b.e.e_2.b_2 matcher) {
        boolean removed = false;
        for (h.a.b.e.e_2 modifier : new ArrayList<>(modifiers)) {
            if (matcher.a(modifier)) {
                modifiers.remove(modifier);
                removed = true;
            }
        }
        return removed;
    }

    // ---- engine update (used by the engine only)

    /** Set by the engine on its scene: called when a modifier is added below it. */
    public void setTickRequest(Runnable tickRequest) {
        this.tickRequest = tickRequest;
    }

    /**
     * Only the root holds the callback, hence the walk up. The modifiers of a detached entity wait
     * until it is attached again. AndEngine's engine updates the scene every frame and needs no
     * such request.
     */
    private void requestTick() {
        a_2 root = this;
        while (root.parent != null) root = root.parent;
        if (root.tickRequest != null) root.tickRequest.run();
    }

    /**
     * Advances this entity's modifiers, then its children. Both run on snapshots, because the
     * modifiers' listeners attach, detach and register. A finished modifier is unregistered.
     */
    public void onUpdate(float secondsElapsed) {
        for (h.a.b.e.e_2 modifier : new ArrayList<>(modifiers)) {
            if (!modifiers.contains(modifier)) continue;
            modifier.onUpdate(secondsElapsed, this);
            if (modifier.isFinished()) modifiers.remove(modifier);
        }
        for (a_2 child : new ArrayList<>(children)) {
            // Skips a child that an earlier listener in this tick detached or moved elsewhere, so
            // it is not advanced from here.
            if (child.parent == this) child.onUpdate(secondsElapsed);
        }
    }

    /** Whether this entity or one below it still has a modifier to run. */
    public boolean hasActiveModifiers() {
        if (!modifiers.isEmpty()) return true;
        for (a_2 child : children) {
            if (child.hasActiveModifiers()) return true;
        }
        return false;
    }
}
