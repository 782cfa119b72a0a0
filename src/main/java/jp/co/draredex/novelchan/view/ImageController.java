/*
 * Keeps the image state of a script player: textures cached by file path, and sprites, their layer
 * slot, running fades and animations, each keyed by image number. showImage loads or reuses a
 * texture and places a sprite. A new sprite is attached under the entity returned by
 * y(layerCount), and addLayer raises layerCount after adding a layer entity with two children.
 * changeImage, fadeImage, animateImage and eraseImage find sprites by image number, and nearly
 * every path ends in postNextCommand, either at once or from a modifier's finish callback.
 * clearAll forgets every sprite and schedules the detaching of layers, and fadeOutScene runs it
 * when its overlay modifier ends.
 */
package jp.co.draredex.novelchan.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.draredex.novelchan.activity.PlayAndengineActivity;

import org.andengine.util.modifier.IModifier;

/**
 * Scene that shows, fades, animates and removes the images of a script.
 */
public class ImageController extends h.a.b.g.c_2 {
    /**
     * Supplies the files directory, assets, the skipping flag, the deferred-run method C and
     * postNextCommand, which lets the script go on.
     */
    PlayAndengineActivity activity;
    /**
     * Fades still running, keyed by image number. Each fade removes its own entry when it
     * finishes, and fadeImage reads the entry so a new fade can take over from a running one.
     */
    Map<Integer, h.a.b.e.a_2> fadeModifiers = new HashMap();
    /**
     * Holds the last animation that animateImage started for each image. The next animateImage for
     * that number passes it to h0, and changeImage drops the entry.
     */
    Map<Integer, h.a.b.e.k> animations = new HashMap();

    /**
     * Cached by path, so showing the same file twice reuses one texture. Entries are dropped only
     * by clearAll with pivotChange set.
     */
    private Map<String, h.a.d.d.i.a_2> textures = new HashMap();

    /**
     * Only showImage adds entries, and only when exist is false. clearAll swaps in a new map.
     */
    private Map<Integer, h.a.b.i.a_2> sprites = new HashMap();

    // Pending clear requests; removal of old layers is only scheduled while below 5
    private int clearCount = 0;

    /**
     * Counts addLayer calls. It is passed to y to pick the layer entity that new sprites go into,
     * and clearAll captures it to bound which layers it tears down.
     */
    private int layerCount = 0;

    // Image number -> index of the child entity of the current layer it is attached to
    private Map<Integer, Integer> imageLayers = new HashMap();

