/*
 * Drives one stage of the epilogue layer. When a fade-in starts it sets that stage's text, and
 * when the fade ends it posts a TextAnimationRunner after delay ms. Stage 0 shows the current
 * epilogue line, stage 1 the scenario credit plus an added screenplay credit view, stage 2 the
 * director credit and stage 3 the novel title.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import common.util.StringUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

class TextAnimationListener
implements Animation.AnimationListener
{
  final NovelEndingActivity activity;
  final long delay;
  final int stage;
  final TextView textView;
  final FrameLayout layout;
  final List list;

  TextAnimationListener(NovelEndingActivity activity, int stage, List list, TextView textView, FrameLayout layout, long delay)
  {
    super();
    this.activity = activity;
    this.stage = stage;
    this.list = list;
    this.textView = textView;
    this.layout = layout;
    this.delay = delay;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    new Handler().postDelayed(new TextAnimationRunner(this), this.delay);
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    int i;
    if ((i = this.stage) == 0)
    {
      // With an empty line list, stage 0 is skipped and stage 1 starts at once with a 1.5 s
      // lead-in and a 3.5 s hold, replacing the running animation on the layout.
      if (this.list.size() <= 0)
      {
        this.activity.showEpilogueText(this.list, this.layout, this.textView, 1, 1500L, 3500L);
        return;
      }
      // The line is read through the activity's epilogueIndex because TextAnimationRunner advances
      // that shared index between lines.
      this.textView.setText(((CharSequence)(this.list.get(this.activity.epilogueIndex))));
      return;
    }
    if (i == 1)
    {
      androidx.core.app.c_2.c0(this.textView, (int)(ResourceHolder.scaleFactor * 150.0f) + ResourceHolder.quality, (int)(ResourceHolder.scaleFactor * 150.0f));
      this.textView.setText(StringUtils.newBuilder("Scenario\n　").append(this.activity.authorName).toString());
      this.textView.setTextSize(0, this.activity.textSize);
      TextView creditView = new TextView(this.activity);
      creditView.setText(StringUtils.newBuilder("Screenplay and Script make\n　").append(this.activity.authorName).toString());
      creditView.setTextColor(-1);
      creditView.setTextSize(0, this.activity.textSize);
      androidx.core.app.c_2.f0(creditView, 0, 0, (int)(ResourceHolder.scaleFactor * 100.0f) + ResourceHolder.quality, (int)(ResourceHolder.scaleFactor * 150.0f), 85);
      this.layout.addView(creditView);
      return;
    }
    if (i == 2)
    {
      View view = this.textView;
      // Stage 2 moves the text to a 300-unit left margin plus ResourceHolder.quality, vertically
      // centred by gravity 16.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(800.0f * ResourceHolder.scaleFactor), -2);
      layoutParams.setMargins((int)(300.0f * ResourceHolder.scaleFactor) + ResourceHolder.quality, 0, 0, 0);
      layoutParams.gravity = 16;
      view.setLayoutParams(layoutParams);
      this.textView.setText(StringUtils.newBuilder("Director\n　").append(this.activity.authorName).toString());
      return;
    }
    if (i == 3)
    {
      // Stage 3 shows the title at the larger 32-unit size, passing gravity 17 (centre).
      androidx.core.app.c_2.f0(this.textView, 0, 0, 0, 0, 17);
      this.textView.setTextSize(0, ResourceHolder.scaleFactor * 32.0f);
      this.textView.setText(this.activity.title);
    }
  }
}
