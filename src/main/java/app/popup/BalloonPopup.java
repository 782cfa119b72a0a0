/*
 * Base class for popups that place a speech balloon, a message and a randomly chosen character
 * image inside a view supplied by a subclass. Constructing one clears the activity's
 * keyBackEnabled flag, and dismiss sets it again after removing the view from the activity's root
 * layout. Subclasses must assign view before calling showMessage, because every lookup there goes
 * through it. close plays the closing animations and posts dismiss when the fade-out ends. After
 * dismiss the activity and handler fields are null, so the instance cannot be shown or closed
 * again.
 */
package app.popup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import androidx.core.app.c_2;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BalloonPopup {

	NovelHomeActivity activity;
	Bitmap bitmap;
	public View view;
	Handler handler;

	public BalloonPopup(NovelHomeActivity homeActivity)
	{
		activity = homeActivity;
		activity.keyBackEnabled = false;
		handler = new Handler();
	}

	public void showMessage(String message){
		int boxwidth = BitmapUtils.getBitmapWidth(activity.getApplicationContext(),"Common/Balloon.png");
		int boxheight = BitmapUtils.getBitmapHeight(activity.getApplicationContext(), "Common/Balloon.png");
		int novelchanwidth = BitmapUtils.getBitmapWidth(activity.getApplicationContext(),"Images/c/p_1.png");
		int novelchanheight = BitmapUtils.getBitmapHeight(activity.getApplicationContext(),"Images/c/p_1.png");
		// バルーン(背景)位置、サイズ
		int margintop = 20,marginleft = 110;
		// Offsets are given in base units, multiplied by scaleFactor and truncated to int: at 1.5,
		// margintop 20 becomes 30 and marginleft 110 becomes 165.
		c_2.d0(view.findViewById(R.id.balloon_iv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,(int)(margintop*ResourceHolder.scaleFactor),(int)(marginleft*ResourceHolder.scaleFactor));
		bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Common/Balloon.png");
		((ImageView)view.findViewById(R.id.balloon_iv)).setImageBitmap(bitmap);
		// テキスト位置、サイズ	
		TextView messageWindow = (TextView)view.findViewById(R.id.message_tv);
		int margintextleft = 50,margintextbottom = 120;		
		// The last argument subtracts the scaled balloon height plus 100 from viewWidth: viewWidth
		// 960, boxheight 300 and scaleFactor 1.5 give 960 - 600 = 360.
		c_2.e0(view.findViewById(R.id.message_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,(int)(margintextleft*ResourceHolder.scaleFactor),(int)(margintextbottom*ResourceHolder.scaleFactor),(int)(200*ResourceHolder.scaleFactor),(int)(ResourceHolder.viewWidth-(boxheight+100)*ResourceHolder.scaleFactor));						
		messageWindow.setText(message);
		messageWindow.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*ResourceHolder.scaleFactor);
		// ノベルちゃん位置
		int marginright = 10;
		// The character's offset is 640 minus its measured width and the margin of 10, then
		// scaled: a 200-wide p_1 at scaleFactor 1.5 gives (640 - 210) * 1.5 = 645.
		c_2.d0(view.findViewById(R.id.novelchan1_iv), ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,(int)((640-novelchanwidth-marginright)*ResourceHolder.scaleFactor),(int)(70*ResourceHolder.scaleFactor));
		// nextInt(6) yields 0 to 5, so one of p_2 through p_7 is shown; p_1 is only measured.
		int imagepoint = new Random().nextInt(6);
		if(imagepoint == 0)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_2.png");
		else if(imagepoint == 1)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_3.png");
		else if(imagepoint == 2)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_4.png");
		else if(imagepoint == 3)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_5.png");
		else if(imagepoint == 4)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_6.png");
		else if(imagepoint == 5)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_7.png");
		else if(imagepoint == 6)
			bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"Images/c/p_8.png");
		((ImageView)view.findViewById(R.id.novelchan1_iv)).setImageBitmap(bitmap);
	}

	public void dismiss()
	{
		if(view != null) {
			((ViewGroup)activity.findViewById(R.id.root)).removeView(view);
			// Clearing view after removal makes a repeated call skip the removal and release.
			BitmapUtils.releaseView(view);
			view = null;
		}
		activity.keyBackEnabled = true;
		activity = null;
		handler = null;
	}

	public void close()
	{
		((ViewGroup)view.findViewById(R.id.what_frame)).startAnimation(
				AnimationUtils.loadAnimation(activity, R.anim.popin));
		Animation ani = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		ani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				try {
					animation.setAnimationListener(null);
					// Posting defers dismiss until the animation callback has returned, rather
					// than removing the view from inside it. If the handler is already null, the
					// exception is dropped by the empty catch.
					handler.post(new Runnable() {
						public void run() { dismiss();
						}});				
				} catch(Exception e) {}
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		view.startAnimation(ani);
	}	
}