    public ImageController(PlayAndengineActivity playAndengineActivity) {
        this.activity = playAndengineActivity;
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked IOException leaves the stream
        // callback unchanged, though that callback cannot declare it. The return type lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * With exist set and a stored sprite, the sprite is kept and only its texture is swapped, as
     * changeImage needs; otherwise a new sprite is built. When exist is set the sprite is never
     * attached again, and the script goes on only through the fade callback, so changeImage's
     * instant path advances it itself.
     */
    public void showImage(String pos, final String path, float x, float y, int layer, final int imageNum, int mirror, float scale, float degree, final int clear, boolean exist, float opacity) {
        h.a.b.i.a_2 sprite;
        h.a.d.d.i.a_2 texture;
        System.out.println("showImage : imageNum = " + imageNum);
        if (exist && this.sprites.containsKey(Integer.valueOf(imageNum))) {
            sprite = this.sprites.get(Integer.valueOf(imageNum));
            if (this.textures.containsKey(path)) {
                texture = this.textures.get(path);
            } else {
                try {
                    // Reads filesDirPath/path. A missing file yields the bundled
                    // Common/c_no_image.png asset instead of an error, and I/O failures are
                    // rethrown unchecked.
                    h.a.d.d.d_2 bitmapTexture = new h.a.d.d.h.a_2(this.activity.v(), new org.andengine.util.b.b.a.a_2() {
                        @Override
                        public InputStream a() {
                            try {
                                File file = new File(ImageController.this.activity.filesDirPath + "/" + path);
                                if (!file.exists()) {
                                    return new BufferedInputStream(ImageController.this.activity.getAssets().open("Common/c_no_image.png"));
                                }
                                return new BufferedInputStream(new FileInputStream(file));
                            } catch (IOException e) {
                                throw rethrow(e);
                            }
                        }
                    }, h.a.d.d.f_2.g);
                    bitmapTexture.c();
                    texture = androidx.core.app.c_2.E(bitmapTexture);
                    this.textures.put(path, texture);
                } catch (Exception e) {
                    // Any load failure leaves texture null, so the stored sprite keeps its old
                    // texture and size.
                    texture = null;
                }
            }
            if (texture != null && sprite != null) {
                sprite.g0(texture.getWidth());
                sprite.X(texture.getHeight());
                // The second value is -(640 - h) / h for sprite height h. For example, h = 320
                // gives -(320 / 320) = -1.0.
                sprite.V(0.0f, ((640.0f - sprite.getHeight()) / sprite.getHeight()) * (-1.0f));
                sprite.a0(0.5f, 0.5f);
                sprite.Y(0.5f, 0.5f);
                sprite.q0(texture);
            }
            sprite.Y(0.5f, 0.5f);
        } else {
            // Any exception while loading or building leaves sprite null, which the check below
            // turns into an early return.
            sprite = null;
            try {
                if (this.textures.containsKey(path)) {
                    texture = this.textures.get(path);
                } else {
                    h.a.d.d.d_2 bitmapTexture = new h.a.d.d.h.a_2(this.activity.v(), new org.andengine.util.b.b.a.a_2() {
                        @Override
                        public InputStream a() {
                            try {
                                File file = new File(ImageController.this.activity.filesDirPath + "/" + path);
                                if (!file.exists()) {
                                    return new BufferedInputStream(ImageController.this.activity.getAssets().open("Common/c_no_image.png"));
                                }
                                return new BufferedInputStream(new FileInputStream(file));
                            } catch (IOException e) {
                                throw rethrow(e);
                            }
                        }
                    }, h.a.d.d.f_2.g);
                    bitmapTexture.c();
                    texture = androidx.core.app.c_2.E(bitmapTexture);
                    this.textures.put(path, texture);
                }
                sprite = new h.a.b.i.a_2(0.0f, 0.0f, texture, this.activity.w());
                sprite.V(0.0f, ((640.0f - sprite.getHeight()) / sprite.getHeight()) * (-1.0f));
                sprite.a0(0.5f, 0.5f);
                sprite.Y(0.5f, 0.5f);
                sprite.n0(770, 771);
            } catch (Exception e2) {
            }
        }
        System.out.println("get : imgNum = " + imageNum);
        // The script still advances on a failed load, so playback never waits on a missing sprite.
        if (sprite == null) {
            this.activity.postNextCommand(false);
            return;
        }
        this.imageLayers.containsKey(Integer.valueOf(imageNum));
        // For pos "0", "1" or "2" on layer 0, x becomes the left edge and y is flipped. For
        // example, x = 480 and width 200 give 380; y = 640 and height 400 give -240.
        if ((pos.equals("2") || pos.equals("1") || pos.equals("0")) && layer == 0) {
            x -= sprite.getWidth() / 2.0f;
            y = (y - sprite.getHeight()) * (-1.0f);
        }
        sprite.u(x, y);
        sprite.e0(imageNum);
        sprite.g(0.0f);
        if (mirror == 1) {
            sprite.b0(scale * (-1.0f));
            sprite.c0(scale);
        } else {
            sprite.Z(scale);
        }
        sprite.n(degree);
        // Here opacity is a percentage: 0 gives alpha 1.0, 30 gives 0.7 and 100 gives 0. fadeImage
        // does not divide by 100.
        float alpha = 1.0f - (opacity / 100.0f);
        // Layer 1 maps to child index 0 of the layer entity and every other layer value maps to
        // index 1, matching the two children that addLayer creates.
        if (layer == 1) {
            this.imageLayers.put(Integer.valueOf(imageNum), 0);
        } else {
            this.imageLayers.put(Integer.valueOf(imageNum), 1);
        }
        // The fade runs from the sprite's current v() value to alpha over 0.7. When skipping, or
        // when clear is not 1, alpha is applied at once with no animation.
        if (clear == 1 && !this.activity.skipping) {
            final boolean existing = exist;
            h.a.b.e.a_2 fadeModifier = new h.a.b.e.a_2(0.7f, sprite.v(), alpha, new h.a.b.e.e_2.a_2() {
                @Override
                public void b(IModifier modifier, Object item) {
                    fadeModifiers.remove(Integer.valueOf(imageNum));
                    // Only reused sprites advance here, because a new sprite's call already
                    // advanced at the end of showImage.
                    if (existing) {
                        activity.postNextCommand(false);
                    }
                }

                @Override
                public void f(IModifier modifier, Object item) {
                }
            });
            this.fadeModifiers.put(Integer.valueOf(imageNum), fadeModifier);
            sprite.U(fadeModifier);
        } else {
            sprite.g(alpha);
        }
        if (exist) {
            return;
        }
        // New sprites go into the child chosen above, then get registered. Registration must
        // follow, since changeImage and the other calls look sprites up there.
        y(this.layerCount).F(this.imageLayers.get(Integer.valueOf(imageNum)).intValue()).I(sprite);
        this.sprites.put(Integer.valueOf(imageNum), sprite);
        this.activity.postNextCommand(false);
    }

    /**
     * Warms the texture cache with the same missing-file fallback as showImage. It does nothing
     * for paths already cached, ignores failures and does not advance the script.
     */
    public void loadImage(final String path) {
        if (!this.textures.containsKey(path)) {
            try {
                h.a.d.d.d_2 bitmapTexture = new h.a.d.d.h.a_2(this.activity.v(), new org.andengine.util.b.b.a.a_2() {
                    @Override
                    public InputStream a() {
                        try {
                            File file = new File(ImageController.this.activity.filesDirPath + "/" + path);
                            if (!file.exists()) {
                                return new BufferedInputStream(ImageController.this.activity.getAssets().open("Common/c_no_image.png"));
                            }
                            return new BufferedInputStream(new FileInputStream(file));
                        } catch (IOException e) {
                            throw rethrow(e);
                        }
                    }
                }, h.a.d.d.f_2.g);
                bitmapTexture.c();
                this.textures.put(path, androidx.core.app.c_2.E(bitmapTexture));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The deferred detach is scheduled only while clearCount stays below 5, and the runnable
     * resets it to 0. If five clears arrive before any runnable runs, the first four schedule one
     * each and the fifth schedules none.
     */
    public void clearAll(final boolean pivotChange, final boolean enable) {
        this.clearCount++;
        // Image numbers are forgotten at once, so later change, fade, animate or erase calls for
        // them return early even before the detach runs.
        this.imageLayers.clear();
        this.imageLayers = new HashMap();
        this.sprites.clear();
        this.sprites = new HashMap();
        // Captured now so that layers added after this call are kept. Children whose c() value is
        // above this count are skipped.
        final int currentLayer = this.layerCount;
        try {
            if (this.clearCount < 5) {
                this.activity.C(new Runnable() {
                    @Override
                    public void run() {
                        ImageController.this.clearCount = 0;
                        try {
                            if (ImageController.this.w() <= 0) {
                                return;
                            }
                            ImageController.this.e(new h.a.b.c_2() {
                                @Override
                                public void a(Object obj) {
                                    h.a.b.b_2 layerEntity = (h.a.b.b_2) obj;
                                    if (layerEntity.w() <= 0 || layerEntity.c() > currentLayer) {
                                        return;
                                    }
                                    // For each child of a layer, its own children get h() first,
                                    // then the child gets h() and N(); the layer itself is handled
                                    // last.
                                    for (int index = 0; index < layerEntity.w(); index++) {
                                        layerEntity.F(index).e(new h.a.b.c_2() {
                                            @Override
                                            public void a(Object child) {
                                                ((h.a.b.b_2) child).h();
                                            }
                                        });
                                        layerEntity.F(index).h();
                                        layerEntity.F(index).N();
                                    }
                                    layerEntity.h();
                                    layerEntity.N();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        // Calls e().i() on every cached texture and empties the cache, so later showImage calls
        // load from disk again.
        if (pivotChange) {
            for (String str : this.textures.keySet()) {
                this.textures.get(str).e().i();
            }
            this.textures.clear();
        }
        // The script advances here only without a pivot change and with enable set. fadeOutScene
        // always passes enable as true.
        if (pivotChange || !enable) {
            return;
        }
        this.activity.postNextCommand(true);
    }

    /**
     * The new entity's e0 value is the raised layerCount. Its two empty children are slots 0 and 1
     * used by showImage, and fadeOutScene may add a third at index 2.
     */
    public void addLayer() {
        this.layerCount++;
        h.a.b.a_2 layerEntity = new h.a.b.a_2(0.0f, 0.0f, 0.0f, 0.0f);
        layerEntity.e0(this.layerCount);
        layerEntity.I(new h.a.b.a_2(0.0f, 0.0f, 0.0f, 0.0f));
        layerEntity.I(new h.a.b.a_2(0.0f, 0.0f, 0.0f, 0.0f));
        I(layerEntity);
    }

    /**
     * Reuses the overlay when the current layer already has three children, as after an earlier
     * call; otherwise it adds a 960 by 640 one. When the 0.7 modifier ends, clearAll(isClear,
     * true) runs, so the script advances unless isClear is set. An exception here means clearAll
     * never runs.
     */
    public void fadeOutScene(final boolean isClear) {
        h.a.b.f.a_2 overlay;
        try {
            if (y(this.layerCount).w() == 3) {
                overlay = (h.a.b.f.a_2) y(this.layerCount).F(2);
            } else {
                overlay = new h.a.b.f.a_2(0.0f, 0.0f, 960.0f, 640.0f, this.activity.w());
                overlay.V(0.0f, 0.0f);
                y(this.layerCount).I(overlay);
            }
            overlay.W(0.0f, 0.0f, 0.0f);
            overlay.g(0.0f);
            overlay.U(new h.a.b.e.d_2(0.7f, new h.a.b.e.e_2.a_2() {
                @Override
                public void b(IModifier modifier, Object item) {
                    ImageController.this.clearAll(isClear, true);
                }

                @Override
                public void f(IModifier modifier, Object item) {
                }
            }));
        } catch (Exception e) {
        }
    }

    /**
     * The script is advanced first, so erasing runs alongside the commands that follow. Unknown
     * numbers return silently.
     */
    public void eraseImage(final int imgNum, final int clear) {
        h.a.b.i.a_2 sprite;
        this.activity.postNextCommand(false);
        try {
            System.out.println("eraseImage : imgNum = " + imgNum);
            if (this.sprites.containsKey(Integer.valueOf(imgNum))) {
                sprite = this.sprites.get(Integer.valueOf(imgNum));
            } else {
                sprite = null;
            }
            if (sprite == null) {
                return;
            }
            sprite.i0(new h.a.b.e.e_2.b_2() {
                @Override
                public boolean a(Object obj) {
                    return true;
                }
            });
            // Immediate path, taken when clear is not 1 or when skipping: the detach is deferred
            // through activity.C. Only the imageLayers entry goes, so later change, fade and
            // animate calls return early, while the sprites entry remains.
            if (clear != 1 || this.activity.skipping) {
                sprite.f0(false);
                this.activity.C(new Runnable() {
                    @Override
                    public void run() {
                        sprite.N();
                        if (sprite.o()) {
                            return;
                        }
                        sprite.h();
                    }
                });
                this.imageLayers.remove(Integer.valueOf(imgNum));
                return;
            }
            // Fades from the current v() value to 0 over 0.7, then performs the same deferred
            // detach and imageLayers removal as the immediate path.
            h.a.b.e.a_2 fadeModifier = new h.a.b.e.a_2(0.7f, sprite.v(), 0.0f, new h.a.b.e.e_2.a_2() {
                @Override
                public void b(IModifier modifier, Object item) {
                    ImageController.this.fadeModifiers.remove(Integer.valueOf(imgNum));
                    sprite.f0(false);
                    ImageController.this.activity.C(new Runnable() {
                        @Override
                        public void run() {
                            sprite.N();
                            if (sprite.o()) {
                                return;
                            }
                            sprite.h();
                        }
                    });
                    ImageController.this.imageLayers.remove(Integer.valueOf(imgNum));
                }

                @Override
                public void f(IModifier modifier, Object item) {
                }
            });
            sprite.U(fadeModifier);
            // Registered so that fadeImage can take over this running fade.
            this.fadeModifiers.put(Integer.valueOf(imgNum), fadeModifier);
        } catch (Exception e) {
        }
    }

    /**
     * Needs the number in both imageLayers and sprites; otherwise the script advances and nothing
     * changes. Old fade and animation entries are dropped first.
     */
    public void changeImage(final String pos, final String path, final float x, final float y, final int layer, final int imageNum, final int mirror, final float scale, final float degree, final int clear, final float opacity) {
        System.out.println("changeImage : imgNum = " + imageNum);
        if (!this.imageLayers.containsKey(Integer.valueOf(imageNum))) {
            this.activity.postNextCommand(false);
            return;
        }
        h.a.b.i.a_2 sprite = !this.sprites.containsKey(Integer.valueOf(imageNum)) ? null : this.sprites.get(Integer.valueOf(imageNum));
        if (sprite == null) {
            this.activity.postNextCommand(false);
            return;
        }
        System.out.println("get : imgNum = " + imageNum);
        sprite.i0(new h.a.b.e.e_2.b_2() {
            @Override
            public boolean a(Object obj) {
                ((IModifier) obj).a();
                return true;
            }
        });
        this.fadeModifiers.remove(Integer.valueOf(imageNum));
        this.animations.remove(Integer.valueOf(imageNum));
        // Fades out over 0.7, then showImage with exist true swaps the texture and fades back in;
        // that fade's callback advances the script.
        if (clear == 1 && !this.activity.skipping) {
            h.a.b.e.e_2.a_2 listener = new h.a.b.e.e_2.a_2() {
                @Override
                public void b(IModifier modifier, Object item) {
                    System.out.println("end_fadeout : imgNum = " + imageNum);
                    System.out.println("detach1 : imgNum = " + imageNum);
                    ImageController.this.showImage(pos, path, x, y, layer, imageNum, mirror, scale, degree, clear, true, opacity);
                }

                @Override
                public void f(IModifier modifier, Object item) {
                    System.out.println("start_fadeout : imgNum = " + imageNum);
                }
            };
            h.a.b.e.e_2[] modifiers = new h.a.b.e.e_2[1];
            modifiers[0] = new h.a.b.e.a_2(0.7f, sprite.v(), 0.0f);
            sprite.U(new h.a.b.e.k(listener, modifiers));
        } else {
            System.out.println("detach2 : imgNum = " + imageNum);
            // showImage with exist set applies its changes and returns without advancing, so the
            // advance happens here.
            showImage(pos, path, x, y, layer, imageNum, mirror, scale, degree, clear, true, opacity);
            this.activity.postNextCommand(false);
        }
    }

    /**
     * Advances first, so the fade does not hold up the script.
     */
    public void fadeImage(final int imageNum, boolean fadeIn, float opacity) {
        h.a.b.i.a_2 sprite;
        this.activity.postNextCommand(false);
        if (!this.imageLayers.containsKey(Integer.valueOf(imageNum))) {
            return;
        }
        if (!this.sprites.containsKey(Integer.valueOf(imageNum))) {
            sprite = null;
        } else {
            sprite = this.sprites.get(Integer.valueOf(imageNum));
        }
        if (sprite == null) {
            return;
        }
        // Unlike showImage, opacity here is a 0 to 1 fraction, so 0.25 gives alpha 0.75.
        float alpha = 1.0f - opacity;
        float fromAlpha = sprite.v();
        if (fadeIn) {
            // A running fade is passed to h0 and the new fade starts from its p() value rather
            // than from the sprite's v().
            if (this.fadeModifiers.containsKey(Integer.valueOf(imageNum))) {
                fromAlpha = this.fadeModifiers.get(Integer.valueOf(imageNum)).p();
                sprite.h0(this.fadeModifiers.get(Integer.valueOf(imageNum)));
            }
            h.a.b.e.a_2 fadeModifier = new h.a.b.e.a_2(0.7f, fromAlpha, alpha, new h.a.b.e.e_2.a_2() {
                @Override
                public void b(IModifier modifier, Object item) {
                    ImageController.this.fadeModifiers.remove(Integer.valueOf(imageNum));
                }

                @Override
                public void f(IModifier modifier, Object item) {
                }
            });
            this.fadeModifiers.put(Integer.valueOf(imageNum), fadeModifier);
            sprite.U(fadeModifier);
        } else if (this.fadeModifiers.containsKey(Integer.valueOf(imageNum))) {
            // Without fadeIn, a running fade gets s(0.7, its o() value, alpha). With no fade
            // running, alpha is applied directly.
            this.fadeModifiers.get(Integer.valueOf(imageNum)).s(0.7f, this.fadeModifiers.get(Integer.valueOf(imageNum)).o(), alpha);
        } else {
            sprite.g(alpha);
        }
    }

    public void animateImage(final int imageNum, float x, float y, final float fz, float degree, final float time, final String pivot, final boolean enable) {
        System.out.println("animationImage : imageNum = " + imageNum);
        if (!this.imageLayers.containsKey(Integer.valueOf(imageNum))) {
            this.activity.postNextCommand(false);
            return;
        }
        // With enable set (simultaneous move), the script runs on during the animation; otherwise
        // it goes on when the animation ends.
        if (enable) {
            this.activity.postNextCommand(false);
        }
        h.a.b.i.a_2 sprite = !this.sprites.containsKey(Integer.valueOf(imageNum)) ? null : this.sprites.get(Integer.valueOf(imageNum));
        if (sprite == null) {
            this.activity.postNextCommand(false);
            return;
        }
        if (this.animations.containsKey(Integer.valueOf(imageNum))) {
            sprite.h0(this.animations.get(Integer.valueOf(imageNum)));
        }
        // The current angle from D() and the target are both folded into [0, 360). For example,
        // -90 becomes 270 and 450 becomes 90.
        if (sprite.D() >= 360.0f) {
            sprite.n(sprite.D() % 360.0f);
        } else if (sprite.D() < 0.0f) {
            sprite.n((sprite.D() % 360.0f) + 360.0f);
        }
        if (degree >= 360.0f) {
            degree %= 360.0f;
        } else if (degree < 0.0f) {
            degree = (degree % 360.0f) + 360.0f;
        }
        // Rotate the shorter way round
        float currentDegree = sprite.D();
        if (currentDegree >= 180.0f && degree < currentDegree - 180.0f && degree >= 0.0f) {
            degree += 360.0f;
        } else if (currentDegree <= 180.0f && degree > currentDegree + 180.0f && degree <= 360.0f) {
            degree -= 360.0f;
        }
        float rotationDelta = degree - currentDegree;
        // Same left-edge and flip conversion as showImage, but applied whatever the layer is.
        if (pivot.equals("2") || pivot.equals("1") || pivot.equals("0")) {
            x -= sprite.getWidth() / 2.0f;
            y = (y - sprite.getHeight()) * (-1.0f);
        }
        // All three run for time: a rotation by rotationDelta, a scale from the current C() and
        // E() to fz, and a move from J() and M() to x, y. A negative C() keeps its sign, so
        // mirrored sprites stay mirrored.
        h.a.b.e.k animation = new h.a.b.e.k(new h.a.b.e.e_2.a_2() {
            @Override
            public void b(IModifier modifier, Object item) {
                if (enable) {
                    return;
                }
                ImageController.this.activity.postNextCommand(false);
            }

            @Override
            public void f(IModifier modifier, Object item) {
            }
        }, new h.a.b.e.h_2(new h.a.b.e.i(time, rotationDelta), new h.a.b.e.j(time, sprite.C(), sprite.C() < 0.0f ? fz * (-1.0f) : fz, sprite.E(), fz, org.andengine.util.modifier.j.a_2.a()), new h.a.b.e.g_2(time, sprite.J(), sprite.M(), x, y, org.andengine.util.modifier.j.a_2.a())));
        sprite.U(animation);
        // Stored so that the next animateImage for this number can pass it to h0 before starting
        // its own animation.
        this.animations.put(Integer.valueOf(imageNum), animation);
    }
}
