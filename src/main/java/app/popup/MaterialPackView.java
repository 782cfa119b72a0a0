/*
 * Popup page that lists material packs. The constructor inflates the layout, skins it with bitmaps
 * and scales its text, then forwards item taps and header clicks to a PackListener stored as the
 * binding's view model. loadMaterials builds the list off the main thread from the activity's
 * stored volumes and posts the result back, showing either the list or an empty message. Point
 * labels arrive through EventBus: the view registers at construction, registers again on attach if
 * needed, and unregisters on detach. PackAdapter draws each pack as a thumbnail plus its name and
 * enabled-item count.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.binding.PackListBinding;
import event.LabelHolder;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.NovePointView;

public class MaterialPackView extends FrameLayout implements BillingHeader.ClickListener {

    private PackListBinding binding;

    public MaterialPackView(Context context) {
        super(context);
        // Passing true attaches the inflated page to this frame, so it becomes this view's child.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_original_material_pack_list, this, true);

        Bitmap bm = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
        binding.backgroundLayout.setBackground(new BitmapDrawable(getResources(), bm));
        androidx.core.app.c_2.m0(binding.pointView, ResourceHolder.scaleFactor * 250.0F);

        bm = BitmapUtils.loadBitmap(getContext(), "Common/AlertDialog/btn_pa_s.png");
        binding.firstButton.setBackground(new BitmapDrawable(getResources(), bm));
        binding.secondButton.setBackground(new BitmapDrawable(getResources(), bm));
        // Text sizes are raw pixels scaled by ResourceHolder.scaleFactor; a factor of 1.5 gives 30
        // px.
        binding.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

        binding.packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps do nothing until setPackListener has supplied a view model. The chosen
                // Section is read from the adapter at the tapped position.
                PackAdapter adapter = (PackAdapter) binding.packList.getAdapter();
                Section pack = adapter.getItem(position);
                if (binding.getViewModel() != null) {
                    binding.getViewModel().onItemSelected(pack);
                }
            }
        });

        // The view passes itself as header data. As a BillingHeader.ClickListener, its onClick
        // forwards to the listener's onRefresh.
        binding.setHeaderData(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick() {
        if (binding.getViewModel() != null) {
            binding.getViewModel().onRefresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, so this guard only registers again after a
        // detach has unregistered. EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once detached, the view stops receiving LabelHolder events until it is attached again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void loadMaterials(final NovelHomeActivity activity) {
        // While loading, the list is hidden but keeps its space and the progress bar shows; the
        // worker thread below does the loading.
        binding.packList.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Collect the sections of every volume of kind 22
                List<Volume> volumes = (List<Volume>) activity.loadObject("m_01");
                List<Section> packs = new ArrayList<>();
                // A null result from loadObject leaves packs empty, so the empty message is shown.
                if (volumes != null) {
                    for (Volume volume : volumes) {
                        if (volume.kind == 22) {
                            packs.addAll(volume.sections);
                        }
                    }
                }
                // The adapter is filled here on the worker thread and only attached to the list on
                // the main thread.
                final PackAdapter adapter = new PackAdapter(getContext());
                adapter.addAll(packs);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no packs the list stays invisible and the empty text shows. The
                        // progress bar is hidden in both cases.
                        if (adapter.getCount() > 0) {
                            binding.packList.setAdapter(adapter);
                            binding.packList.setVisibility(View.VISIBLE);
                            binding.emptyText.setVisibility(View.GONE);
                        } else {
                            binding.packList.setVisibility(View.INVISIBLE);
                            binding.emptyText.setVisibility(View.VISIBLE);
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    public void setPointListener(NovePointView.PointClickListener listener) {
        binding.pointView.setClickListener(listener);
    }

    public void setPackListener(PackListener listener) {
        // The listener becomes the binding's view model, which the item-click handler and onClick
        // read at each event.
        binding.setViewModel(listener);
    }

    public interface PackListener {
        void onClose();

        void onRefresh();

        void onItemSelected(Section pack);

        void onDismiss();
    }

    @Subscribe
    public void onEvent(LabelHolder labelHolder) {
        binding.pointView.setPoint(labelHolder.getLabel());
    }

    private class PackAdapter extends ArrayAdapter<Section> {
        public PackAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The image box and name text are sized only when a row is first inflated; recycled
            // rows keep that sizing.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_original_material_pack, parent, false);

                View imageLayout = convertView.findViewById(R.id.image_lt);
                androidx.core.app.c_2.l0(imageLayout, (int) (150 * ResourceHolder.scaleFactor), (int) (150 * ResourceHolder.scaleFactor));
                TextView name_TextView = (TextView) convertView.findViewById(R.id.name_tv);
                name_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
            }
            Section pack = getItem(position);

            if (pack != null) {
                // The pack's note is decoded as an image file with argument 2. If that yields
                // null, the bundled no-image asset is loaded instead.
                Bitmap bitmap = BitmapUtils.decodeSampledFile(pack.note, 2);
                if (bitmap == null) {
                    bitmap = BitmapUtils.loadSampledBitmap(getContext(), "Common/c_no_image.png", 2);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image_iv);
                imageView.setImageBitmap(bitmap);
                TextView name_TextView = (TextView) convertView.findViewById(R.id.name_tv);
                // The name is the subtitle followed by the enabled-item count and the pack's level
                // in full-width parentheses; 3 enabled items and level 5 give the subtitle plus
                // "（3/5）".
                name_TextView.setText(pack.subtitle + String.format("（%d/%d）", getBgmCount(pack), pack.level));
            }
            return convertView;
        }

        /**
         * Counts elements whose disabled flag is false; a null element list counts as 0.
         */
        private int getBgmCount(Section pack) {
            int count = 0;
            if (pack.elements != null) {
                for (BgmItem item : pack.elements) {
                    if (!item.disabled) {
                        count++;
                    }
                }
            }
            return count;
        }
    }
}
