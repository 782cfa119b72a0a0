/*
 * Runs the closing credits shown after a novel is played. onCreate loads the novel's scene
 * scripts, fits an epilogue font size, starts the ending music and fills the scrolling credits
 * text. After the first layout pass measures the credits, a black layer plays the epilogue lines
 * and credit stages through TextAnimationListener and TextAnimationRunner, which share
 * epilogueIndex, textSize, authorName and title with this activity. startEnding moves the credits
 * one pixel per timer tick so their full height passes in about scrollDelay milliseconds, then
 * fades out and finishes. queueRandomScenes and showScene rebuild random moments of played scenes
 * as half-size pictures, and the back key or a touch menu can skip to finishWithFade.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.BgmPlayer;
import app.audio.SoundPlayer;
import app.AppState;
import app.novel.db.DownloadStore;
import app.novel.db.NovelExporter;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class NovelEndingActivity extends GameActivity
{
    /**
     * Author name from the intent; it fills the second %s of the credits format and the scenario,
     * screenplay and director stages of the epilogue.
     */
    String authorName;
    private TimerTask autoScrollTask;
    /**
     * Measured pixel height of the credits layout, set once after the first layout pass;
     * startEnding divides scrollDelay by it to get the milliseconds between one-pixel scroll
     * steps.
     */
    int contentHeight;
    private LinearLayout contentLayout;
    /**
     * Position in the epilogue text list: TextAnimationListener reads it to pick the line to show,
     * and TextAnimationRunner adds one after each hold, so the value is shared across all stages.
     */
    int epilogueIndex = 0;
    private TimerTask fadeTask;
    private Timer fadeTimer = null;
    private Handler handler = new Handler();
    /**
     * Released in onPause and when startEnding's end timer fires; onCreate may replace it with a
     * fresh instance before the ending track is prepared.
     */
    private BgmPlayer player = new BgmPlayer();
    /**
     * 0 loads the novel from DownloadStore save data, 1 and 2 export it through NovelExporter; any
     * other value leaves the novel data unset.
     */
    private int playType;
    /**
     * Scene id strings from the intent; an id listed more than once adds its line count again and
     * so gains weight in queueRandomScenes.
     */
    List<String> playedScenes;
    /**
     * Scene ids picked by queueRandomScenes, kept in ascending order; showScene drops the head
     * while more than one id remains.
     */
    List<Integer> sceneQueue = new ArrayList<Integer>();
    /**
     * Scene id string to that scene's script lines; each line is a command and its arguments
     * joined by "::", with arguments split by commas.
     */
    Map<String, List<String>> sceneScripts;
    private TextView endingText;
    private ScrollView scrollView;
    /**
     * Total credits time in milliseconds: the span the auto-scroll is timed to cover and the delay
     * before the automatic fade-out; 30000 unless onCreate sets 40000.
     */
    int scrollDelay = 30000;
    private TimerTask scrollTask;
    private Timer scrollTimer = null;
    int scrollY = 0;
    private Timer sceneTimer = null;
    long startTime;
    String title;
    /**
     * Largest pixel size, floored at 10, at which 33 full-width characters fit the 800-unit text
     * width; computed once in onCreate and reused by every epilogue stage.
     */
    float textSize;

    /**
     * Covers the ending area with a full-size black layer (-16777216 is opaque black) holding one
     * white text view that is 800 units wide, has a left margin of 80 units plus
     * ResourceHolder.quality and is vertically centred (gravity 16), then starts epilogue stage 0
     * with a 1 s lead-in and a 7 s hold per line.
     */
    static void showEpilogue(NovelEndingActivity activity, List<String> textList)
    {
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        layout.setBackgroundColor(-16777216);
        ((FrameLayout) activity.findViewById(R.id.ending_inner_fl)).addView(layout);
        TextView textView = new TextView(activity);
        textView.setTextSize(0, ResourceHolder.scaleFactor * 24.0F);
        textView.setTextSize(0, activity.textSize);
        textView.setTextColor(-1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (800.0F * ResourceHolder.scaleFactor), -2);
        layoutParams.setMargins((int) (80.0F * ResourceHolder.scaleFactor) + ResourceHolder.quality, 0, 0, 0);
        layoutParams.gravity = 16;
        textView.setLayoutParams(layoutParams);
        layout.addView(textView);
        activity.showEpilogueText(textList, layout, textView, 0, 1000L, 7000L);
    }

    /**
     * Fades the epilogue layer out over 700 ms after a 1 s hold and gives the stage number to
     * EndingStageListener; TextAnimationRunner calls it with -1 while lines remain and with its
     * listener's stage once they are used up.
     */
    static void playTextAnimation(NovelEndingActivity activity, TextView textView, FrameLayout layout, List list, int stage)
    {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(700L);
        animation.setStartOffset(1000L);
        animation.setAnimationListener(
                new EndingStageListener(activity, stage, list, layout, textView));
        layout.startAnimation(animation);
    }

    /**
     * Fades the layer up to 60% opacity over 3 s; fillEnabled and fillAfter keep that opacity
     * after the animation ends, and EndingFadeListener receives the animation's events.
     */
    static void fadeInOverlay(NovelEndingActivity activity, FrameLayout layout)
    {
        Thread.currentThread().getName();
        AlphaAnimation animation = new AlphaAnimation(0.0F, 0.6F);
        animation.setDuration(3000L);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        layout.startAnimation(animation);
        animation.setAnimationListener(new EndingFadeListener(activity, layout));
    }

    /**
     * Rebuilds a scene up to a randomly chosen message line as a half-size picture
     * and places it at a random position.
     */
    final void showScene(int sceneId) {
        Thread.currentThread().getName();
        FrameLayout rootLayout = new FrameLayout(this);
        try {
            FrameLayout bgLayout = new FrameLayout(this);
            bgLayout.setTag("bg");
            FrameLayout charLayout = new FrameLayout(this);
            charLayout.setTag("char");
            // Consumes the head of the queue on each call but always keeps the last id, so this
            // method never empties the queue.
            if (this.sceneQueue.size() > 1) {
                this.sceneQueue.remove(0);
            }
            // Half of the 960 × 640 base stage, scaled: scaleFactor 1.5 gives 720 × 480 px for the
            // root and both layers.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((ResourceHolder.scaleFactor * 960.0f) / 2.0f), (int) ((ResourceHolder.scaleFactor * 640.0f) / 2.0f));
            rootLayout.setLayoutParams(layoutParams);
            bgLayout.setLayoutParams(layoutParams);
            charLayout.setLayoutParams(layoutParams);
            // The layer tagged "bg" is added first so it draws beneath the "char" layer; the tags
            // let later script lines find each layer and remove or look up images in it.
            rootLayout.addView(bgLayout);
            rootLayout.addView(charLayout);
            // message number (counted after the first image) -> script line index
            Map<Integer, Integer> imageIndex = new HashMap<>();
            int messageCount = 0;
            boolean imageShown = false;
            // First pass counts message lines ("m" or "auto_m") that come after the first "i"
            // line, numbering them from 1; messages before any image are ignored, so a scene
            // without an image counts none.
            for (int i = 0; i < this.sceneScripts.get(String.valueOf(sceneId)).size(); i++) {
                String[] script = this.sceneScripts.get(String.valueOf(sceneId)).get(i).split("::");
                if (script[0].equals("m") || script[0].equals("auto_m")) {
                    if (imageShown) {
                        messageCount++;
                        imageIndex.put(messageCount, i);
                    }
                } else if (script[0].equals("i")) {
                    imageShown = true;
                }
            }
            // posX starts at a random base value and carries over from line to line, so an image
            // whose layout code is not 0, 1 or 2 reuses the last position set.
            Random random = new Random();
            int randomX = random.nextInt(481);
            random.nextInt(321);
            int posX = (int) ((randomX + ResourceHolder.quality) * ResourceHolder.scaleFactor);
            // Returning here also skips the random placement and the post after the catch, so a
            // scene with no counted messages adds nothing to the screen.
            if (messageCount == 0) {
                return;
            }
            // picked is 0 to messageCount − 1, and 0 maps to message 1, so with three messages the
            // stop point is message 1, 1 or 2; the replay below covers only the lines before that
            // message's script index.
            int picked = random.nextInt(messageCount);
            int lastLine = imageIndex.get(picked == 0 ? 1 : picked);
            Map<String, String> map = new HashMap<>();
            Set<Integer> bgImages = new HashSet<>();
            // Second pass replays image commands in script order up to lastLine; a line without a
            // "::" argument part is skipped.
            for (int line = 0; line < lastLine; line++) {
                String[] script = this.sceneScripts.get(String.valueOf(sceneId)).get(line).split("::");
                if (script.length < 2) {
                    continue;
                }
                String command = script[0];
                String args = script[1];
                float rotation = 0.0f;
                float rate = 1.0f;
                if (!command.equals("i") && !command.equals("ci")) {
                    if (command.equals("anim_img")) {
                        int imgId;
                        int posY;
                        String fileName;
                        // Extended form "img_N,file,...***rotationzzratezzxzzy" carries explicit
                        // rotation, scale and position; x and y are doubled and then scaled, so x
                        // 100 at scale 1 gives 200 px.
                        if (args.contains("***")) {
                            String[] parts = args.split("\\*\\*\\*");
                            String[] imgArgs = parts[0].split(",");
                            imgId = Integer.parseInt(imgArgs[0].replace("img_", ""));
                            fileName = imgArgs[1];
                            String[] transform = parts[1].split("zz");
                            rotation = Float.parseFloat(transform[0]);
                            rate = Float.parseFloat(transform[1]);
                            float x = Float.parseFloat(transform[2]);
                            float y = Float.parseFloat(transform[3]);
                            posX = (int) (x * 2.0f * ResourceHolder.scaleFactor);
                            posY = (int) (y * 2.0f * ResourceHolder.scaleFactor);
                        } else {
                            String[] imgArgs = args.split(",");
                            imgId = Integer.parseInt(imgArgs[0].replace("img_", ""));
                            fileName = imgArgs[1];
                            // Layout code 0, 1 or 2 centres the bitmap horizontally at 260, 480 or
                            // 700 base units: a 200-wide bitmap at scale 1 goes to x 160, 380 or
                            // 600.
                            if (imgArgs[2].equals("0")) {
                                posX = leftOffset(BitmapUtils.getBitmapWidth(this, fileName));
                            } else if (imgArgs[2].equals("1")) {
                                posX = (int) ((480 - (BitmapUtils.getBitmapWidth(this, fileName) / 2)) * ResourceHolder.scaleFactor);
                            } else if (imgArgs[2].equals("2")) {
                                posX = rightOffset(BitmapUtils.getBitmapWidth(this, fileName));
                            }
                            int height = BitmapUtils.getBitmapHeight(this, fileName);
                            // posY is ResourceHolder.viewWidth minus the scaled bitmap height;
                            // with viewWidth 640 and a 300-high bitmap at scale 1 that gives 340.
                            posY = (int) (ResourceHolder.viewWidth - height * ResourceHolder.scaleFactor);
                            rate = 1.0f;
                        }
                        // anim_img updates an image already in rootLayout (reset 2); because that
                        // view is found in the tree, the tag check below does not add it a second
                        // time.
                        ImageView sceneImage = createSceneImage(imgId, posX, posY, fileName, rate, rotation, 2, rootLayout);
                        if (sceneImage != null && rootLayout.findViewWithTag(sceneImage.getTag()) == null) {
                            charLayout.addView(sceneImage);
                        }
                    } else if (command.equals("ei")) {
                        // ei removes an image by id from the layer it was placed in, using
                        // bgImages to decide between the background and character layers.
                        int imgId = Integer.parseInt(args.split(",")[0].replace("img_", ""));
                        if (bgImages.contains(imgId)) {
                            ImageView bgImage = (ImageView) rootLayout.findViewWithTag("bg").findViewWithTag(imgId);
                            if (bgImage != null) {
                                ((FrameLayout) rootLayout.findViewWithTag("bg")).removeView(bgImage);
                            }
                        } else {
                            ImageView charImage = (ImageView) rootLayout.findViewWithTag("char").findViewWithTag(imgId);
                            if (charImage != null) {
                                ((FrameLayout) rootLayout.findViewWithTag("char")).removeView(charImage);
                            }
                        }
                    } else if (command.equals("trans_img")) {
                        String[] transImgArgs = args.split(",");
                        int imgId = Integer.parseInt(transImgArgs[0].replace("img_", ""));
                        // The third argument is a transparency percentage: 30 gives alpha (100 −
                        // 30) / 100 = 0.7.
                        float transparent = (100.0f - Float.parseFloat(transImgArgs[2])) / 100.0f;
                        ImageView transImage = (ImageView) rootLayout.findViewWithTag(imgId);
                        if (transImage != null) {
                            transImage.setAlpha(transparent);
                        }
                    }
                } else {
                    // i builds a new view (reset 0); ci looks up the existing view with the same
                    // id and gives it the new bitmap, position and scale (reset 1).
                    int reset = command.equals("ci") ? 1 : 0;
                    int imgId;
                    int posY;
                    String fileName;
                    boolean isBg;
                    if (args.contains("***")) {
                        String[] parts = args.split("\\*\\*\\*");
                        String[] imgArgs = parts[0].split(",");
                        String[] transform = parts[1].split("zz");
                        imgId = Integer.parseInt(imgArgs[0].replace("img_", ""));
                        fileName = imgArgs[1];
                        rotation = Float.parseFloat(transform[0]);
                        rate = Float.parseFloat(transform[1]);
                        float x = Float.parseFloat(transform[2]);
                        float y = Float.parseFloat(transform[3]);
                        posX = (int) (x * 2.0f * ResourceHolder.scaleFactor);
                        posY = (int) (y * 2.0f * ResourceHolder.scaleFactor);
                        if (command.equals("i")) {
                            // For i, the fifth argument "1" marks a background image and records
                            // its id; a sixth argument "1" mirrors it, while for ci the fifth
                            // argument is the mirror flag and the layer comes from bgImages.
                            if (imgArgs[4].equals("1")) {
                                bgImages.add(imgId);
                                isBg = true;
                            } else {
                                isBg = false;
                            }
                            if (imgArgs.length >= 6 && imgArgs[5].equals("1")) {
                                // A negative rate makes createSceneImage mirror the image
                                // horizontally while keeping its size.
                                rate *= -1.0f;
                            }
                        } else if (!command.equals("ci")) {
                            isBg = false;
                        } else {
                            isBg = bgImages.contains(imgId);
                            if (imgArgs.length >= 5 && imgArgs[4].equals("1")) {
                                rate *= -1.0f;
                            }
                        }
                    } else {
                        String[] imgArgs = args.split(",");
                        imgId = Integer.parseInt(imgArgs[0].replace("img_", ""));
                        fileName = imgArgs[1];
                        if (imgArgs[2].equals("0")) {
                            posX = leftOffset(BitmapUtils.getBitmapWidth(this, fileName));
                        } else if (imgArgs[2].equals("1")) {
                            posX = (int) ((480 - (BitmapUtils.getBitmapWidth(this, fileName) / 2)) * ResourceHolder.scaleFactor);
                        } else if (imgArgs[2].equals("2")) {
                            posX = rightOffset(BitmapUtils.getBitmapWidth(this, fileName));
                        }
                        isBg = false;
                        if (command.equals("i")) {
                            if (imgArgs[4].equals("1")) {
                                bgImages.add(imgId);
                                isBg = true;
                            } else {
                                isBg = false;
                            }
                            if (imgArgs.length >= 6 && imgArgs[5].equals("1")) {
                                // Without the extended form the scale is always 1, so mirroring
                                // sets it to exactly −1.
                                rate = -1.0f;
                            }
                        } else if (command.equals("ci")) {
                            if (bgImages.contains(imgId)) {
                                isBg = true;
                            }
                            if (imgArgs.length >= 5 && imgArgs[4].equals("1")) {
                                rate = -1.0f;
                            }
                        }
                        int height = BitmapUtils.getBitmapHeight(this, fileName);
                        posY = (int) (ResourceHolder.viewWidth - height * ResourceHolder.scaleFactor);
                        rotation = 0.0f;
                    }
                    // The tag checks add a view only when its id is not yet in that layer, so a
                    // repeated i keeps the first view with that id and a ci view, already in
                    // place, is not added again.
                    ImageView sceneImage = createSceneImage(imgId, posX, posY, fileName, rate, rotation, reset, rootLayout);
                    if (sceneImage != null) {
                        if (isBg) {
                            if (rootLayout.findViewWithTag("bg").findViewWithTag(sceneImage.getTag()) == null) {
                                bgLayout.addView(sceneImage);
                            }
                        } else if (rootLayout.findViewWithTag("char").findViewWithTag(sceneImage.getTag()) == null) {
                            charLayout.addView(sceneImage);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // a broken script line ends the replay; what was built so far is still shown
        }
        // Random offset for the finished picture: x is 0 to 480 units plus ResourceHolder.quality
        // and y is 0 to 320 units, both scaled, passed to c_2.e0 together with the half-stage
        // size.
        Random random = new Random();
        int randomX = random.nextInt(481);
        int randomY = random.nextInt(321);
        float x = randomX + ResourceHolder.quality;
        float scale = ResourceHolder.scaleFactor;
        androidx.core.app.c_2.e0(rootLayout, (int) ((960.0f * scale) / 2.0f), (int) ((640.0f * scale) / 2.0f), (int) (x * scale), (int) (randomY * scale), 0, 0);
        // The picture is handed to AddEndingViewRunnable through the activity's handler instead of
        // being added to a view here.
        this.handler.post(new AddEndingViewRunnable(this, rootLayout));
    }

    /**
     * Fades the epilogue layer in over 700 ms after startOffset; TextAnimationListener sets the
     * stage's text when the fade starts and schedules the next step delay ms after it ends.
     */
    final void showEpilogueText(List<String> textList, FrameLayout layout, TextView textView, int stage, long startOffset, long delay)
    {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(700L);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(
                new TextAnimationListener(this, stage, textList, textView, layout, delay));
        layout.startAnimation(animation);
    }

    /**
     * Skip path used by the back-key dialog and the touch menu: fades out the ending area with
     * fadeout_slow, then releases the shared music controller and finishes after waiting one
     * second.
     */
    public void finishWithFade()
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_slow);
        ((FrameLayout) findViewById(R.id.ending_inner_fl)).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation endedAnimation)
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GameActivity.sessionHolder.mediaController.release();
                        System.out.println("stop");
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException e)
                        {
                        }
                        System.out.println("finish");
                        NovelEndingActivity.this.finish();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {}

            @Override
            public void onAnimationStart(Animation startedAnimation) {}
        });
    }

    /**
     * One scene is picked per full 11 s of totalMs: 40000 ms gives 3 picks and 10000 ms gives
     * none.
     */
    public void queueRandomScenes(int totalMs, List<String> playedScenes, Map<String, List<String>> sceneScripts) {
        List<Integer> sceneIds = new ArrayList<>();
        int i = totalMs / 11000;
        HashMap<Integer, Integer> sceneIdsPercent = new HashMap<>();
        JSONObject localJSONObject = new JSONObject();
        int sumScenes = 0;
        // Weights each scene id by its script line count, summed over repeats: ["1", "2", "2"]
        // with 10 and 30 lines gives 1 → 10, 2 → 60 and sumScenes 70.
        for (String s : playedScenes) {
            List<String> lines = sceneScripts.get(s);
            int lineSize = lines.size();
            int sceneId = Integer.parseInt(s);
            sumScenes += lineSize;
            if (sceneIdsPercent.containsKey(Integer.valueOf(sceneId))) {
                int totalLines = sceneIdsPercent.get(Integer.valueOf(sceneId));
                sceneIdsPercent.put(Integer.valueOf(sceneId), Integer.valueOf(totalLines + lineSize));
            } else {
                sceneIdsPercent.put(Integer.valueOf(sceneId), Integer.valueOf(lineSize));
            }
        }
        String.valueOf(i);
        for (int j = 0; j < i; j++) {
            // pick a scene weighted by its number of script lines
            int r = new Random().nextInt(sumScenes);
            int picked = -1;
            // Subtracts weights until r drops below zero; with ids taken in the order 1 then 2 and
            // r = 25, the walk leaves r at 15 after id 1 and stops on id 2 at −45, so each id's
            // chance is its weight divided by sumScenes whatever the map order.
            for (Integer id : sceneIdsPercent.keySet()) {
                r -= sceneIdsPercent.get(id);
                if (r < 0) {
                    picked = id;
                    break;
                }
            }
            this.sceneQueue.add(Integer.valueOf(picked));
        }
        // Sorting puts repeated picks next to each other in ascending id order, and the first
        // entry is shown at once.
        Collections.sort(this.sceneQueue);
        this.sceneQueue.toString();
        showScene(this.sceneQueue.get(0).intValue());
    }

    public void measureContentHeight() {
        this.contentHeight = this.contentLayout.getMeasuredHeight();
    }

    /**
     * Steps one pixel from the view's current scroll position rather than from the stored scrollY,
     * so each timer tick moves the credits by exactly one pixel.
     */
    public void autoScrollStep() {
        this.scrollY = (int) (((double) this.scrollView.getScrollY()) + 1.0d);
        this.scrollView.scrollTo(0, this.scrollY);
    }

    /**
     * (240 − w / 2 + 20) × scale, which centres a bitmap of base width w at x 260; with w 200 and
     * scale 1 the result is 160.
     */
    public int leftOffset(int pos) {
        return (int) (((480.0f * ResourceHolder.scaleFactor) / 2.0f) - ((((float) pos) * ResourceHolder.scaleFactor) / 2.0f) + (20.0f * ResourceHolder.scaleFactor));
    }

    /**
     * Same as leftOffset with 460 in place of 20, which centres the bitmap at x 700; with w 200
     * and scale 1 the result is 600.
     */
    public int rightOffset(int pos) {
        return (int) (((480.0f * ResourceHolder.scaleFactor) / 2.0f) - ((((float) pos) * ResourceHolder.scaleFactor) / 2.0f) + (460.0f * ResourceHolder.scaleFactor));
    }

    /**
     * reset 0 creates a view tagged with imgId, while reset 1 and 2 look that id up under
     * parentView; the method returns null when reset 1 finds nothing or reset has any other value,
     * and callers then add nothing.
     */
    public ImageView createSceneImage(int imgId, int r_x, int r_y, String fileName, float rate, float rotation, int reset, FrameLayout parentView) {
        ImageView imageView = null;
        if (reset == 0) {
            imageView = new ImageView(this);
            imageView.setTag(Integer.valueOf(imgId));
        } else if (reset == 1) {
            imageView = (ImageView) parentView.findViewWithTag(imgId);
        } else if (reset == 2) {
            imageView = (ImageView) parentView.findViewWithTag(imgId);
            // For reset 2 an image that is already mirrored stays mirrored: a new rate of 1.5
            // becomes −1.5.
            if (imageView.getScaleX() < 0.0f) {
                rate *= -1.0f;
            }
        }
        if (imageView == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.loadBitmap(this, fileName);
        imageView.setImageBitmap(bitmap);
        androidx.core.app.c_2.d0(imageView, bitmap.getWidth() / 2, bitmap.getHeight() / 2, r_x / 2, r_y / 2);
        imageView.setRotation(rotation);
        // A negative rate flips only the horizontal axis: rate −1.2 gives scaleX −1.2 and scaleY
        // 1.2.
        if (rate < 0.0f) {
            imageView.setScaleX(rate);
            imageView.setScaleY(-1.0f * rate);
        } else {
            imageView.setScaleX(rate);
            imageView.setScaleY(rate);
        }
        return imageView;
    }

    /**
     * Starts the credits crawl and schedules the end: one scroll step every scrollDelay /
     * contentHeight ms (40000 / 2000 = 20 ms, rounded down to whole ms), and after scrollDelay ms
     * the music stops, the screen fades out and the activity finishes one second later.
     */
    public void startEnding() {
        this.startTime = System.currentTimeMillis();
        // Only the first call creates the scroll timer, so repeated calls do not stack scroll
        // timers, although each call still schedules its own end.
        if (this.scrollTimer == null) {
            this.scrollTimer = new Timer();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    NovelEndingActivity.this.autoScrollStep();
                }
            };
            if (this.autoScrollTask != null) {
                this.autoScrollTask.cancel();
                this.autoScrollTask = null;
            }
            this.autoScrollTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so each step is moved onto the UI
                    // thread, the only thread allowed to change views.
                    NovelEndingActivity.this.runOnUiThread(runnable);
                }
            };
            this.scrollTimer.schedule(this.autoScrollTask, (long) (this.scrollDelay / this.contentHeight), (long) (this.scrollDelay / this.contentHeight));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Turns off looping on the shared player and releases it, then releases the local
                // player, so no track keeps playing during the fade-out.
                if (GameActivity.sessionHolder.mediaController.getPlayer() != null) {
                    GameActivity.sessionHolder.mediaController.getPlayer().setLooping(false);
                }
                if (GameActivity.sessionHolder.mediaController.getPlayer() != null) {
                    GameActivity.sessionHolder.mediaController.release();
                }
                if (NovelEndingActivity.this.player.getPlayer() != null) {
                    NovelEndingActivity.this.player.release();
                }
                Animation loadAnimation = AnimationUtils.loadAnimation(NovelEndingActivity.this, R.anim.fadeout_slow);
                loadAnimation.setFillEnabled(true);
                loadAnimation.setFillAfter(true);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NovelEndingActivity.this.finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation repeatedAnimation) {
                    }

                    @Override
                    public void onAnimationStart(Animation startedAnimation) {
                    }
                });
                ((FrameLayout) NovelEndingActivity.this.findViewById(R.id.ending_inner_fl)).startAnimation(loadAnimation);
            }
        }, (long) this.scrollDelay);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_novel_ending);
        initScreenMetrics();
        // Fits the epilogue font: starting from a new TextView's default size, the size drops 1 px
        // at a time until 33 full-width characters measure no wider than the 800-unit width,
        // stopping at 10; if each character measured as wide as the size, 800 px would settle at
        // 24 (33 × 24 = 792).
        int width = (int) (ResourceHolder.scaleFactor * 800.0F);
        Paint paint = new Paint();
        TextView measureView = new TextView(this);
        androidx.core.app.c_2.d0(measureView, width, -2, 0, 0);
        String txt = "";
        int i = 0;
        while (i < 33)
        {
            txt = StringUtils.concat(txt, "あ");
            i++;
        }
        measureView.setText(txt);
        float size = measureView.getTextSize();
        paint.setTextSize(size);
        // shrink the font until 33 characters fit into the text width
        while (width < paint.measureText(measureView.getText().toString()))
        {
            if (10.0F >= size)
            {
                size = 10.0F;
                break;
            }
            size -= 1.0F;
            paint.setTextSize(size);
        }
        this.textSize = size;
        View endingLayout = findViewById(R.id.ending_ll);
        // Left padding is 240 units plus ResourceHolder.quality and right padding is
        // ResourceHolder.quality alone, both scaled; top and bottom stay 0.
        float left = ResourceHolder.quality + 240;
        float scale = ResourceHolder.scaleFactor;
        float right = ResourceHolder.quality + 0;
        endingLayout.setPadding((int) (left * scale), (int) (scale * 0.0F), (int) (right * scale), (int) (scale * 0.0F));
        this.playType = getIntent().getIntExtra("playType", 0);
        String endingSound = getIntent().getStringExtra("endingSound");
        this.authorName = getIntent().getStringExtra("authorName");
        final List<String> epilogueTextList = getIntent().getStringArrayListExtra("epilogueTextList");
        getIntent().getStringExtra("allBgImage");
        // allBgImage is a JSON array of strings; a parse error keeps the entries read before it.
        String imageStr = getIntent().getStringExtra("allBgImage");
        ArrayList<String> allBgImageList = new ArrayList<String>();
        try {
            JSONArray allBgImage = new JSONArray(imageStr);
            for (i = 0; i < allBgImage.length(); i++) {
                allBgImageList.add((String) allBgImage.get(i));
            }
        } catch (JSONException e) {
        }
        this.title = getIntent().getStringExtra("title");
        String specialThanks = getIntent().getStringExtra("specialThanks");
        this.playedScenes = getIntent().getStringArrayListExtra("playedSceneList");
        this.playedScenes.toString();
        String novelStr = getIntent().getStringExtra("novelId");
        JSONObject novelData = null;
        NovelExporter exporter = null;
        try {
            // For 0, the save record's "novelData" string holds the novel under "novel_data"; for
            // 1 and 2, novelId must parse as a number for NovelExporter, and errors from either
            // path are caught and leave novelData unset.
            if (this.playType != 0) {
                if ((this.playType == 1) || (this.playType == 2)) {
                    exporter = new NovelExporter(this);
                    Map exportData = exporter.exportNovel(Integer.valueOf(novelStr));
                    novelData = new JSONObject(exportData);
                }
            } else {
                Map<String, String> saveData = new DownloadStore(this).getSaveData(novelStr);
                String novelJson = saveData.get("novelData");
                novelData = new JSONObject(novelJson).getJSONObject("novel_data");
            }
        } catch (NumberFormatException | JSONException e) {
        }
        JSONArray scenes = null;
        try {
            scenes = novelData.getJSONArray("scenes");
        } catch (JSONException e) {
        }
        // Each scene's "script" is itself a JSON array string and is parsed a second time; a later
        // scene with the same scene_id replaces the earlier list, and a JSON error skips the rest
        // of that scene.
        this.sceneScripts = new HashMap<String, List<String>>();
        for (i = 0; i < scenes.length(); i++) {
            try {
                String sceneJson = scenes.get(i).toString();
                JSONObject sceneObject = new JSONObject(sceneJson);
                String sceneId = sceneObject.getString("scene_id");
                JSONArray script = new JSONArray(sceneObject.getString("script").toString());
                this.sceneScripts.put(sceneId, new ArrayList<String>());
                for (int j = 0; j < script.length(); j++)
                    this.sceneScripts.get(sceneId).add(script.getString(j));
            } catch (JSONException e) {
            }
        }
        // "-1.mp3" means no ending track and keeps scrollDelay at 30000; any other name leaves it
        // at 40000 after this block, and only names other than "0.mp3" start looping playback
        // through the shared controller.
        if (!endingSound.equals("-1.mp3"))
        {
            this.player = new BgmPlayer();
            if (!endingSound.equals("0.mp3"))
            {
                GameActivity.sessionHolder.mediaController.playLoop(endingSound);
                SoundPlayer soundPlayer = this.player;
                // this.player only gets a prepared MediaPlayer so its duration can be read; the
                // looping playback goes through GameActivity.sessionHolder.mediaController.
                MediaPlayer mediaPlayer = soundPlayer.player;
                if (mediaPlayer == null)
                {
                    soundPlayer.player = new MediaPlayer();
                }
                else
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    soundPlayer.player = new MediaPlayer();
                }
                try
                {
                    // If the file is not under AppState.title, the shared AppState.title itself is
                    // switched to the fixed files directory, which also affects later readers of
                    // AppState.title.
                    String soundPath = AppState.title + endingSound;
                    if (!new File(soundPath).exists())
                    {
                        AppState.title = "/data/data/jp.co.draredex.novelchan/files/";
                    }
                    soundPlayer.setSource(AppState.title + endingSound);
                    soundPlayer.player.prepare();
                }
                catch (Exception e)
                {
                }
                this.scrollDelay = soundPlayer.player.getDuration();
            }
            this.scrollDelay = 40000;
        }
        Object staffRoll = null;
        try {
            // staff_roll is a Java-serialized String in the app's private files; a missing or
            // unreadable file leaves staffRoll null, which selects the built-in template.
            FileInputStream fileStream = openFileInput("staff_roll");
            ObjectInputStream objectStream = new ObjectInputStream(fileStream);
            staffRoll = objectStream.readObject();
            objectStream.close();
            fileStream.close();
        } catch (IOException | ClassNotFoundException e) {
        }
        String staffRollText = (String) staffRoll;
        // A stored staff roll replaces the built-in template; whichever is chosen is used as a
        // format string, with its two %s receiving specialThanks and then authorName.
        String credits = String.format((staffRollText == null) || staffRollText.isEmpty()
                ? "「Script Syoujyo Novel chan」\nProgram\n　Programmer A\n　Programmer B\n　Programmer C\n　Programmer D\n\nArt\nCharacter Design\n　Artist A\n　Artist B\n　ジュエルセイバーFREE\n　びたちー素材館\n　SUGAR STAR(管理人：Artist C)\n　Artist D\n　Artist E\n　Artist F\n　Artist G\n　Artist H\n　ぴぽや\n　Artist I\nBackground Design\n　きまぐれアフター\n　あやえも研究所\n　ぐったりにゃんこ\n　Studio-74\n　ハローハロー（Artist J）\n　空彩コレクション（Artist K）\n　株式会社ウエストサイド\nEffective Design\n　Designer A\n　Designer B\n　Designer C\nInterface Design\n　Designer D\n　Designer C\n\nMusic Written and Composed\n　Composer A\n　Composer B\n　Composer C\n　Composer D\n　Composer E\n　Composer F\n　Composer G\n　DOVA-SYNDROME\n　FreeSound 3KTrack\n　Composer H\n　Studio GreenField\n　Composer I\n　Composer J\n　G-Sound(Composer K)\n　Composer L\n　Composer M\n　Composer N\n　Composer O\n　Composer P\n　魔王魂\n　煉獄庭園\n　Composer Q\n　魔界Symphony\n　Composer R\n　Composer S\n　Composer T\n　Composer U\n　Composer V\n　Composer W\n　Composer X\n　Composer Y\n　Composer Z\n　Composer AA\n　Composer AB\n　Composer AC\nSound Effects\n　魔王魂\n　Sound Designer A\n\nSpecial Thanks\n　Supporter A\n　Supporter B\n　Supporter C\n%s\n\n\n\n\n\n\n\nPresented by %s\n　　　and Example Soft Co., Ltd."
                : staffRollText, specialThanks, this.authorName);
        ((TextView)findViewById(R.id.ending_tv)).setText(credits);
        ((TextView)findViewById(R.id.ending_tv)).setTextSize(0, ResourceHolder.scaleFactor * 32.0F);
        ((ScrollView)findViewById(R.id.ScrollView)).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                return true;
            }
        });
        ((ScrollView)findViewById(R.id.ScrollView)).setVerticalScrollBarEnabled(false);
        ((ScrollView)findViewById(R.id.ScrollView)).setOnTouchListener(new View.OnTouchListener()
        {
            // Returning true for every event keeps the credits from being dragged, so the timer
            // started in startEnding is the only thing that scrolls them.
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // ACTION_POINTER_UP opens the skip menu
                if (event.getActionMasked() == 6)
                {
                    String[] items = { "スキップ" };
                    new AlertDialog.Builder(NovelEndingActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("メニュー").setNegativeButton("閉じる", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                            .setItems(items, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    NovelEndingActivity.this.finishWithFade();
                                }
                            }).create().show();
                }
                return true;
            }
        });
        this.scrollView = ((ScrollView)findViewById(R.id.ScrollView));
        this.contentLayout = ((LinearLayout)findViewById(R.id.ending_ll));
        this.endingText = ((TextView)findViewById(R.id.ending_tv));
        androidx.core.app.c_2.j0(findViewById(R.id.ending_tv), -1, -2, (int)(0.0F * ResourceHolder.scaleFactor), (int)(640.0F * ResourceHolder.scaleFactor), (int)(0.0F * ResourceHolder.scaleFactor), (int)(300.0F * ResourceHolder.scaleFactor));
        // Waits for the first layout pass so getMeasuredHeight returns the real credits height;
        // the listener removes itself first, so the measurement and the epilogue start happen only
        // once.
        this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                NovelEndingActivity.this.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                NovelEndingActivity.this.measureContentHeight();
                NovelEndingActivity.showEpilogue(NovelEndingActivity.this, epilogueTextList);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Cancels the tasks and timers before the views go away, so the scroll timer stops posting
        // steps to a destroyed activity.
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
        }
        if (this.autoScrollTask != null) {
            this.autoScrollTask.cancel();
        }
        if (this.fadeTask != null) {
            this.fadeTask.cancel();
        }
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
        }
        if (this.sceneTimer != null) {
            this.sceneTimer.cancel();
        }
        this.scrollTask = null;
        this.autoScrollTask = null;
        this.fadeTask = null;
        this.scrollTimer = null;
        this.fadeTimer = null;
        this.sceneTimer = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key (4) is handled: it asks for confirmation, and OK takes the same
        // fade-out path as the touch menu; other keys return false without default handling.
        if (keyCode != 4) {
            return false;
        }
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("エンドロールをスキップしますか？").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NovelEndingActivity.this.finishWithFade();
            }
        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen ends the credits: the local player is released and the activity
        // finishes instead of resuming later.
        this.player.release();
        finish();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
}
