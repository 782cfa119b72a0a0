/*
 * Shows a dialog that asks where a new script command goes: at the top of the scene, at the
 * bottom, below a chosen script, or nowhere (cancel). The constructor inflates page_dialog into
 * the view inherited from BalloonPopup, skins the frame and the four buttons with bitmaps sized by
 * ResourceHolder.scaleFactor, and wires each button. Every handler does nothing until listener is
 * set. It then casts listener to ItemChoiceCallback and reads its type and position, plus the
 * popup reached through itemClickListener, whose addCommand, dismiss and activity do the actual
 * work.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import app.dialog.ConfirmDialog;

public class ScriptInsertDialog extends BalloonPopup{
	/**
	 * Declared as the empty DialogListener, yet every click handler casts it to
	 * ItemChoiceCallback, so any other implementation throws ClassCastException on the first tap;
	 * while it is null, taps do nothing.
	 */
	DialogListener listener = null;
	TextView button1Text, button2Text, button3Text, button4Text;
	
	public ScriptInsertDialog(NovelHomeActivity activity){
		super(activity);
		
		view = activity.getLayoutInflater().inflate(R.layout.page_dialog, null);
		// Clickable views consume taps, so touches on the dialog do not fall through to views
		// below.
		view.setClickable(true);
			
		((RelativeLayout)view.findViewById(R.id.what_frame)).setClickable(true);
		
		bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "Common/AlertDialog/bg_popup_alert.png");
		((RelativeLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		c_2.f0(view.findViewById(R.id.what_frame), 0, 0, 0, 0, Gravity.CENTER);
		// The frame keeps the bitmap's width but takes three quarters of its height, e.g. a 400 px
		// tall image gives 300 px.
		c_2.l0(view.findViewById(R.id.what_frame), bitmap.getWidth(), (int)((float)bitmap.getHeight() * 0.75f));
				
		// Each literal is multiplied by ResourceHolder.scaleFactor and truncated to int, e.g. 20
		// at a factor of 1.5 gives 30.
		c_2.k0(view.findViewById(R.id.btn_row1), 0, 0, 0, (int)(20 * ResourceHolder.scaleFactor));
		c_2.k0(view.findViewById(R.id.btn_row2), 0, 0, 0, (int)(20 * ResourceHolder.scaleFactor));		
		
		((TextView)view.findViewById(R.id.dialog_title_tv)).setText("スクリプトを追加する位置を選択してください。");
		((TextView)view.findViewById(R.id.dialog_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * ResourceHolder.scaleFactor);
		c_2.k0(view.findViewById(R.id.dialog_title_tv), 0, (int)(130 * ResourceHolder.scaleFactor), 0, 0);
		
		bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "Common/AlertDialog/btn_pa_s.png");
		view.findViewById(R.id.dialog_btn1).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		view.findViewById(R.id.dialog_btn2).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		view.findViewById(R.id.dialog_btn3).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		view.findViewById(R.id.dialog_btn4).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		
		button1Text = (TextView)view.findViewById(R.id.dialog_btn1_tv);
		button2Text = (TextView)view.findViewById(R.id.dialog_btn2_tv);
		button3Text = (TextView)view.findViewById(R.id.dialog_btn3_tv);
		button4Text = (TextView)view.findViewById(R.id.dialog_btn4_tv);

		button1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
		button2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
		button3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
		button4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
		
		button1Text.setText("シーン先頭");
		button2Text.setText("シーン末尾");
		button3Text.setText("指定スクリプト下");
		button4Text.setText("キャンセル");
		
		view.findViewById(R.id.dialog_btn1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){ 
					ItemChoiceCallback c = (ItemChoiceCallback)listener;	
					
					// Commands for which isMovableType is true cannot go first; a notice is shown
					// and both popups stay open.
					if(c.itemClickListener.popup.activity.isMovableType(c.type)){
						ConfirmDialog cd = new ConfirmDialog(c.itemClickListener.popup.activity, "このスクリプトは先頭に追加することはできません。");
						cd.show();
					}else{
						c.itemClickListener.popup.dismiss();
						c.itemClickListener.popup.addCommand(c.type, 0);
						((ListView)c.itemClickListener.popup.activity.findViewById(R.id.script_lv)).setSelection(0);					
						close();
					}
					
				}
			}
		});
			
		view.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){ 
					ItemChoiceCallback c = (ItemChoiceCallback)listener;
					c.itemClickListener.popup.dismiss();					
					// The current count is the append index, e.g. 5 rows gives index 5; the scroll
					// below reads the count again after addCommand has run.
					c.itemClickListener.popup.addCommand(c.type, c.itemClickListener.popup.activity.scriptAdapter.getCount());
					((ListView)c.itemClickListener.popup.activity.findViewById(R.id.script_lv)).setSelection(c.itemClickListener.popup.activity.scriptAdapter.getCount());
					close();
				}
			}
		});
		
		view.findViewById(R.id.dialog_btn3).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){ 
					ItemChoiceCallback c = (ItemChoiceCallback)listener;
					// Unlike the other choices, the popup is not dismissed here; the activity's
					// showInsertPosition continues with the command type and the reference
					// position.
					c.itemClickListener.popup.activity.showInsertPosition(c.type, c.position);
					close();
				}
			}
		});
		
		view.findViewById(R.id.dialog_btn4).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){
					ItemChoiceCallback c = (ItemChoiceCallback)listener;
					// Cancel dismisses the popup as well as this dialog.
					c.itemClickListener.popup.dismiss();
					close();
				}
			}
		});
	}	
	
	public interface DialogListener{
	}
}
