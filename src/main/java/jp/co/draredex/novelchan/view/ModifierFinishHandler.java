/*
 * Modifier listener whose b callback removes the owner's animations entry stored under key. Unless
 * hideOnFinish is set, it also clears the owner activity's animating flag. The f callback does
 * nothing.
 */
package jp.co.draredex.novelchan.view;

import org.andengine.util.modifier.IModifier;

class ModifierFinishHandler implements h.a.b.e.e_2.a_2 {
    
    final ImageController owner;
    final int key;
    final boolean hideOnFinish;
    
    ModifierFinishHandler(ImageController owner, int key, boolean hideOnFinish) {
        this.owner = owner;
        this.key = key;
        this.hideOnFinish = hideOnFinish;
    }
    
    @Override
    public void f(IModifier<h.a.b.b_2> _modifier, h.a.b.b_2 _item) {
    }
    
    @Override
    public void b(IModifier<h.a.b.b_2> _modifier, h.a.b.b_2 _item) {
        // Boxing the key selects remove(Object), not an int-index overload where one exists.
        owner.animations.remove(Integer.valueOf(key));
        if (!hideOnFinish) {
            owner.activity.setAnimating(false);
        }
    }
}
