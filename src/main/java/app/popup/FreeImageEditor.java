/*
 * Builds the screen for placing a free image on one script row. It replays the rows before that
 * row to find which background and images are still on screen, and draws them dimmed. It then adds
 * a transformable image for the row being edited. Rotation, scale and offset can be changed on the
 * view itself or typed into four text fields, and a description window shows the current values
 * whenever the image reports it was drawn. A menu then offers three choices: apply the transform
 * (written into the row, with the whole list returned as the activity result), open numeric entry,
 * or leave without a result.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dialog.ConfirmDialog;
import app.dialog.ItemChoiceDialogBuilder;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.SetImageFreeActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.TransformableImageView;

/**
 * The editor works on the given list of rows in place. Rows before pageCount only decide what is
 * drawn, and only the row at pageCount is changed.
 */
public class FreeImageEditor extends BalloonPopup {
    /**
     * Sized in the constructor to ResourceHolder's view width and height.
     */
    public FrameLayout pageLayout;
    /**
     * Index of the row being edited. It is also the exclusive end of both replay loops, so rows
     * after it never affect the drawing.
     */
    private int pageCount;
    private List<Effect> pages;
    /**
     * Row at pageCount. Its text and speed are overwritten when the transform is applied.
     */
    private Effect currentPage;
    /**
     * Set for each still-visible image row whose speed is 3. When several rows qualify, only the
     * last one drawn stays in this field.
     */
    private TransformableImageView sideImageView;
    /**
     * The image the user moves. Its rotation, scale and offsets are read by the text fields, the
     * description window and the apply step.
     */
    private TransformableImageView freeImageView;

