/*
 * Runnable that fills an OriginalMaterialView's item grid from one Section. run() wraps each
 * BgmItem of the section's elements in an ImageContent and adds them all to a new MaterialAdapter.
 * It then posts a task to the main looper that installs the adapter on the grid and swaps the
 * progress bar for it. Only the posted part touches views, so run() itself can execute on a worker
 * thread.
 */
package app.popup;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.ImageContent;
import jp.co.draredex.novelchan.data.Section;

class ItemLoader implements Runnable {
    final OriginalMaterialView materialView;
    final Section pack;

    ItemLoader(OriginalMaterialView originalmaterialview, Section section) {
        materialView = originalmaterialview;
        pack = section;
    }

    @Override
    public void run() {
        // The adapter is an inner class of OriginalMaterialView, so it is created through that
        // instance. It is final so the posted task can read it.
        final OriginalMaterialView.MaterialAdapter adapter = materialView. new MaterialAdapter(materialView.getContext());
        Object obj = materialView;
        Object obj1 = pack;
        Object obj2 = ((Section) (obj1)).elements;
        ArrayList arraylist = new ArrayList();
        Iterator iterator = ((List) (obj2)).iterator();
        do {
            if(!iterator.hasNext())
                break;
            obj2 = (BgmItem)iterator.next();
            ((FrameLayout) (obj)).getContext();
            // Items are gathered in a separate list first, then handed to the adapter in one
            // addAll call.
            arraylist.add(new ImageContent(((BgmItem) (obj2))));
        } while(true);
        adapter.addAll(arraylist);
        obj2 = Looper.getMainLooper();
        // Views may only be changed on the main thread, so installing the adapter and changing
        // visibility are posted rather than done here.
        obj1 = new Handler(((Looper) (obj2)));
        obj2 = new Runnable() {
            @Override
            public void run() {
                materialView.binding.itemGrid.setAdapter(adapter);
                // 0 and 8 are View.VISIBLE and View.GONE: the filled list takes the place of the
                // progress bar.
                materialView.binding.itemGrid.setVisibility(0);
                materialView.binding.progressBar.setVisibility(8);
            }
        };
        ((Handler) (obj1)).post(((Runnable) (obj2)));
    }
}
