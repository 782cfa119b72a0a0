/*
 * Shows a balloon popup listing earlier image scripts from the activity's script adapter, so the
 * user can pick one as the target of a mode 4, mode 20 or other-mode script. The constructor
 * filters the adapter's entries by mode and position. It drops those whose alignment matches a
 * type 5 script and swaps each survivor for the latest type 4 or 20 script with that alignment. It
 * then shows the list, or a confirm dialog when nothing remains. A row tap either opens a
 * follow-up popup (mode 4) or appends or edits a script directly, marking the activity dirty and
 * closing the popup.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.list.adapter.ImageListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageChangeDialog extends BalloonPopup {

	private ScriptListActivity scriptActivity;
	/**
	 * Set once the first row tap has been processed; later taps are ignored, so a row cannot add
	 * or edit a script twice while the popup closes.
	 */
	public boolean handled = false;

	Context context;
	/**
	 * position is the script index being edited, or -1 to append a new script at the end. Mode 4
	 * and mode 20 have their own filters and tap actions, and any other value takes the third
	 * branch. All work, including attaching the view to the activity's root, happens here, so
	 * constructing the object is enough to show it.
	 */
	public ImageChangeDialog(final ScriptListActivity activity, final int position, final int mode) {
		super(activity);
		List<Effect> tmp = new ArrayList<Effect>();
		this.scriptActivity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.page_script_change_image, null);
		view.setClickable(true);
		// The prompt shown in the balloon depends only on mode.
		if (mode == 4) {
			showMessage("変更する画像をえらんでください。");
		} else if (mode == 20) {
			showMessage("移動する画像をえらんでください。");
		} else {
			showMessage("透過率を変更する画像をえらんでください。");
		}
		context = view.getContext();
		FrameLayout fl = (FrameLayout) view.findViewById(R.id.what_frame);
		fl.setClickable(true);
		// The frame takes the pixel size of the background bitmap, so the layout follows the
		// asset's dimensions.
		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
		fl.setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
		fl.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		final ImageListAdapter adapter = new ImageListAdapter(context);
		List<Effect> list = new ArrayList<Effect>();
		// Text for the empty case; mode 20 gets its own wording because its filter below accepts
		// only type 3 entries.
		String text = mode == 20 ? "先に「画像表示」スクリプトを追加してください。"
				: "先に「画像表示」または「背景表示」スクリプトを追加してください。";
		// Collect candidates: type 2 or 3 entries (type 3 only in mode 20) that have a
		// backgroundPath, limited to indices before position, or every index when position is -1.
		// The two inner checks never both pass, since position > i cannot hold with position -1
		// for i >= 0.
		for (int i = 0; i < this.scriptActivity.scriptAdapter.getCount(); i++) {
			if (mode == 4) {
				if ((this.scriptActivity.scriptAdapter.getItem(i).type == 2 || this.scriptActivity.scriptAdapter.getItem(i).type == 3) && this.scriptActivity.scriptAdapter.getItem(i).backgroundPath != null) {
					if (position > i) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
					if (position == -1) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
				}
			} else if (mode == 20) {
				if (this.scriptActivity.scriptAdapter.getItem(i).type == 3 && this.scriptActivity.scriptAdapter.getItem(i).backgroundPath != null) {
					if (position > i) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
					if (position == -1) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
				}
			} else {
				if ((this.scriptActivity.scriptAdapter.getItem(i).type == 2 || this.scriptActivity.scriptAdapter.getItem(i).type == 3) && this.scriptActivity.scriptAdapter.getItem(i).backgroundPath != null) {
					if (position > i) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
					if (position == -1) {
						list.add(this.scriptActivity.scriptAdapter.getItem(i));
					}
				}
			}
		}
		// len bounds the type 5 scan below: only scripts before position count, or the whole list
		// when appending.
		int len = position;
		if (position == -1) {
			len = this.scriptActivity.scriptAdapter.getCount();
		}
		// 既に消去された画像を除く
		List<Effect> tmpList = new ArrayList<Effect>(list);
		// A candidate is dropped if any type 5 script in range shares its alignment, whether that
		// script comes before or after it. Removal is done on a copy, so indices into list stay
		// valid while it is iterated.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < len; j++) {
				Effect ef = this.scriptActivity.scriptAdapter.getItem(j);
				if (ef.type == 5) {
					if (ef.alignment == ((Effect) list.get(i)).alignment) {
						tmpList.remove((Effect) list.get(i));
						break;
					}
				}
			}
		}
		list = new ArrayList<Effect>(tmpList);
		// Each candidate is replaced by the latest type 4 or 20 script with the same alignment,
		// searching backwards from the end when appending or from position - 1 when editing.
		// Example: entries 0 type 3 alignment 2, 1 type 4 alignment 2, 2 type 20 alignment 2,
		// position -1: the scan meets index 2 first, so the row shows the type 20 entry.
		if (list.size() > 0) {
			// 直前の変更・移動スクリプトに置き換える
			for (int i = 0; i < list.size(); i++) {
				if (position == -1) {
					for (int j = this.scriptActivity.scriptAdapter.getCount() - 1; j > 0; j--) {
						Effect ef = this.scriptActivity.scriptAdapter.getItem(j);
						if (ef.type == 4 || ef.type == 20) {
							if (ef.alignment == ((Effect) list.get(i)).alignment) {
								list.set(i, this.scriptActivity.scriptAdapter.getItem(j));
								break;
							}
						}
					}
				} else {
					for (int j = position - 1; j > 0; j--) {
						Effect ef = this.scriptActivity.scriptAdapter.getItem(j);
						if (ef.type == 4 || ef.type == 20) {
							if (ef.alignment == ((Effect) list.get(i)).alignment) {
								list.set(i, this.scriptActivity.scriptAdapter.getItem(j));
								break;
							}
						}
					}
				}
			}
			adapter.addAll(list);
			androidx.core.app.c_2.d0((ListView) view.findViewById(R.id.target_image_lv), android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (140 * ResourceHolder.scaleFactor));
			((ListView) view.findViewById(R.id.target_image_lv)).setAdapter(adapter);
			((ListView) view.findViewById(R.id.target_image_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// ef is the row's displayed entry, which after the replacement step may be a
					// type 4 or 20 script rather than the original image script; its alignment and
					// paths are what get copied below.
					if (!handled) {
						Effect ef = (Effect) ((ListView) view.findViewById(R.id.target_image_lv)).getItemAtPosition(arg2);
						if (position == -1) {
							// Appending in mode 4 hands off to a follow-up popup stored on the
							// activity: a row whose volume is 1 opens BackgroundImagePopup, and
							// any other row opens ImageCategoryPopup; no script is added here.
							if (mode == 4) {
								if (((Effect) adapter.getItem(arg2)).volume == 1) {
									ImageChangeDialog.this.scriptActivity.backgroundImagePopup = new BackgroundImagePopup(ImageChangeDialog.this.scriptActivity, -1, mode, ef);
								} else {
									if (mode == 4) {
										ImageChangeDialog.this.scriptActivity.imageCategoryPopup = new ImageCategoryPopup(ImageChangeDialog.this.scriptActivity, -1, mode, ef);
									}
								}
							} else if (mode == 20) {
								// Mode 20 append: a new script copies the row's paths, alignment,
								// speed, text and loopCount, with endScale 1 and volume 0.
								ImageChangeDialog.this.scriptActivity.dirty = true;
								Effect item = new Effect(mode);
								item.backgroundPath = ef.backgroundPath;
								item.imagePath = ef.imagePath;
								item.soundPath = ef.soundPath;
								item.alignment = ef.alignment;
								item.speed = ef.speed;
								item.text = ef.text;
								item.endScale = 1;
								item.volume = 0;
								item.loopCount = ef.loopCount;
								// delayFrames comes from the latest type 21 script with the same
								// alignment, scanning from the end; if there is none, the new
								// script keeps the delayFrames that Effect(mode) gave it.
								for (int i = ImageChangeDialog.this.scriptActivity.scriptAdapter.getCount() - 1; i >= 0; i--) {
									String.valueOf(i);
									if (ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(i).type == 21
											&& ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(i).alignment == item.alignment) {
										item.delayFrames = ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(i).delayFrames;
										break;
									}
								}
								// Append first, then let the activity update scripts linked to
								// this type before the popup closes.
								ImageChangeDialog.this.scriptActivity.scriptAdapter.add(item);
								ImageChangeDialog.this.scriptActivity.updateLinkedScripts(item.type);
								close();
							} else {
								ImageChangeDialog.this.scriptActivity.dirty = true;
								// Other modes append a script that carries only the alignment,
								// with delayFrames and opacity reset to 0.
								Effect item = new Effect(mode);
								item.alignment = ef.alignment;
								item.delayFrames = 0;
								item.opacity = 0;
								ImageChangeDialog.this.scriptActivity.scriptAdapter.add(item);
								ImageChangeDialog.this.scriptActivity.updateLinkedScripts(item.type);
								close();
							}
						} else {
							// With a position, mode 4 again defers to a follow-up popup, using the
							// activity's showImageCategory for rows whose volume is not 1.
							if (mode == 4) {
								if (((Effect) adapter.getItem(arg2)).volume == 1) {
									ImageChangeDialog.this.scriptActivity.backgroundImagePopup = new BackgroundImagePopup(ImageChangeDialog.this.scriptActivity, position, mode, ef);
								} else {
									if (mode == 4) {
										ImageChangeDialog.this.scriptActivity.showImageCategory(position, mode, ef);
									}
								}
							} else if (mode == 20) {
								ImageChangeDialog.this.scriptActivity.dirty = true;
								// Mode 20 edit overwrites the entry at position in place and only
								// notifies the adapter; unlike the append path, it neither reads a
								// type 21 delay nor calls updateLinkedScripts.
								Effect item = ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(position);
								item.backgroundPath = ef.backgroundPath;
								item.imagePath = ef.imagePath;
								item.soundPath = ef.soundPath;
								item.alignment = ef.alignment;
								item.speed = ef.speed;
								item.text = ef.text;
								item.endScale = 1;
								item.volume = 0;
								item.loopCount = ef.loopCount;
								ImageChangeDialog.this.scriptActivity.scriptAdapter.notifyDataSetChanged();
								close();
							} else {
								ImageChangeDialog.this.scriptActivity.dirty = true;
								// Edit in place for the other modes: the entry at position takes
								// the row's alignment, with delay and opacity reset to 0.
								Effect item = ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(position);
								item.alignment = ef.alignment;
								item.delayFrames = 0;
								item.opacity = 0;
								// From position onward, a type 4 or type 20 script has its delay
								// cleared only when its alignment matches.
								for (int i = position; i < ImageChangeDialog.this.scriptActivity.scriptAdapter.getCount(); i++) {
									Effect effect = ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(i);
									if ((effect.type == 4 || effect.type == 20) && effect.alignment == item.alignment) {
										ImageChangeDialog.this.scriptActivity.scriptAdapter.getItem(i).delayFrames = 0;
									}
								}
								ImageChangeDialog.this.scriptActivity.updateLinkedScripts(item.type);
								close();
							}
						}
						// Set even in mode 4, where only a follow-up popup was opened, so this
						// popup accepts at most one selection.
						handled = true;
					}
				}
			});
			// Tapping the popup outside the list closes it; the listener is cleared first, so
			// further taps during closing do nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((View) arg0).setOnClickListener(null);
					close();
				}
			});
			((FrameLayout) scriptActivity.findViewById(R.id.root)).addView(view);
			((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.scriptActivity, R.anim.popup));
			view.startAnimation(AnimationUtils.loadAnimation(this.scriptActivity, R.anim.fadein));
		} else {
			// No candidates: a confirm dialog with the mode-specific text from above is shown
			// instead, and the popup view is never attached.
			final AlertDialog dialog = new ConfirmDialog(this.scriptActivity, "画像が表示されていません。");
			TextView tv = new TextView(this.scriptActivity);
			tv.setPadding(new Float(10 * ResourceHolder.scaleFactor).intValue(), new Float(10 * ResourceHolder.scaleFactor).intValue(), new Float(10 * ResourceHolder.scaleFactor).intValue(),
					new Float(10 * ResourceHolder.scaleFactor).intValue());
			tv.setText(text);
			dialog.setView(tv);
			dialog.show();
		}
	}
}