    /**
     * The activity must really be a SetImageFreeActivity or the cast throws. pos must be a valid
     * index into p, because the current row is fetched at once.
     */
    public FreeImageEditor(NovelHomeActivity activity, int pos, List<Effect> p) {
        super(activity);
        this.activity = (SetImageFreeActivity)activity;
        pageCount = pos;
        pages = p;
        currentPage = pages.get(pageCount);

        // The inflated page is attached to the activity's root layout and made clickable, so taps
        // on it are consumed there instead of reaching views underneath.
        view = this.activity.getLayoutInflater().inflate(R.layout.page_set_image_free, null);
        FrameLayout rootLayout = activity.findViewById(R.id.root);
        rootLayout.addView(view);
        view.setClickable(true);
        pageLayout = (FrameLayout) view.findViewById(R.id.page);
        ViewGroup.LayoutParams lp_pageLayout = pageLayout.getLayoutParams();
        lp_pageLayout.height =  ResourceHolder.viewHeight;
        lp_pageLayout.width =  ResourceHolder.viewWidth;
        pageLayout.requestLayout();

        // The background frame is 960 design pixels scaled by the screen factor, e.g. 960 × 1.5 =
        // 1440 px, and is centred both ways inside the page.
        int bgWidth = (int) (960 * ResourceHolder.scaleFactor);
        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(bgWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL;
        FrameLayout itemLayout = view.findViewById(R.id.bg);
        itemLayout.setLayoutParams(bgLayoutParams);


        // Replays earlier rows to find the background still showing. Rows that set a background
        // record it under their alignment, and a clearing row for a recorded alignment drops the
        // current background.
        Map <Integer,String> leftImageMap = new LinkedHashMap<>();
        Effect backgroundEffect = null;
        for(int i = 0; i < pageCount;i++) {
            Effect effect = pages.get(i);
            // Because && binds tighter than ||, this means type 2, or type 4 with volume 1. A
            // later match replaces a background found earlier.
            if(effect.type == 2 || effect.type == 4 && effect.volume == 1) {
                leftImageMap.put(effect.alignment, effect.backgroundPath);
                backgroundEffect = effect;
            } else if(effect.type == 5 && leftImageMap.containsKey(effect.alignment)){
                leftImageMap.remove(effect.alignment);
                backgroundEffect = null;
            }
        }
        // If no background is left after the replay, only the images and the free image are drawn.
        if(backgroundEffect != null) {

            Bitmap backgroundImage =  BitmapUtils.loadBitmap(activity, backgroundEffect.backgroundPath);


            ImageView backgroundImageView = new ImageView(activity);
            backgroundImageView.setImageBitmap(backgroundImage);
            // LightingColorFilter with Color.GRAY multiplies each colour channel by about one half
            // and adds nothing, so earlier content appears darkened behind the free image.
            backgroundImageView.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
            // A loopCount of 1 mirrors the image horizontally.
            if(backgroundEffect.loopCount == 1) {
                backgroundImageView.setScaleX(-1);
            }
            FrameLayout imageLayout = view.findViewById(R.id.image_section);
            imageLayout.addView(backgroundImageView);
        }

        try {
            // Images still on screen at the edited row are added in the map's iteration order, so
            // later entries are drawn above earlier ones.
            Map<Integer, Integer> imageIndexMap = getImageIndexMap();
            for (Map.Entry<Integer, Integer> entry : imageIndexMap.entrySet()) {
                int key = entry.getKey();
                // The map value is the position in pages of the image's latest row.
                Effect effect = pages.get((int) entry.getValue());
                // Rows with a null or empty path are skipped without drawing anything.
                if (effect.backgroundPath == null || effect.backgroundPath.equals(""))
                    continue;
                Bitmap image = BitmapUtils.loadBitmap(activity, effect.backgroundPath);
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(image);
                // Speed 3 is the same value the apply step writes. These rows are redrawn as a
                // TransformableImageView built with false instead of true, and they skip the flip
                // and dimming below. The plain ImageView built above is not added for them.
                if (effect.speed == 3) {
                    sideImageView = new TransformableImageView(activity, effect, false);
                    FrameLayout imageLayout = view.findViewById(R.id.image_section);
                    imageLayout.addView(sideImageView);
                    continue;
                }

                if (effect.loopCount == 1) {
                    imageView.setScaleX(-1);
                }
                if (effect.speed == 0) {
                    // The horizontal value handed on is half of 480 scaled, minus half the bitmap
                    // width, plus a 20 px scaled margin. With scaleFactor 2 and a 300 px wide
                    // image: 480 − 150 + 40 = 370.
                    float imageMargin = 20 * ResourceHolder.scaleFactor;
                    androidx.core.app.c_2.g0(imageView, image.getWidth(), image.getHeight(),
                        (int) (ResourceHolder.scaleFactor * 480 / 2 - image.getWidth() / 2 + imageMargin), 0);
                } else if (effect.speed == 1) {
                    // Speed 1 halves the width reported by BitmapUtils.getBitmapWidth, then
                    // scales. A 400 px width with scaleFactor 1.5 gives (480 − 200) × 1.5 = 420.
                    int leftMargin = (int) ((480 - BitmapUtils.getBitmapWidth(activity, effect.backgroundPath) / 2) * ResourceHolder.scaleFactor);
                    androidx.core.app.c_2.g0(imageView, image.getWidth(), image.getHeight(), leftMargin, 0);
                } else {
                    // Any other speed uses the speed 0 formula with a 460 scaled margin. With
                    // scaleFactor 1 and a 200 px image: 240 − 100 + 460 = 600.
                    float imageMargin = 460 * ResourceHolder.scaleFactor;
                    androidx.core.app.c_2.g0(imageView, image.getWidth(), image.getHeight(),
                        (int) (ResourceHolder.scaleFactor * 480 / 2 - image.getWidth() / 2 + imageMargin), 0);
                }
                imageView.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                FrameLayout imageLayout = view.findViewById(R.id.image_section);
                imageLayout.addView(imageView);
            }
        }catch (Exception ex){
            // ignored: the remaining images are not drawn
        }
        //-----------------------------------------free画像描画----------------------
        //********フリー画像設定枠********************************************************************************************
        freeImageView = new TransformableImageView(activity, currentPage, true);
        // The free image for the edited row is added after every dimmed image, so it is drawn on
        // top and gets no colour filter.
        FrameLayout imageLayout = view.findViewById(R.id.image_section);
        imageLayout.addView(freeImageView);
        // The numeric entry panel consumes every touch, so touches on it are not passed on to
        // views behind it.
        activity.findViewById(R.id.free_input_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Each field is fixed at its current width through setWidth, so longer typed values do not
        // resize it. The width used is whatever the field has when the constructor runs.
        float width = ((EditText)activity.findViewById(R.id.free_rotate_ed)).getWidth();
        ((EditText)activity.findViewById(R.id.free_rotate_ed)).setWidth((int)width);
        float scaleWidth = ((EditText)activity.findViewById(R.id.free_scale_et)).getWidth();
        ((EditText)activity.findViewById(R.id.free_scale_et)).setWidth((int)scaleWidth);
        float xWidth = ((EditText)activity.findViewById(R.id.free_x_et)).getWidth();
        ((EditText)activity.findViewById(R.id.free_x_et)).setWidth((int)xWidth);
        float yWidth = ((EditText)activity.findViewById(R.id.free_y_et)).getWidth();
        ((EditText)activity.findViewById(R.id.free_y_et)).setWidth((int)yWidth);
        // One listener serves all four fields: pressing Done in any of them reads and applies all
        // four values together.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String freeRotate = ((EditText) activity.findViewById(R.id.free_rotate_ed)).getText().toString();
                    String freeScale = ((EditText) activity.findViewById(R.id.free_scale_et)).getText().toString();
                    String freeX = ((EditText) activity.findViewById(R.id.free_x_et)).getText().toString();
                    String freeY = ((EditText) activity.findViewById(R.id.free_y_et)).getText().toString();

                    // Empty fields fall back to rotate 0, scale 1, x 0, y 0.
                    // Values that cannot be parsed leave the current transform as it was.
                    float rotate, scale, x, y;
                    try {
                        rotate = Float.parseFloat(freeRotate.isEmpty() ? "0.0" : freeRotate);
                        scale = Float.parseFloat(freeScale.isEmpty() ? "1.0" : freeScale);
                        x = Float.parseFloat(freeX.isEmpty() ? "0" : freeX);
                        y = Float.parseFloat(freeY.isEmpty() ? "0" : freeY);
                    } catch (NumberFormatException e) {
                        return true;
                    }

                    // Scale must be above 0 and at most 4, and rotation must be between 0 and 360
                    // inclusive. Scale is checked first, and either failure shows a message and
                    // leaves the image unchanged.
                    if (scale <= 0 || scale > 4) {
                        new ConfirmDialog(activity, "", false, "scaleは0.1 ~ 4.0で指定してください").show();
                        return true;
                    }
                    if (rotate < 0 || rotate > 360) {
                        new ConfirmDialog(activity, "", false, "rotateは0 ~ 360で指定してください").show();
                        return true;
                    }
                    // Typed x and y are stored as offsets and also turned into the translate
                    // position. With x = 10, scaleFactor 1.5 and a 200 px bitmap: translateX = 10
                    // × 2 × 1.5 + 100 = 130.
                    freeImageView.rotation = rotate;
                    freeImageView.scale = scale;
                    freeImageView.translateX = (x * 2 * ResourceHolder.scaleFactor + freeImageView.bitmap.getWidth() / 2);
                    freeImageView.translateY = (y * 2 * ResourceHolder.scaleFactor + freeImageView.bitmap.getHeight() / 2);
                    freeImageView.offsetX = x;
                    freeImageView.offsetY = y;
                    // The matrix is rebuilt from the new fields before invalidate, so the next
                    // draw uses the typed values.
                    freeImageView.updateMatrix();
                    freeImageView.invalidate();

                    return true;
                }
                return false;
            }
        };



