/*
 * Sets a view's size, margins and gravity by editing its layout params, and turns a JSON category
 * listing into Volume, Section and BgmItem objects. Each public layout method goes through params,
 * which hands back the view's own margin params when it has them. Only the fields the method names
 * change, and every method ends with setLayoutParams. The parser B stands apart from the layout
 * methods: it reads a JSON array string and names each material's file through fileName.
 */
package androidx.core.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;

/**
 * The app's static helpers that callers name androidx.core.app.c_2: layout helpers that put
 * pixel sizes and margins on a view's LayoutParams, and B, the parser of one category of a
 * "resources" listing. Every layout helper keeps the view's own MarginLayoutParams (so the
 * parent's subtype stays) and changes them in place; a view without them gets new
 * FrameLayout.LayoutParams. The changed params are then set on the view again.
 */
public class c_2 {

    /** The view's params to change, or new FrameLayout params of the given size. */
    private static ViewGroup.MarginLayoutParams params(View v, int width, int height) {
        // There are three cases. Params that already carry margins, as LinearLayout, FrameLayout
        // and RelativeLayout params do, are returned as they are and edited in place. Plain params
        // are copied into FrameLayout params that keep their width and height but start with zero
        // margins. A view with no params yet gets the width and height passed in.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        if (lp != null) {
            // For example, ViewGroup.LayoutParams of 200 by WRAP_CONTENT become FrameLayout params
            // of 200 by WRAP_CONTENT, so the caller's margin writes have a field to land in.
            return new FrameLayout.LayoutParams(lp.width, lp.height);
        }
        return new FrameLayout.LayoutParams(width, height);
    }

    /**
     * The WRAP_CONTENT pair matters only for a view with no params yet; otherwise the existing
     * width and height survive.
     */
    private static void margins(View v, int left, int top) {
        ViewGroup.MarginLayoutParams lp = params(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = top;
        // Setting the params again, even the same object, makes the view request a new layout, so
        // the edited margins take effect.
        v.setLayoutParams(lp);
    }

    private static void margins(View v, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = params(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        v.setLayoutParams(lp);
    }

    private static void sizeAndMargins(View v, int width, int height, int left, int top, int right,
                                       int bottom) {
        ViewGroup.MarginLayoutParams lp = params(v, width, height);
        // Width and height are written even though params may have just built them with these
        // values, because reused params still hold the old size.
        lp.width = width;
        lp.height = height;
        lp.setMargins(left, top, right, bottom);
        v.setLayoutParams(lp);
    }

    /** Left and top margins; the size is kept. */
    public static void a0(View v, int left, int top) {
        margins(v, left, top);
    }

    /** Four margins; the size is kept. */
    public static void b0(View v, int left, int top, int right, int bottom) {
        margins(v, left, top, right, bottom);
    }

    /** Places the view at left/top by its margins, at its own (wrapped) size. */
    public static void c0(View v, int left, int top) {
        ViewGroup.MarginLayoutParams lp = params(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike a0 and h0, which keep the current size, this resets it to WRAP_CONTENT, so a view
        // sized earlier shrinks back to its content.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.leftMargin = left;
        lp.topMargin = top;
        v.setLayoutParams(lp);
    }

    /** Size and left/top margins. */
    public static void d0(View v, int width, int height, int left, int top) {
        ViewGroup.MarginLayoutParams lp = params(v, width, height);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = left;
        lp.topMargin = top;
        v.setLayoutParams(lp);
    }

    /** Size and four margins. */
    public static void e0(View v, int width, int height, int left, int top, int right, int bottom) {
        sizeAndMargins(v, width, height, left, top, right, bottom);
    }

    /** Wrapped size, four margins and the gravity within the parent (e.g. Gravity.RIGHT). */
    public static void f0(View v, int left, int top, int right, int bottom, int gravity) {
        ViewGroup.MarginLayoutParams lp = params(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.setMargins(left, top, right, bottom);
        // Gravity is set only on FrameLayout and LinearLayout params. Under any other parent, such
        // as RelativeLayout, the gravity argument is dropped while the margins still apply. Params
        // built by the fallback in params are FrameLayout ones, so they always take it.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        } else if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity;
        }
        v.setLayoutParams(lp);
    }

    /** Size and left/top margins. */
    public static void g0(View v, int width, int height, int left, int top) {
        // g0 and i0 hand everything to d0 unchanged, so a change to d0 changes all three.
        d0(v, width, height, left, top);
    }

    /** Left and top margins; the size is kept. */
    public static void h0(View v, int left, int top) {
        // h0 and a0 both use the two-margin helper; the right and bottom margins stay as they
        // were.
        margins(v, left, top);
    }

    /** Size and left/top margins. */
    public static void i0(View v, int width, int height, int left, int top) {
        d0(v, width, height, left, top);
    }

    /** Size and four margins. */
    public static void j0(View v, int width, int height, int left, int top, int right, int bottom) {
        // j0 and e0 share sizeAndMargins and behave the same.
        sizeAndMargins(v, width, height, left, top, right, bottom);
    }

    /** Four margins; the size is kept. */
    public static void k0(View v, int left, int top, int right, int bottom) {
        margins(v, left, top, right, bottom);
    }

    /** Size only; the margins are kept. */
    public static void l0(View v, int width, int height) {
        // Margins are kept only when the view already had margin params; converted or new params
        // start with zero margins.
        ViewGroup.MarginLayoutParams lp = params(v, width, height);
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /** Width in pixels; the height and margins are kept. */
    public static void m0(View v, float width) {
        // The float is cast, which truncates toward zero: 120.7f gives 120 px, and -1f gives -1,
        // which is MATCH_PARENT. The WRAP_CONTENT height is used only when the view had no params.
        ViewGroup.MarginLayoutParams lp = params(v, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = (int) width;
        v.setLayoutParams(lp);
    }

    /**
     * AndEngine's TextureRegionFactory.extractFromTexture, merged here by R8: a region covering
     * the whole texture (the engine stand-in in stubs/).
     */
    public static h.a.d.d.i.a_2 E(h.a.d.d.d_2 texture) {
        // Delegates to TextureRegionFactory.extractFromTexture and returns its result unchanged.
        return h.a.d.d.i.TextureRegionFactory.extractFromTexture(texture);
    }

    /**
     * Turns one category array of a "resources" listing into volumes. Each category becomes a
     * Volume (kind = category_id, caption = category_name, revision = type 1 char ... 6 voice),
     * each of its packs a Section (index = pack_id, subtitle = pack name, level = material count,
     * note = thumbnail file, title = author) and each material a BgmItem whose path is the local
     * file name that NovelApi.buildMaterialParams gives it (for sounds also imageUrl, with
     * audioUrl as the title, the two fields a sound effect takes over).
     */
    public static List<Volume> B(String categoryJsonArray, int type) throws JSONException {
        // Required keys are read with the get methods, so a missing or mistyped category_id,
        // pack_id, materials or material_code throws JSONException. The whole call then fails and
        // returns no partial list. Optional texts fall back to empty text.
        List<Volume> volumes = new ArrayList<>();
        // Text that is not a JSON array throws JSONException here.
        JSONArray categories = new JSONArray(categoryJsonArray);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            Volume volume = new Volume();
            volume.kind = category.getInt("category_id");
            volume.caption = category.optString("category_name", "");
            // revision stores type as given; nothing here checks its range.
            volume.revision = type;
            // A category without a pack array still yields a Volume, one with no sections, because
            // the null check sits in the loop condition.
            JSONArray packs = category.optJSONArray("pack");
            for (int j = 0; packs != null && j < packs.length(); j++) {
                JSONObject pack = packs.getJSONObject(j);
                // materials is read before the Section is built because its length is the default
                // for level: with no material_count and three materials, level is 3.
                JSONArray materials = pack.getJSONArray("materials");
                Section section = new Section();
                section.index = pack.getInt("pack_id");
                section.subtitle = pack.optString("name", "");
                // title is set before the material loop because each item copies it as its author.
                section.title = pack.optString("author_name", "");
                section.note = pack.optString("thumbnail", "");
                section.level = pack.optInt("material_count", materials.length());
                for (int k = 0; k < materials.length(); k++) {
                    JSONObject material = materials.getJSONObject(k);
                    BgmItem item = new BgmItem();
                    item.code = material.getString("material_code");
                    item.title = material.optString("name", "");
                    item.author = section.title;
                    // For example, type 2 and code "A1" give the path "bg_A1.jpg".
                    item.path = fileName(type, item.code);
                    // Types 3 to 6 are the mp3 kinds in fileName; for them the file name also goes
                    // into imageUrl and the material name into audioUrl. A type above 6 also
                    // passes this test, with a path equal to the bare code.
                    if (type >= 3) {
                        item.imageUrl = item.path;
                        item.audioUrl = item.title;
                    }
                    // Items and sections are added to section.elements and volume.sections
                    // directly, so those lists must already exist on a new Section and Volume.
                    section.elements.add(item);
                }
                volume.sections.add(section);
            }
            volumes.add(volume);
        }
        return volumes;
    }

    /** The local file of a material, named as NovelApi.buildMaterialParams names downloads. */
    private static String fileName(int type, String code) {
        // Unknown types, including 0 and negative ones, return the code unchanged, with no prefix
        // or extension.
        switch (type) {
            case 1:
                return "c_" + code + ".png";
            case 2:
                return "bg_" + code + ".jpg";
            case 3:
                return code + ".mp3";
            case 4:
                return "se_" + code + ".mp3";
            case 5:
                return "as_" + code + ".mp3";
            case 6:
                return "vc_" + code + ".mp3";
            default:
                return code;
        }
    }
}
