/*
 * Presents one section's grid of image materials under an editable folder name, and drives a
 * per-item image-picking walk through a listener. Construction wires the buttons, hides the grid
 * behind a progress bar and starts ItemLoader on a new thread. The editing flag gates item taps,
 * delete icons and which buttons show; refreshButtons redraws after each change. A confirmed,
 * valid name starts the walk at position 0 via onAddRequested. Each loadNext call then asks for
 * the next position until the last one is passed, after which editing ends and onFinished reports
 * the name and adapter.
 */
package app.popup;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.ImageItemBaseBinding;
import app.binding.PurchaseBinding;
import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.ImageContent;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class OriginalMaterialView extends FrameLayout {
    PurchaseBinding binding;
    /**
     * Copied from section.index; sent as a decimal string to onAddRequested and as an int to
     * onFinished.
     */
    private int pageIndex;
    /**
     * Header text captured when editing starts and written back on cancel; it is null until the
     * edit button is first tapped, so a cancel before any edit counts as a name change.
     */
    private String savedName;
    /**
     * True from the edit tap until either a cancel or the end of the walk in loadNext; it gates
     * item taps and delete-icon visibility.
     */
    private boolean editing;

    /**
     * Implemented by the host and stored as the binding's view model through setListener; each
     * call made to it here checks it for null first.
     */
    public interface MaterialEventListener {
        void onAddRequested(OriginalMaterialView ov, String pageStr, String title, MaterialAdapter adapter, int index);
        void onItemSelected(int index);
        void onFinished(int pageIndex, String title, MaterialAdapter adapter);
        void onClose();
    }

    public OriginalMaterialView(Context context, Section section) {
        super(context);
        pageIndex = section.index;
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_original_material_list, this, true);
        Bitmap background = BitmapUtils.loadBitmap(this.getContext(), "ScriptCreate/Create/bg_sc_create.png");
        binding.backgroundLayout.setBackground(new BitmapDrawable(this.getResources(), background));

        binding.setTitle(section.subtitle);

        binding.editButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Snapshot the name before editing so that either cancel branch can
                        // restore it.
                        editing = true;
                        savedName = binding.billingHeader.getText();
                        refreshButtons();
                    }
                }
        );

        binding.confirmButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = binding.billingHeader.getText();
                        // Names must be 1 to 10 chars by String.length. An empty name and, for
                        // example, an 11-char name each get their own error and start nothing.
                        if (text.isEmpty()) {
                            ConfirmDialog confirm = new ConfirmDialog(getContext(), "", false, "フォルダ名を入力してください（10文字以内）");
                            confirm.show();
                        }
                        else if (text.length() > 10) {
                            ConfirmDialog confirm = new ConfirmDialog(getContext(), "", false, "フォルダ名は10文字以内で入力してください");
                            confirm.show();
                        } else {
                            ConfirmDialog confirm = new ConfirmDialog(getContext(), "", true, getContext().getString(R.string.page_original_material_update));
                            confirm.setCallback(
                                    new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // The walk always starts at the first grid position;
                                            // later positions come from loadNext.
                                            requestMaterialSelect(0);
                                        }
                                    }
                            );
                            confirm.show();
                        }
                    }
                }
        );

        binding.cancelText.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MaterialAdapter adapter = (MaterialAdapter)binding.itemGrid.getAdapter();
                        // Compares the bound title, which was set from section.subtitle, with the
                        // snapshot; while savedName is still null this is true, so the prompt
                        // appears.
                        boolean nameChanged = !binding.getTitle().equals(savedName);
                        if (adapter == null) return;
                        boolean loadedBefore = false;
                        // Any item with usesThumbnail set holds a picked or cleared image that the
                        // revert would discard.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).usesThumbnail) {
                                loadedBefore = true;
                                break;
                            }
                        }
                        // Ask first only when something would be lost. Both branches revert the
                        // same way: leave edit mode, restore the name, reset every item's pick and
                        // redraw.
                        if (loadedBefore || nameChanged) {
                            ConfirmDialog confirm = new ConfirmDialog(getContext(), "", true, getContext().getString(R.string.page_original_material_cancel));
                            confirm.setCallback(
                                    new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            editing = false;
                                            binding.billingHeader.setInputText(savedName);
                                            adapter.clearSelection();
                                            refreshButtons();
                                        }
                                    }
                            );
                            confirm.show();
                        } else {
                            editing = false;
                            binding.billingHeader.setInputText(savedName);
                            adapter.clearSelection();
                            refreshButtons();
                        }
                    }
                }
        );

        binding.itemGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        if (binding.getViewModel() != null) {
                            // Taps outside edit mode, or with no listener set, are ignored; the
                            // index passed on is the grid position.
                            if (editing) {
                                binding.getViewModel().onItemSelected(index);
                            }
                        }
                    }
                }
        );
        // The grid stays hidden with the progress bar shown while ItemLoader runs off the UI
        // thread.
        binding.itemGrid.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new ItemLoader(this, section));
        thread.start();
    }

    /**
     * Swaps the edit button for the confirm layout, toggles the header's editable state and
     * notifies the adapter so delete icons follow editing. The grid must already have its adapter,
     * because it is used here without a null check.
     */
    private void refreshButtons() {
        if (editing) {
            binding.editButton.setVisibility(View.INVISIBLE);
            binding.confirmButtonLayout.setVisibility(View.VISIBLE);
        } else {
            binding.editButton.setVisibility(View.VISIBLE);
            binding.confirmButtonLayout.setVisibility(View.INVISIBLE);
        }
        binding.billingHeader.setVisibleFlag(editing);
        ((ArrayAdapter<?>)binding.itemGrid.getAdapter()).notifyDataSetChanged();
    }

    private void requestMaterialSelect(int index) {
        if (binding.getViewModel() != null) {
            MaterialAdapter adapter = (MaterialAdapter) binding.itemGrid.getAdapter();
            if (adapter == null) return;
            // pageIndex goes out as text, e.g. index 3 as "3", along with the current header name.
            binding.getViewModel().onAddRequested(this, String.valueOf(pageIndex), binding.billingHeader.getText(), adapter, index);
        }
    }

    /**
     * Decodes the picked image scaled to the adapter's thumbSize, which is the last measured cell
     * width, or 0 before any cell is laid out. It then stores the image with its URI as the item's
     * thumbnail and redraws. A decode failure throws before the item is touched and is silently
     * dropped.
     */
    public void applyPickedImage(int index, Uri uri, ContentResolver resolver) {
        try {
            MaterialAdapter adapter = (MaterialAdapter) binding.itemGrid.getAdapter();
            Bitmap image = BitmapUtils.decodeScaledUri(resolver, uri, adapter.thumbSize);
            ImageContent item = adapter.getItem(index);
            if (item != null) {
                item.thumbnail = image;
                item.uri = uri;
                item.usesThumbnail = true;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void setListener(MaterialEventListener listener) {
        binding.setViewModel(listener);
    }

    public void loadNext(int index) {
        // With 3 items, loadNext(0) requests 1 and loadNext(1) requests 2, while loadNext(2) ends
        // editing and calls onFinished.
        int itemCount = binding.itemGrid.getAdapter().getCount();
        if (itemCount > index + 1) {
            requestMaterialSelect(index + 1);
        } else {
            editing = false;
            refreshButtons();
            if (binding.getViewModel() != null) {
                binding.getViewModel().onFinished(pageIndex, binding.billingHeader.getText(), (MaterialAdapter)binding.itemGrid.getAdapter());
            }
        }
    }

    /**
     * An inner class, so getView can read the view's editing flag.
     */
    public class MaterialAdapter extends ArrayAdapter<ImageContent> {
        Bitmap noImage;
        Bitmap deleteIcon;
        /**
         * Width of the most recently measured cell, shared by every cell and written by the layout
         * runnable in getView.
         */
        int thumbSize;

        public MaterialAdapter(Context context) {
            // Resource id 0 because getView inflates its own layout.
            super(context, 0);
            deleteIcon = BitmapUtils.loadBitmap(getContext(), "Common/btn_object_delete.png");
            noImage = BitmapUtils.loadSampledBitmap(context, "Common/c_no_image.png", 2);
        }

        /**
         * Resets every non-null item back to its stored image. It does not notify, so callers
         * follow it with refreshButtons.
         */
        public void clearSelection() {
            for (int i = 0; i < getCount(); i++) {
                ImageContent item = getItem(i);
                if (item == null) continue;
                item.usesThumbnail = false;
                item.thumbnail = null;
                item.uri = null;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ImageItemBaseBinding binding;
            // Recycled cells reuse the binding kept in the root view's tag.
            if (view == null) {
                binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.gridview_original_material, container, false);
                binding.getRoot().setTag(binding);
            } else {
                binding = (ImageItemBaseBinding) view.getTag();
            }
            final ImageItemBaseBinding captured = binding;

            final ImageContent item = getItem(position);
            // Posted so it runs after layout, when getWidth is measured; it makes the cell square
            // and updates the shared thumbSize.
            binding.rootLayout.post(
                    new Runnable() {
                        public void run() {
                            ViewGroup.LayoutParams params = captured.rootLayout.getLayoutParams();
                            thumbSize = captured.rootLayout.getWidth();
                            params.width = thumbSize;
                            params.height = thumbSize;
                            captured.rootLayout.setLayoutParams(params);
                        }
                    }
            );
            if (item != null) {
                Bitmap image = item.usesThumbnail ? item.thumbnail : item.image;
                // Lazily decodes the stored file at thumbSize, or at 500 before any cell is
                // measured; this also runs when a thumbnail was cleared, and decode failures are
                // swallowed.
                if (image == null) {
                    int size = thumbSize;
                    if (size == 0) size = 500;
                    try {
                        item.image = BitmapUtils.decodeScaledFile(item.path, size);
                    } catch (Exception e) {
                    }
                }
                if (item.isImageMissing()) {
                    binding.imageView.setImageBitmap(this.noImage);
                    binding.deleteView.setVisibility(View.GONE);
                } else {
                    // Read again because the decode above fills item.image, not the local
                    // variable.
                    image = item.usesThumbnail ? item.thumbnail : item.image;
                    binding.imageView.setImageBitmap(image);
                    // Delete icons appear only in edit mode and never on the placeholder.
                    if (editing) {
                        binding.deleteView.setVisibility(View.VISIBLE);
                    } else {
                        binding.deleteView.setVisibility(View.GONE);
                    }
                }
            }
            binding.deleteView.setImageBitmap(this.deleteIcon);
            // A fresh listener per bind keeps the captured position matching the row that a
            // recycled cell now shows.
            binding.deleteView.setOnClickListener(new DeleteClickListener(this, position));
            return binding.getRoot();
        }
    }
}