        ((EditText) activity.findViewById(R.id.free_rotate_ed)).setText(String.valueOf(freeImageView.rotation));
        ((EditText) activity.findViewById(R.id.free_rotate_ed)).setOnEditorActionListener(onEditorActionListener);
        ((EditText) activity.findViewById(R.id.free_scale_et)).setText(String.valueOf(freeImageView.scale));
        ((EditText) activity.findViewById(R.id.free_scale_et)).setOnEditorActionListener(onEditorActionListener);
        ((EditText) activity.findViewById(R.id.free_x_et)).setText(String.valueOf(freeImageView.offsetX));
        ((EditText) activity.findViewById(R.id.free_x_et)).setOnEditorActionListener(onEditorActionListener);
        ((EditText) activity.findViewById(R.id.free_y_et)).setText(String.valueOf(freeImageView.offsetY));
        ((EditText) activity.findViewById(R.id.free_y_et)).setOnEditorActionListener(onEditorActionListener);
        // Closing hides the soft keyboard and the panel. Typed values stay unapplied unless Done
        // was pressed.
        activity.findViewById(R.id.btn_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                activity.findViewById(R.id.free_input_layout).setVisibility(View.GONE);
            }
        });
        //********フリー画像説明枠********************************************************************************************
        View window = view.findViewById(R.id.window_fl);
        androidx.core.app.c_2.g0(window, ViewGroup.LayoutParams.MATCH_PARENT, (int) (180 * ResourceHolder.scaleFactor), (int)(0 *
            ResourceHolder.scaleFactor), (int)(0 * ResourceHolder.scaleFactor));
        TextView windowTitle = view.findViewById(R.id.window_tv);
        androidx.core.app.c_2.e0(windowTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor),
            (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor)
        );
        ((TextView)view.findViewById(R.id.window_tv)).setText("画像の位置、サイズ、角度を指定してください。");
        ((TextView)view.findViewById(R.id.window_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);
        // The description text is rebuilt from the current offsets, scale and normalised rotation,
        // so it follows touch edits as well as typed ones.
        freeImageView.setOnDrawListener(new TransformableImageView.OnDrawnListener() {
            @Override
            public void onDrawn(TransformableImageView imageView) {
                // Each value uses %f and so shows six decimals, e.g. 12.500000.
                String str = String.format("画像の位置、サイズ、角度を指定してください。\nX：%f , Y：%f\nscale：%f , rotate：%f",
                    freeImageView.offsetX, freeImageView.offsetY, freeImageView.scale,
                    normalizeAngle(FreeImageEditor.this, freeImageView.rotation));
                ((TextView)view.findViewById(R.id.window_tv)).setText(str);
            }
        });

        //********共通ボタン********************************************************************************************
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/btn_menu.png");

        float brise = ResourceHolder.scaleFactor;
        androidx.core.app.c_2.c0(view.findViewById(R.id.menu_iv), (int)(693 * brise), (int)(561 * brise));
        ((ImageView)view.findViewById(R.id.menu_iv)).setImageBitmap(bitmap);
        ((ImageView)view.findViewById(R.id.menu_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen index follows this order: 0 applies, 1 opens numeric entry, 2 leaves.
                String[] pintail = {"OK", "数値入力","NG"};
                ItemChoiceDialogBuilder builder = new ItemChoiceDialogBuilder(activity,"適用しますか？", pintail);
                builder.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        if(pos == 0) {
                            // Rotation is normalised before saving, so −90 from a touch edit is
                            // stored as 270.
                            float rotate = normalizeAngle(FreeImageEditor.this, freeImageView.rotation);
                            float scale = freeImageView.scale;
                            float offsetX = freeImageView.offsetX;
                            float offsetY = freeImageView.offsetY;
                            // The transform is saved as four numbers joined by "zz" in rotate,
                            // scale, x, y order, e.g. "270.0zz1.5zz10.0zz-20.0". Speed 3 is the
                            // value that makes this row redraw as a TransformableImageView when a
                            // later row is edited.
                            currentPage.text = rotate + "zz" + scale + "zz" + offsetX + "zz" + offsetY;
                            currentPage.speed = 3;
                            Intent intent = new Intent();
                            // The whole list is returned with only this row changed. The cast
                            // needs the list passed in to be Serializable at runtime.
                            intent.putExtra("scriptList", (Serializable) pages);
                            intent.putExtra("isUpdate", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if(pos == 1) {
                            // The fields are refreshed from the image first, since they are
                            // otherwise only set at construction and miss touch edits. The panel
                            // is then shown with focus on x.
                            EditText freeRotateEt = activity.findViewById(R.id.free_rotate_ed);
                            EditText freeScaleEt = activity.findViewById(R.id.free_scale_et);
                            EditText freeXEt = activity.findViewById(R.id.free_x_et);
                            EditText freeYEt = activity.findViewById(R.id.free_y_et);
                            freeRotateEt.setText(String.valueOf(freeImageView.rotation));
                            freeScaleEt.setText(String.valueOf(freeImageView.scale));
                            freeXEt.setText(String.valueOf(freeImageView.offsetX));
                            freeYEt.setText(String.valueOf(freeImageView.offsetY));
                            activity.findViewById(R.id.free_input_layout).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.free_x_et).requestFocus();
                        } else {
                            // NG finishes without calling setResult, so the caller gets the
                            // default cancelled result and no list.
                            activity.finish();
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();

                alertDialog.getWindow().getAttributes();
                alertDialog.show();
                String str = String.valueOf(normalizeAngle(FreeImageEditor.this, freeImageView.rotation));
                str = String.valueOf(freeImageView.offsetX);
                str = String.valueOf(freeImageView.offsetY);
            }
        });
    }

    // Reduces the angle modulo 360; negative input is shifted up by 360
    static float normalizeAngle(FreeImageEditor freeImageEditor, float rotation) {
        // Java's % keeps the sign of the dividend. 725 gives 5, −30 gives −30 + 360 = 330, and
        // −360 gives −0 + 360 = 360, so results lie from 0 to 360 inclusive.
        float normalized = rotation % 360;
        if (rotation < 0){
            normalized += 360;
        }
        return normalized;
    }

    /**
     * Replays rows before pageCount and returns, for each alignment, the index of the row whose
     * image is still shown.
     */
    private Map<Integer, Integer> getImageIndexMap() {
        Map <Integer,Integer> imageIndexMap = new LinkedHashMap<>();
        for(int i = 0; i < pageCount;i++) {
            Effect effect = pages.get(i);
            // Type 3, type 4 with volume 0 (&& binds first) and type 20 show an image. Type 4 rows
            // with volume 1 are backgrounds instead. A type 5 row removes its alignment.
            if(effect.type == 3 || effect.type == 4 && effect.volume == 0 || effect.type == 20) {
                // Putting an existing key again keeps its place in a LinkedHashMap, so draw order
                // follows each alignment's first appearance unless it was cleared and shown again.
                imageIndexMap.put(effect.alignment, i);
            } else if(effect.type == 5){
                if(imageIndexMap.containsKey(effect.alignment)) {
                    imageIndexMap.remove(effect.alignment);
                }
            }
        }

        return imageIndexMap;
    }
}
