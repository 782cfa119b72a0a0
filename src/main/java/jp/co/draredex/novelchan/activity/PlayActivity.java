/*
 * Plays a scripted novel one scene at a time. onCreate loads the novel JSON from one of three
 * sources chosen by playType, splits each script entry at "::" into per-scene command and argument
 * lists, then starts runNextCommand. runNextCommand reads the command at scriptIndex of sceneId
 * and dispatches on it: instant commands advance scriptIndex and recurse, while text, choice,
 * sprite-change, move and pause commands return and are resumed later by a handler, a worker
 * thread, an animation listener or a touch listener. shownCharas and charaTransforms track sprites
 * by numeric id, parameters holds flag values used for text substitution and branching, and pages
 * holds the paginated message being shown. restoreScene replays sprite commands up to a saved
 * index with skipMode on, and finishScene fades everything out, releases audio and may open the
 * ending screen.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.AmbientSoundPlayer;
import app.audio.BgmPlayer;
import app.audio.RepeatPlayer;
import app.novel.db.DownloadStore;
import app.novel.db.NovelExporter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class PlayActivity extends NovelHomeActivity {
	/**
	 * Each time a "label" command runs, the current sceneId is appended here, so a scene entered
	 * twice appears twice; the list goes to the ending screen as playedSceneList.
	 */
	private List<String> visitedLabels = new ArrayList<String>();
    TextView textView;
    /**
     * Command names for each scene, index-aligned with sceneArgs; both are filled in onCreate and
     * read at scriptIndex for the current sceneId.
     */
    private Map<String,List<String>> sceneCommands;
    private Map<String,List<String>> sceneArgs;
    /**
     * Sprites on screen, keyed by the numeric id string without "img_"; the value is the
     * comma-split argument array of the command that showed the sprite, where index 2 is the
     * position type and index 4 the front flag.
     */
    private Map<String,String[]> shownCharas;
    /**
     * Ten-value transform per sprite id: [0] rotation, [1] signed scale, [2] and [3] frame x/y
     * (offset by -1000), [4] and [5] scaled width/height, [6] base scale, [7] 0 after
     * showCharacter and 1 after a move, [8] and [9] raw bitmap width/height.
     */
    private Map<Integer,Float[]> charaTransforms;
    private int waitState;
    String currentCmd; 
    private String currentArgs;
    private String currentChar = "";
    private BgmPlayer bgmPlayer;
    private MediaPlayer mediaPlayer;
    private AmbientSoundPlayer ambientPlayer;
    /**
     * Holds every RepeatPlayer started by an "sse" command so stopSoundEffects can release them
     * together.
     */
    private List<RepeatPlayer> seList;
    private Vibrator vibrator;
    /**
     * Typewriter progress through pages.get(0): the characters shown so far and, below, the index
     * of the next one; both go back to empty and 0 when a page ends or is handed to typeNextPage.
     */
    String typedText = "";
    int charIndex = 0;
    float swipeStartX,swipeStartY,swipeEndX,swipeEndY;
    /**
     * Index of the next command in the current scene; jumpToScene resets it to 0 and a continued
     * save restores it from saveScriptNo.
     */
    int scriptIndex = 0;
    /**
     * Flag name to value. Keys come from parameter_mst at 0 or from save and test data;
     * applyParameterChanges and param_select ignore names that are not already keys.
     */
    Map<String,Integer> parameters = new HashMap<String,Integer>();  
    private Map<String,String> parameterNames = new HashMap<String,String>();   
    private BackLogAdapter paramAdapter;
    private String voiceFile = "";
    /**
     * 0 plays a downloaded novel and supports continuing a save, 1 and 2 play an exported user
     * novel (2 starts at a given scene with test values), and any other value plays JSON passed in
     * the intent.
     */
    int playType = 0;
    /**
     * Set in onCreate to viewHeight minus 40; paginateText wraps lines against it.
     */
    private int textWidth = 0;
    /**
     * Pages of the current message, each up to four newline-terminated lines; every consumer shows
     * pages.get(0) and then removes it.
     */
    List<String> pages = null;
	private String authorName = "";
	private String specialThanks = "";
	String novelId,sceneId;
	/**
	 * True while restoreScene replays commands: handlers then update state without animating and
	 * without calling runNextCommand. runNextCommand sets it back to false on entry.
	 */
	private boolean skipMode = false;
	/**
	 * Full arguments of the last "bgm" command, cleared by "sbgm"; restoreScene restarts its first
	 * comma field.
	 */
	String playingBgm = "";
	/**
	 * File names containing "bg_" used by "i" and "ci" commands anywhere in the novel, gathered
	 * while parsing and sent to the ending screen as a JSON array.
	 */
	private List<String> bgImages = new ArrayList<String>();
    /**
     * Background view that takes taps; it is enabled while a message waits for input or a choice
     * is shown, and disabled while the script runs sprite changes, pauses or auto text.
     */
    FrameLayout bgLayout;
    Timer timer = new Timer(true);
    /**
     * 0 is normal reading. Any other value makes waitForInput show manual messages as whole pages
     * through typeNextPage and makes "stop" skip its pause; "select" and "select_w_pc" reset it to
     * 0.
     */
    public int autoMode = 0;
    /**
     * Text of each page after it is shown, in display order.
     */
    List<String> backLog = new ArrayList<String>();
    boolean hasPendingSkip = false;
    boolean hasPendingAuto = false;
    /**
     * The handler typing the current message; a new one replaces it for each message, and
     * dispatchMessage queues its next character through this field.
     */
    TypingHandler typingHandler;
	
	/**
	 * List adapter that shows one white, unselectable text row per string; it backs the parameter
	 * list, whose rows read "name : value".
	 */
	public class BackLogAdapter extends BaseAdapter {

		private float textSize;
		private List<String> list;
		 /**
		  * Keeps the given list itself rather than a copy, so refresh clears and refills the
		  * caller's list.
		  */
		 public BackLogAdapter(List<String> list,float textSize) {
		        this.list = list;
		        this.textSize = textSize;
		 }
		 /**
		  * Rebuilds the rows in the map's iteration order, each key labelled with parameterNames;
		  * a key with no name gets the label "null" from string concatenation.
		  */
		 public void refresh(Map<String,Integer> map){
			 list.clear();
			 for (String key:map.keySet()){
				 list.add(parameterNames.get(key)+" : "+String.valueOf(map.get(key))); 
			 }
			 notifyDataSetChanged();
		 }
		@Override
		public int getCount() {
		 return list.size();
		}

		/**
		 * Rows are only displayed, so there is no item or id lookup: getItem returns null and
		 * every id is 0.
		 */
		@Override
		public Object getItem(int position) {
		 return null;
		}

		@Override
		public long getItemId(int position) {
		 return 0;
		}
		/**
		 * Together with areAllItemsEnabled returning false, every row is neither selectable nor
		 * clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
	    }
		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  // The platform simple_list_item_1 layout is inflated only when no view is recycled;
		  // every call then resets its text, colour and size.
		  if(convertView == null) {
		   LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		   convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		  }
		  
		  // Minimum heights are zeroed so each row shrinks to the height of its text.
		  convertView.setMinimumHeight(0);
          // テキストを取得
          TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

          textView.setText(list.get(position));
          textView.setTextColor(Color.argb(255, 255, 255, 255));
          textView.setMinHeight(0);
          // The size is in raw pixels because onCreate already multiplied it by the screen scale.
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
          
          return convertView;				

		  
		}
		
		}
		
	   /**
	    * Typewriter for pages.get(0). Each what==1 message adds one character and queues the next
	    * one 20 ms later; once the page is complete it is removed, and an auto handler logs it and
	    * runs the next command after delaySeconds, while a manual handler starts the blinking next
	    * icon and leaves the script waiting.
	    */
	   public class TypingHandler extends Handler{
		   boolean auto;
		   float delaySeconds;
		    /**
		     * Without a delay, delaySeconds stays 0; only the auto branch reads it.
		     */
		    TypingHandler(boolean isAuto) {
		    	auto = isAuto;
		    }
		    TypingHandler(boolean isAuto,float delay) {
		    	auto = isAuto;
		    	delaySeconds = delay;
		    }
			@Override
			public void dispatchMessage(Message msg) {
				try {
					char tmpText[] = pages.get(0).toCharArray();
					int j = tmpText.length;
					// Still inside the page. For the page "abc", messages arrive at charIndex 0, 1
					// and 2, and the fourth message reaches the page-finished branch.
					if(charIndex < j){
						 // If autoMode is switched on during manual typing, the rest of the
						 // message goes to typeNextPage, which shows whole pages, and the
						 // typewriter state is reset.
						 if(autoMode == 0 || auto){
						if(msg.what == 1){
						currentChar = String.valueOf(tmpText[charIndex]);
						typedText = typedText + currentChar;
						textView.setText(typedText);		
						
						typingHandler.sendEmptyMessageDelayed(1, 20); 
						charIndex++;
						} else {
							 super.dispatchMessage(msg);
						}
						 } else {
							 typeNextPage();
	 						 charIndex = 0;
							 typedText = "";
						 }
					} else {
						// Page finished: reset the typewriter state and drop the page from the
						// queue.
						charIndex = 0;
						typedText = "";
						pages.remove(0);
						// Auto text logs the page and continues by itself; delaySeconds 1.5 posts
						// the next command after 1500 ms.
						if(auto){
						backLog.add(textView.getText().toString());
						// Runs the next command after delaySeconds without holding this handler's thread.
						postDelayed(new Runnable(){
							public void run(){
								waitState = 0;
							    runNextCommand();
							}
						}, (long)(delaySeconds * 1000));
						} else {
							// Manual text only starts the blinking next icon; nothing here
							// advances the script.
							startTimer();
						}
					}
				} catch(Exception e){}

			}

		}
	    /**
	     * Replaces the timer field with a new daemon Timer that runs NextIconBlinkTask at once and
	     * then every 500 ms.
	     */
	    public void startTimer(){
	      	timer = new Timer(true);
	      	timer.schedule(new NextIconBlinkTask(this), 0,500);
	    	
	    }
	    public void clearVisitedLabels(){
	    for (String key:visitedLabels){
	    }
	    }
       /**
        * Every numeric argument passed to the layout helper is a design-unit value multiplied by
        * ResourceHolder.scaleFactor; at scale 1.5, 20 units become 30 px and 180 units become 270
        * px.
        */
       public void layoutViews(){			
        androidx.core.app.c_2.e0(textView, -1, -1, (int)(20*ResourceHolder.scaleFactor), (int)(5 * ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor), (int)(5*ResourceHolder.scaleFactor));
        // The text size is in raw pixels: 24 units at scale 1.5 gives 36 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * ResourceHolder.scaleFactor);
        // The background view gets ResourceHolder.quality on both sides, the horizontal leftover
        // computed in onCreate.
        androidx.core.app.c_2.e0(findViewById(R.id.bg) , -1, -1, ResourceHolder.quality, (int)(0*ResourceHolder.scaleFactor), ResourceHolder.quality, (int)(0*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.g0(findViewById(R.id.text_window_fl), -1, (int)(180*ResourceHolder.scaleFactor), (int)(0*ResourceHolder.scaleFactor), (int)(0*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.e0(findViewById(R.id.choice_s_text), -1, -1, (int)(70*ResourceHolder.scaleFactor), (int)(215*ResourceHolder.scaleFactor), (int)(70*ResourceHolder.scaleFactor), (int)(215*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.e0(findViewById(R.id.choice_s_btns), -1, -1, (int)(60*ResourceHolder.scaleFactor), (int)(320*ResourceHolder.scaleFactor), (int)(60*ResourceHolder.scaleFactor), (int)(210*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_text), -1, -1, (int)(70*ResourceHolder.scaleFactor), (int)(165*ResourceHolder.scaleFactor), (int)(70*ResourceHolder.scaleFactor), (int)(165*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_btns_upper), -1, -1, (int)(60*ResourceHolder.scaleFactor), (int)(260*ResourceHolder.scaleFactor), (int)(60*ResourceHolder.scaleFactor), (int)(254*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_btns_lower), -1, -1, (int)(60*ResourceHolder.scaleFactor), (int)(364*ResourceHolder.scaleFactor), (int)(60*ResourceHolder.scaleFactor), (int)(150*ResourceHolder.scaleFactor));

       }
       /**
        * Splits the current message into pages. The text is every comma field except the trailing
        * ones (one for "m", five for "auto_m"), joined again with commas so commas inside the text
        * survive; "Hi, there,1" for "m" gives "Hi, there".
        */
       public void paginateText(boolean isAuto) {
   		pages = new ArrayList<String>();
   		StringBuilder sb = new StringBuilder();
   		String[] tmp = currentArgs.split(",");
   		if (!isAuto) {
   			for (int i = 0; i < tmp.length - 1; i++) {
   				if (i != 0) {
   					sb.append(",");
   				}
   				sb.append(tmp[i]);
   			}
   		} else {
   			for (int i = 0; i < tmp.length - 5; i++) {
   				if (i != 0) {
   					sb.append(",");
   				}
   				sb.append(tmp[i]);
   			}
   		}
   		String parsedText = sb.toString();
   		// Replaces {{flag_N}} placeholders with the flag value; a placeholder for an unknown flag
   		// stays as written. With flag_3 = 5, "HP {{flag_3}}" becomes "HP 5".
   		Pattern pattern = Pattern.compile("(\\{\\{flag_[0-9]+\\}\\})");
   		Matcher matcher = pattern.matcher(parsedText);
   		while (matcher.find()) {
   			String param = matcher.group();
   			// The key is the placeholder with its braces removed, e.g. "flag_3".
   			if(!parameters.containsKey(param.replaceAll("\\{", "").replaceAll("\\}", ""))){
   				continue;
   			}
   			int value = parameters.get(param.replaceAll("\\{", "").replaceAll(
   					"\\}", ""));
   			String regex = "\\{\\{"
   					+ param.replaceAll("\\{", "").replaceAll("\\}", "")
   					+ "\\}\\}";
   			// replaceAll changes every copy of the placeholder at once. The matcher keeps scanning
   			// the unchanged original string, so a repeated placeholder is found again but has
   			// nothing left to replace.
   			parsedText = parsedText.replaceAll(regex, String.valueOf(value));
   		}
   		// Wrapping: characters build the current line in tmp2 while its width, measured with the
   		// text view's paint, stays under the limit. An overflowing character starts a new line and
   		// the finished line moves to tmpPage.
   		char tmpText[] = parsedText.toCharArray();
   		int i = 0;
   		String tmp2 = "";
   		String tmpPage = "";
   		for (char tmp3 : tmpText) {
   			float len = Layout.getDesiredWidth(tmp2 + tmp3, textView.getPaint());
   			// The limit is textWidth minus twice quality minus 10; textWidth 1040 and quality 40
   			// give 950 px.
   			if ((int) len < textWidth - ResourceHolder.quality*2 - 10) {
   				tmp2 = tmp2 + tmp3;
   				} else {
   				tmpPage = tmpPage + tmp2 + "\n";
   				tmp2 = String.valueOf(tmp3);
   				// A page is complete once tmpPage holds four newline-terminated lines, which is
   				// what the four repeated groups of this pattern find.
   				Pattern pattern3 = Pattern.compile("(.*\\n){4}");
   				Matcher matcher3 = pattern3.matcher(tmpPage);
   				if (matcher3.find()) {
   					pages.add(tmpPage);
   					tmpPage = "";
   				}

   			}
   			// A newline in the text ends the line early and is kept; the same four-line check then
   			// decides whether the page is done.
   			if (tmp2.contains("\n")) {
   				tmpPage = tmpPage + tmp2;
   				Pattern pattern2 = Pattern.compile("(.*\\n){4}");
   				Matcher matcher2 = pattern2.matcher(tmpPage);
   				if (matcher2.find()) {
   					pages.add(tmpPage);
   					tmp2 = "";
   					tmpPage = "";
   				} else {
   					tmp2 = "";
   				}	
   			}

   			i++;
   			// At the last character the open line and page are flushed, even if short. Empty text
   			// runs the loop zero times and leaves pages empty.
   			if (tmpText.length == i) {
   				tmpPage = tmpPage + tmp2;
   				pages.add(tmpPage);
   				tmpPage = "";
   			} 
   		}

   	}
      /**
       * Fades out the background view. At animation start the audio players are released; at the
       * end the sprite images and message text are blanked, the ending screen is opened when
       * isContinue is false, and the activity finishes in every case.
       */
      public void finishScene(final boolean isContinue){
    	  // Taps on the background are disabled for the whole fade.
    	  bgLayout.setEnabled(false);
          System.gc();
          Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_slow);         
        	FrameLayout imageSection = (FrameLayout) findViewById(R.id.bg);
        	imageSection.startAnimation(animation);
        	animation.setAnimationListener(new Animation.AnimationListener() {
            
             @Override
             public void onAnimationStart(Animation animation) {
                 bgmPlayer.release();
                 ambientPlayer.release();
                 stopSoundEffects();
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {
                 for(String []data:shownCharas.values()){
               	  // The view id is the stored id string with any "img_" prefix removed.
               	  int viewId = Integer.parseInt(data[0].replaceAll("img_", ""));
               	  Integer.parseInt(data[4]);
            		  ((ImageView)findViewById(viewId)).setImageResource(android.R.color.transparent);
               }
            	 ((TextView)findViewById(R.id.text_window_tv)).setText("");
               // True only when isContinue is false and playType is 0, 1 or 2; the back-button
               // path passes true and just finishes.
               if((playType == 0 && !isContinue) || (playType == 2 && !isContinue) || (playType == 1 && !isContinue)){
            	   
            	clearVisitedLabels();
           		Intent intent = new Intent(PlayActivity.this,NovelEndingActivity.class);
           		intent.putExtra("endingSound", voiceFile);
        		intent.putExtra("authorName", authorName);
        		intent.putExtra("allBgImage", new JSONArray(bgImages).toString());
        		intent.putExtra("playType", playType);
        		intent.putExtra("novelId", novelId);
        		intent.putExtra("specialThanks", specialThanks);
        		intent.putStringArrayListExtra("playedSceneList", new ArrayList<String>(visitedLabels));
        		intent.putStringArrayListExtra("epilogueTextList", new ArrayList<String>());
        		startActivity(intent);
        	   }
               finish();

             }
         });


      }

      public void clearChoices(){
    	  ((ImageView)findViewById(R.id.choice_s_window)).setImageResource(android.R.color.transparent);
          ((ImageView)findViewById(R.id.choice_l_window)).setImageResource(android.R.color.transparent);
    	  ((TextView)findViewById(R.id.choice_s_text)).setText("");
    	  ((TextView)findViewById(R.id.choice_l_text)).setText("");
    	  ((ImageView)findViewById(R.id.choice_s_btn1)).setImageResource(android.R.color.transparent);
   	      ((ImageView)findViewById(R.id.choice_s_btn2)).setImageResource(android.R.color.transparent);
   	      ((ImageView)findViewById(R.id.choice_l_btn1)).setImageResource(android.R.color.transparent);
   	      ((ImageView)findViewById(R.id.choice_l_btn2)).setImageResource(android.R.color.transparent);
   	      ((ImageView)findViewById(R.id.choice_l_btn3)).setImageResource(android.R.color.transparent);
   	      ((ImageView)findViewById(R.id.choice_l_btn4)).setImageResource(android.R.color.transparent);
   	      ((TextView)findViewById(R.id.choice_s_btntext1)).setText("");
          ((TextView)findViewById(R.id.choice_s_btntext2)).setText("");
      	  ((TextView)findViewById(R.id.choice_l_btntext1)).setText("");
          ((TextView)findViewById(R.id.choice_l_btntext2)).setText("");
          ((TextView)findViewById(R.id.choice_l_btntext3)).setText("");
       	  ((TextView)findViewById(R.id.choice_l_btntext4)).setText("");
 

      }

/**
 * Handles "ei" with arguments "id,fadeFlag", where the id may carry "img_". An id not on screen is
 * skipped. Otherwise its state is forgotten and its image view and frame (id + 10000) are removed,
 * after a fade-out when fadeFlag is "1" outside skipMode, otherwise on the next pass of the
 * layout's queue.
 */
public void removeCharacter() {
    	String []tmp = currentArgs.split(",");
    	String charaId,fadeOutFlag;
    	if(tmp[0].contains("img_")){
    		charaId = tmp[0].replaceAll("img_", "");
    	}else{
    		charaId = tmp[0];
    	}
    	fadeOutFlag = tmp[1];
    	final FrameLayout baseFl = (FrameLayout) findViewById(R.id.image_section);
        FrameLayout imgBaseFl = (FrameLayout)findViewById(Integer.parseInt(charaId)+10000);
        // In skipMode restoreScene drives the loop, so nothing is advanced here.
        if(!shownCharas.containsKey(charaId)){
        	if(!skipMode){
            	scriptIndex += 1;
            	runNextCommand();
        	}
        	return;

        }
        // Both maps drop the sprite before any fade starts, so later commands already see it as
        // gone.
        shownCharas.remove(charaId);
        charaTransforms.remove(Integer.parseInt(charaId));
        if(fadeOutFlag.equals("1") && !skipMode){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.chara_fadeout);         
        	ImageView view = (ImageView) findViewById(Integer.parseInt(charaId));
        	view.startAnimation(animation);
        	animation.setAnimationListener(new Animation.AnimationListener() {
            	
             @Override
             public void onAnimationStart(Animation animation) {
            	           
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {
                 // The script advances only after the fade and removal have finished.
                 baseFl.removeView((ImageView)findViewById(Integer.parseInt(charaId)));
                 baseFl.removeView((FrameLayout)findViewById(Integer.parseInt(charaId)+10000));
                 if(!skipMode){
                	 scriptIndex += 1;
                 runNextCommand();
                 }
             }
         }
         );

        }else{
        	
            
           final String charaId2 = charaId;
           // The removal is posted to the layout's queue while the script continues at once, so
           // the next command runs before the views are detached.
           baseFl.post(new Runnable() {

               public void run() {
                    baseFl.removeView((ImageView)findViewById(Integer.parseInt(charaId2)));
                    baseFl.removeView((FrameLayout)findViewById(Integer.parseInt(charaId2)+10000));
               }
           });

        if(!skipMode){
           scriptIndex += 1;
           runNextCommand();
        }
        }
}
/**
 * Used when "ci" changes a sprite already on screen: optionally fades it out, blanks its image,
 * then calls showCharacter with isAfter true, which reuses the existing views and resumes the
 * script through continueScript.
 */
public void animateCharacterChange(final String charaId,final String imgFile,final String fadeOutFlag,String frontFlag,String facingFlag,final String posType,String zoom) {
 
    	FrameLayout baseFl=null;
    	if(frontFlag.equals("1")){
    		baseFl = (FrameLayout) findViewById(R.id.image_section);
    	} else {
    		baseFl = (FrameLayout) findViewById(R.id.image_section);
    	}
        ((ImageView) findViewById(Integer.parseInt(charaId))).setAnimation(null);
        if(fadeOutFlag.equals("1") && !skipMode){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.chara_fadeout);         
        	ImageView view = (ImageView) findViewById(Integer.parseInt(charaId));
        	view.startAnimation(animation);
        	animation.setAnimationListener(new Animation.AnimationListener() {
            	
             @Override
             public void onAnimationStart(Animation animation) {         	           
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {

      		  ((ImageView) findViewById(Integer.parseInt(charaId))).setImageResource(android.R.color.transparent);
               
            		  showCharacter(charaId,imgFile,fadeOutFlag,frontFlag,facingFlag,posType,zoom,true);
               
                 
             }
         }
         );

        }else{

      		 showCharacter(charaId,imgFile,fadeOutFlag,frontFlag,facingFlag,posType,zoom,true);

        }
    }

	/**
	 * Main dispatcher. Instant commands add 1 to scriptIndex and call this method again, so a long
	 * run of them nests that many calls on the stack. Commands that wait return and are resumed
	 * later by a callback, and unknown commands are skipped.
	 */
	public void runNextCommand() {
		// Entering here always ends restore mode.
		skipMode = false;
		// Hides the next icon left over from the previous page.
		if(((ImageView)findViewById(R.id.icon_next_iv)).getVisibility()==View.VISIBLE){
			((ImageView)findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
		}
		// A sceneId with no script, or an index past the scene's last command, ends the scene.
		try {
			currentCmd = sceneCommands.get(sceneId).get(scriptIndex);
			currentArgs = sceneArgs.get(sceneId).get(scriptIndex);
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			finishScene(false);
			return;
		}
		// Marks the scene as visited and chooses the ending sound: arguments "text***7" give
		// "7.mp3", anything without "***" gives "1.mp3".
		if (currentCmd.equals("label")) {
			scriptIndex += 1;
			if (!currentArgs.contains("***")) {
				voiceFile = "1.mp3";

			} else {
				String[] tmp = currentArgs.split("\\*\\*\\*");
				voiceFile = tmp[1] + ".mp3";
			}
			
			visitedLabels.add(sceneId);
			runNextCommand();
			return;
		} else if (currentCmd.equals("m")) {
			scriptIndex += 1;
			bgLayout.setEnabled(true);
				paginateText(false);
				waitForInput(false);

			return;
		} else if (currentCmd.equals("auto_m")) {
			scriptIndex += 1;
			bgLayout.setEnabled(false);
				paginateText(true);
				waitForInput(true);

			return;
		} else if (currentCmd.equals("i")) {
			if(autoMode == 0){
				bgLayout.setEnabled(false);
			}
			processCharacter(false);
				scriptIndex += 1;
				runNextCommand();
			

			return;
		} else if (currentCmd.equals("ci")) {
			if(autoMode == 0){
				bgLayout.setEnabled(false);
			}
			
			processCharacter(true);

			return;
		} else if (currentCmd.equals("ei")) {
			if(autoMode == 0){
				bgLayout.setEnabled(false);
			}
				removeCharacter();

			return;		
		
		} else if (currentCmd.equals("anim_img")) {
				moveCharacter(false);
			return;
		} else if (currentCmd.equals("sc")) {
			jumpToScene(currentArgs);
		return;	
		} else if (currentCmd.equals("select")) {
			autoMode = 0;
			bgLayout.setEnabled(true);
			List<String> choions = new ArrayList<String>();
			List<String> scenes = new ArrayList<String>();
			List<String> list = new ArrayList<String>();
			String tmp[] = currentArgs.split(",", 2);
			final String tmpText = tmp[0];
			String choion[] = tmp[1].split(",");
			for (int i = 0; i < choion.length; i++) {
				int j = i + 1;
				if (j % 2 != 0) {
					choions.add(choion[i]);
				} else {
					if(choion[i].contains("z*z*z")){
						scenes.add(choion[i]);
					}else{
						scenes.add(choion[i]);
					}
				}
			}
			
			
			
				ImageView tmpView[] = new ImageView[4];
				int text1Id=0,text2Id=0,text3Id=0,text4Id=0;
				if(choions.size()<=2){
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/bg_reader_select_1.png");	
					((ImageView)findViewById(R.id.choice_s_window)).setImageBitmap(bitmap);
					findViewById(R.id.choice_s_window).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					((TextView)findViewById(R.id.choice_s_text)).setText(tmpText);
					 text1Id = R.id.choice_s_btntext1;
					text2Id = R.id.choice_s_btntext2;
					tmpView[0] = (ImageView) findViewById(R.id.choice_s_btn1);
					tmpView[1] = (ImageView) findViewById(R.id.choice_s_btn2);	

					findViewById(R.id.choice_s_btn1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_s_btn2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
				}else{
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/bg_reader_select_2.png");
					((ImageView)findViewById(R.id.choice_l_window)).setImageBitmap(bitmap);
					findViewById(R.id.choice_l_window).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					((TextView)findViewById(R.id.choice_l_text)).setText(tmpText);
					tmpView[0] = (ImageView) findViewById(R.id.choice_l_btn1);
					tmpView[1] = (ImageView) findViewById(R.id.choice_l_btn2);	
					tmpView[2] = (ImageView) findViewById(R.id.choice_l_btn3);
					tmpView[3] = (ImageView) findViewById(R.id.choice_l_btn4);
					findViewById(R.id.choice_l_btn1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn3).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn4).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					text3Id = R.id.choice_l_btntext3;
					text1Id = R.id.choice_l_btntext1;
					text4Id = R.id.choice_l_btntext4;
					text2Id = R.id.choice_l_btntext2;
				}
				
				for (int i = 0; i < choions.size(); i++) {
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/btn_choice_select.png");	
					tmpView[i].setImageBitmap(bitmap);
					if(i==0){
						((TextView)findViewById(text1Id)).setText(choions.get(i));
					}else if(i==1){
						((TextView)findViewById(text2Id)).setText(choions.get(i));
					}else if(i==2){
						((TextView)findViewById(text3Id)).setText(choions.get(i));
					}else if(i==3){
						((TextView)findViewById(text4Id)).setText(choions.get(i));
					}
				
					ImageView tmp2 = tmpView[i];
					// Each button's listener receives every button and every target together with
					// its own index.
					ChoiceTouchListener tl = new ChoiceTouchListener(PlayActivity.this,tmpView,scenes);
					tl.setChoiceIndex(i);
					tmp2.setOnTouchListener(tl);

				}
			return;
		
		}else if (currentCmd.equals("select_w_pc")) {
			autoMode = 0;
			bgLayout.setEnabled(true);
			String tmp[] = currentArgs.split("\\*\\*", 2);
			final String tmpText = tmp[0];
			String choion[] = tmp[1].split("\\*\\*");
			
				ImageView tmpView[] = new ImageView[4];
				int text1Id=0,text2Id=0,text3Id=0,text4Id=0;
				if(choion.length<=2){
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/bg_reader_select_1.png");	
					((ImageView)findViewById(R.id.choice_s_window)).setImageBitmap(bitmap);
					findViewById(R.id.choice_s_window).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					((TextView)findViewById(R.id.choice_s_text)).setText(tmpText);
					 text1Id = R.id.choice_s_btntext1;
					tmpView[0] = (ImageView) findViewById(R.id.choice_s_btn1);
					tmpView[1] = (ImageView) findViewById(R.id.choice_s_btn2);	

					findViewById(R.id.choice_s_btn1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_s_btn2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					text2Id = R.id.choice_s_btntext2;
				}else{
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/bg_reader_select_2.png");
					((ImageView)findViewById(R.id.choice_l_window)).setImageBitmap(bitmap);
					findViewById(R.id.choice_l_window).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					((TextView)findViewById(R.id.choice_l_text)).setText(tmpText);
					tmpView[0] = (ImageView) findViewById(R.id.choice_l_btn1);
					tmpView[1] = (ImageView) findViewById(R.id.choice_l_btn2);	
					tmpView[2] = (ImageView) findViewById(R.id.choice_l_btn3);
					tmpView[3] = (ImageView) findViewById(R.id.choice_l_btn4);
					findViewById(R.id.choice_l_btn1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn3).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					findViewById(R.id.choice_l_btn4).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup));
					text3Id = R.id.choice_l_btntext3;
					text1Id = R.id.choice_l_btntext1;
					text2Id = R.id.choice_l_btntext2;
					text4Id = R.id.choice_l_btntext4;
				}
			for (int i = 0; i < choion.length; i++) {
					bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/btn_choice_select.png");	
					String tmpSplit[] = choion[i].split("\\+\\+", 2);
					String tmpText2 = tmpSplit[0].split(",")[0];
					String tmpText3 = tmpSplit[0].split(",")[1];
					String arr[] = tmpSplit[1].split("\\+\\+");
					tmpView[i].setImageBitmap(bitmap);
					if(i==0){
						((TextView)findViewById(text1Id)).setText(tmpText2);
					}else if(i==1){
						((TextView)findViewById(text2Id)).setText(tmpText2);
					}else if(i==2){
						((TextView)findViewById(text3Id)).setText(tmpText2);
					}else if(i==3){
						((TextView)findViewById(text4Id)).setText(tmpText2);
					}
				
					ImageView tmp2 = tmpView[i];
					ChoiceDataTouchListener tl = new ChoiceDataTouchListener(PlayActivity.this,tmpView,tmpText3);
					tl.setChoiceData(arr,i);
					tmp2.setOnTouchListener(tl);

				}
			return;
		} else if (currentCmd.equals("param_change")) {
			
			parameters.toString();
			// Changes are separated by "**"; applyParameterChanges applies them in order before
			// the script continues.
			String[] tmp = currentArgs.split("\\*\\*");
			applyParameterChanges(tmp);
			scriptIndex += 1;
			runNextCommand();
			return;
	} else if (currentCmd.equals("param_select")) {

		parameters.toString();
		String[] tmp = currentArgs.split("\\*\\*");
		for(int i=0;i<tmp.length;i++){
			String[] tmp2 = tmp[i].split("\\+\\+");
			String text = tmp2[0].split(",")[0];
			// This local sceneId hides the field; jumpToScene sets the field itself.
			String sceneId = tmp2[0].split(",")[1];
			if(tmp2.length == 1 && !text.equals("3") || text.equals("3")){
				if(!sceneId.substring(0,1).equals("0")){
					jumpToScene(sceneId);
				} else {
					scriptIndex += 1;
					runNextCommand();
				}
				return;
			}
			
			for(int k=1;k<tmp2.length;k++){
			String[] tmp3 = tmp2[k].split(",");
			// A condition naming an unknown flag is skipped, but the branch is taken only at the
			// last condition, so that condition's flag must be known.
			if (parameters.containsKey(tmp3[1])) {
				int value = Integer.parseInt(tmp3[3]);	
				int value2 = parameters.get(tmp3[1]);
					// A condition "x,flag,op,value" fails, ending the branch, when op 1 has
					// current >= value, op 2 has current != value, or op 3 has current <= value.
					// With flag_1 = 3, "a,flag_1,2,3" passes.
					if(tmp3[2].equals("1") && value <= value2 || tmp3[2].equals("2") && value != value2 || tmp3[2].equals("3") && value >= value2){
						break;
					}
					if(k == (tmp2.length-1)){
					if(!sceneId.substring(0,1).equals("0")){
					    jumpToScene(sceneId);
					} else {
					scriptIndex += 1;
					runNextCommand();
					}
					return;
					}
				}

			}

		}
		
		return;
		} else if (currentCmd.equals("vb")) {
			vibrator.vibrate(500);
			FrameLayout fl = (FrameLayout) findViewById(R.id.home);

			if(fl.getAnimation() == null){
				TranslateAnimation anim = new TranslateAnimation(-10 * ResourceHolder.scaleFactor, 10 * ResourceHolder.scaleFactor, 10 * ResourceHolder.scaleFactor, -10 * ResourceHolder.scaleFactor);
						           anim.setDuration(10);
						           anim.setRepeatCount(4);
						           anim.setRepeatMode(Animation.REVERSE);
						           anim.setInterpolator(new LinearInterpolator());
						           fl.startAnimation(anim);
		
			}
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("bgm")) {
			playingBgm = currentArgs;
				bgmPlayer.playLoop(currentArgs.split(",")[0]);
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("sbgm")) {
			playingBgm = "";
			if (currentArgs.equals("0")) {
				bgmPlayer.release();
			} else {
				bgmPlayer.startFadeOut();
			}
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("as")) {
			String bgm = currentArgs.split(",")[0];
			try{
			ambientPlayer.playAmbient(bgm);
			} catch(Exception e){
			}
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("sas")) {
			if (currentArgs.equals("0")) {
				ambientPlayer.release();
			} else {
				ambientPlayer.startFadeOut();
			}
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("stop")) {
			if (autoMode == 0){
				bgLayout.setEnabled(false);
				// Created on the calling thread so the resumed commands run there, not on the
				// worker.
				final Handler handler = new Handler();
			      new Thread(new Runnable(){
			      public void run(){
			        try{
			        	Thread.sleep((int)(Float.parseFloat(currentArgs) * 1000));

			        }catch(Exception e){}
			        handler.post(new Runnable(){
			          public void run(){
			
			             scriptIndex += 1;
			             runNextCommand();
			          }
			        });
			      }
			    }).start();
			} else {
				scriptIndex += 1;
				runNextCommand();
			}
			return;
		} else if (currentCmd.equals("sse")) {
			// Arguments are "file,startMs,volume,repeat"; the player joins seList so "ese" and
			// finishScene can release it.
			String[] tmp = currentArgs.split(",");
			String seFileName = tmp[0];
			int startMillSec = Integer.parseInt(tmp[1]);
			float vol = Float.parseFloat(tmp[2]);
			int repeat = Integer.parseInt(tmp[3]);
			RepeatPlayer sePlayer = new RepeatPlayer();			
			
			seList.add(sePlayer);
			sePlayer.playWithRepeat(seFileName,startMillSec,vol,repeat);
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("ese")) {
			stopSoundEffects();
			scriptIndex += 1;
			runNextCommand();
			return;
		} else if (currentCmd.equals("e_label")) {
			finishScene(false); 
	        return;
		

		} else {
			// Unknown commands are skipped.
			scriptIndex += 1;
			runNextCommand();
		}
	}

    /**
     * Advances from inside a sprite callback by posting the step, so it runs after the current
     * call returns. In skipMode it does nothing and restoreScene's loop moves on.
     */
    public void continueScript(){
        if(!skipMode){
           Handler handler = new Handler();
            handler.post(new Runnable() {
           public void run() {
               scriptIndex += 1;
               runNextCommand();
           }
       });	
        }

}
    /**
     * Rebuilds the visible sprite state when a save is continued: with skipMode on, it replays
     * commands 0 to scriptIndex - 1 of the current scene, applying only label, sprite and move
     * commands. Text, choices, parameters and audio other than the saved music are not replayed,
     * and onCreate then runs runNextCommand from scriptIndex.
     */
    public void restoreScene(){
    	skipMode = true;
    	bgLayout.setEnabled(false);
    	for(int i=0;i<scriptIndex;i++){
			try {
				currentCmd = sceneCommands.get(sceneId).get(i);
				currentArgs = sceneArgs.get(sceneId).get(i);
			} catch (NullPointerException e) {
				finishScene(false);
				return;
			}
    		if (currentCmd.equals("label")) {
    			if (!currentArgs.contains("***")) {
    				voiceFile = "1.mp3";

    			} else {
    				String[] tmp = currentArgs.split("\\*\\*\\*");
    				voiceFile = tmp[1] + ".mp3";
    			}
    		} else if (currentCmd.equals("i")) {
    			currentArgs.split(",");
 				processCharacter(false);

    		} else if (currentCmd.equals("ci")) {
    			currentArgs.split(",");
    			processCharacter(true);

    		} else if (currentCmd.equals("ei")) {
    			removeCharacter();
    		} else if (currentCmd.equals("anim_img")) {
    			moveCharacter(true);
    		} else if (currentCmd.equals("e_label")) {
    			finishScene(false);
    			return;
    		}    
    	}
    	// Music is restarted from the saved arguments once the sprites are rebuilt.
    	if(!playingBgm.equals("")){
    		bgmPlayer.playLoop(playingBgm.split(",")[0]); 
    	}
    }
    /**
     * Starts a new sprite set for the scene just selected by jumpToScene. Both maps are replaced
     * first, then the old sprite views and frames are removed, either after a background fade-out
     * when effectId is "1" (through ClearSpritesAnimationListener) or immediately, followed by
     * runNextCommand at index 0.
     */
    public void switchBackground(String effectId){
		if(autoMode == 0){
			bgLayout.setEnabled(false);
		}
    	final FrameLayout imageSection = (FrameLayout) findViewById(R.id.image_section);
    	Map<String,String[]> oldCharas = shownCharas;
    	shownCharas = new HashMap<String, String[]>();
    	charaTransforms = new HashMap<Integer, Float[]>();
    	if (effectId.equals("1")) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.chara_fadeout);         
            FrameLayout baseBg = (FrameLayout) findViewById(R.id.bg);
            baseBg.startAnimation(animation);
            	animation.setAnimationListener(new ClearSpritesAnimationListener(PlayActivity.this,oldCharas,imageSection));

    		
    	} else {
            for(Map.Entry<String,String[]> e:oldCharas.entrySet()){
  			  imageSection.removeView((ImageView)findViewById(Integer.parseInt(e.getKey().replaceAll("img_", ""))));
        	  imageSection.removeView((FrameLayout)findViewById(Integer.parseInt(e.getKey())+10000));
          	 
           }
    	    runNextCommand();
    		
    	}
    		
}
	/**
	 * Applies changes of the form "x,flag,op,value": op 0 adds, 1 subtracts, 2 sets; unknown flags
	 * and ops are ignored. With flag_1 = 2, "a,flag_1,1,5" leaves -3. A single empty entry, as
	 * from splitting an empty string, changes nothing. For playType 1 and 2 the parameter list is
	 * refreshed after each change.
	 */
	public void applyParameterChanges(String tmp[]) {
		if (!tmp[0].equals("")) {
			for (String param : tmp) {
				String[] tmp3 = param.split(",");
				if (parameters.containsKey(tmp3[1])) {
					if (tmp3[2].equals("0")) {
						int before = parameters.get(tmp3[1]);
						int add = Integer.parseInt(tmp3[3]);
						parameters.put(tmp3[1], before + add);
						if(playType == 1 || playType == 2){
						paramAdapter.refresh(parameters);
						}
					} else if (tmp3[2].equals("1")) {
						int before = parameters.get(tmp3[1]);
						int sub = Integer.parseInt(tmp3[3]);
						parameters.put(tmp3[1], before - sub);
						if(playType == 1 || playType == 2){
						paramAdapter.refresh(parameters);
						}
					} else if (tmp3[2].equals("2")) {
						parameters.put(tmp3[1], Integer.parseInt(tmp3[3]));
						if(playType == 1 || playType == 2){
						paramAdapter.refresh(parameters);
						}
					}
				}
			}
		}
	}
	/**
	 * Handles "anim_img". Arguments are "id,obj,posType,reverse,seconds" for a preset target, or
	 * the same fields followed by "***rot zz scale zz x zz y" for a custom one. The image view
	 * animates scale and rotation while its frame translates; the new transform is stored, and in
	 * restore mode the frame is placed at the target without animating.
	 */
	public void moveCharacter(boolean isRestore){
		
	    	String[] tmp = currentArgs.contains("***") ? currentArgs.split("\\*\\*\\*") : null;
	    	String[] tmp2 = null;
	    	if(tmp != null){
	    	tmp2 = tmp[0].split(",");
	    	}else{
	    	tmp2 = currentArgs.split(",");
	    	}
	    	// A sprite that is not shown, or that has no stored transform (such as a front
	    	// sprite), is skipped.
	    	if(!shownCharas.containsKey(tmp2[0].replaceAll("img_", "")) || !charaTransforms.containsKey(Integer.parseInt(tmp2[0].replaceAll("img_", "")))){
	    		if(!isRestore){
	            scriptIndex += 1;
	            runNextCommand();
	    		}
	    		return;
	    	}
	    	Float[] objTransform = charaTransforms.get(Integer.parseInt(tmp2[0].replaceAll("img_", "")));

	    	float beforeRotateDegree = objTransform[0],beforeScaleFactor=objTransform[1],beforePosX=objTransform[2],beforePosY=objTransform[3],beforeW=objTransform[4],beforeH=objTransform[5];
	    	String objId;
	    	int targetId,reverse;
	        float rotateDegree,scaleFactor,targetX,targetY,moveSec;
	        // Starts as ten values with [7] = 1; [7] is never overwritten here, so every transform
	        // stored after a move carries 1 there.
	        final List<Float> betweenTransform = new ArrayList<Float>(){{add(0f);add(0f);add(0f);add(0f);add(0f);add(0f);add(0f);add(1f);add(0f);add(0f);}};        
	        if(tmp != null){
	        	String[] afterXY = tmp[1].split("zz");
	            targetId = Integer.parseInt(tmp2[0].replaceAll("img_", ""));
	        	objId = tmp2[1];
	        	reverse = Integer.parseInt(tmp2[3]);
	        	moveSec = Float.parseFloat(tmp2[4]);
	            rotateDegree = Float.parseFloat(afterXY[0]);
	            scaleFactor = Float.parseFloat(afterXY[1]);
	            // Custom coordinates are design values doubled, scaled, then offset by -1000 like
	            // every stored frame position; x = 100 at scale 1.5 gives 300 - 1000 = -700.
	            targetX = ((Float.parseFloat(afterXY[2]))*2*ResourceHolder.scaleFactor)-1000f;
	            targetY = ((Float.parseFloat(afterXY[3]))*2*ResourceHolder.scaleFactor)-1000f;
	            betweenTransform.set(0, Float.parseFloat(afterXY[0]));
	            betweenTransform.set(1, Float.parseFloat(afterXY[1]));
	            betweenTransform.set(2, Float.parseFloat(afterXY[2]));
	            betweenTransform.set(3, Float.parseFloat(afterXY[3]));
	        }else {
	    	// The three presets place the sprite's horizontal centre at 260, 480 and 700 design
	    	// units, with its bottom at viewWidth; they keep the current mirroring sign and reset
	    	// rotation to 0.
	    	if(tmp2[2].equals("0")){
	            targetId = Integer.parseInt(tmp2[0].replaceAll("img_", ""));
	        	objId = tmp2[1];
	        	reverse = Integer.parseInt(tmp2[3]);
	        	moveSec = Float.parseFloat(tmp2[4]);
	            rotateDegree = 0f;
	    		scaleFactor = beforeScaleFactor < 0?-1f:1f;	  
	    		targetX = ResourceHolder.scaleFactor*480f/2-((charaTransforms.get(targetId)[8]*ResourceHolder.scaleFactor)/2f)+20f*ResourceHolder.scaleFactor-1000;
	    		targetY = ResourceHolder.viewWidth-(charaTransforms.get(targetId)[9]*ResourceHolder.scaleFactor)-1000;
	            betweenTransform.set(0, 0f);
	            betweenTransform.set(1, scaleFactor);
	            betweenTransform.set(2, targetX);
	            betweenTransform.set(3, targetY);
	    	}else if(tmp2[2].equals("1")){
	            targetId = Integer.parseInt(tmp2[0].replaceAll("img_", ""));
	        	objId = tmp2[1];
	        	reverse = Integer.parseInt(tmp2[3]);
	        	moveSec = Float.parseFloat(tmp2[4]);
	            rotateDegree = 0f;
	            scaleFactor = beforeScaleFactor < 0?-1f:1f;
	    		targetX = ResourceHolder.scaleFactor*480f-(charaTransforms.get(targetId)[4]/2f)-1000;
	    		targetY = ResourceHolder.viewWidth-(charaTransforms.get(targetId)[9]*ResourceHolder.scaleFactor)-1000;
	    		betweenTransform.set(0, 0f);
	            betweenTransform.set(1, scaleFactor);
	            betweenTransform.set(2, targetX);
	            betweenTransform.set(3, targetY);
	           
	    	}else if(tmp2[2].equals("2")){
	    		targetId = Integer.parseInt(tmp2[0].replaceAll("img_", ""));
	        	objId = tmp2[1];
	        	reverse = Integer.parseInt(tmp2[3]);
	        	moveSec = Float.parseFloat(tmp2[4]);
	            rotateDegree = 0f;
	            scaleFactor = beforeScaleFactor < 0?-1f:1f;
	    		targetX = ResourceHolder.scaleFactor*480f/2-((charaTransforms.get(targetId)[8]*ResourceHolder.scaleFactor)/2f)+460f*ResourceHolder.scaleFactor-1000;
	    		targetY = ResourceHolder.viewWidth-(charaTransforms.get(targetId)[9]*ResourceHolder.scaleFactor)-1000;
	    		betweenTransform.set(0, 0f);
	            betweenTransform.set(1, scaleFactor);
	            betweenTransform.set(2, targetX);
	            betweenTransform.set(3, targetY);
	          
	    	}else{
	    		targetId = 0;
	    		objId = "";
	    		reverse = 0;
	    		moveSec = 0f;
	    		rotateDegree = 0f;
	    		scaleFactor = 0f;
	    		targetX = 0f;
	    		targetY = 0f;
	    	}
	        }
			final int imgBaseId = targetId + 10000;
			FrameLayout imgBase = (FrameLayout) findViewById(imgBaseId);
	    	// While the frame is still animating, the command returns without advancing
	    	// scriptIndex.
	    	if(imgBase.getAnimation() != null){
	    		return;
	    	}
			float diffX = targetX - beforePosX;
			float diffY = targetY - beforePosY;
			// Picks the shorter turn: the start is wrapped into [0, 360), and a target more than
			// 180 degrees away is shifted by 360. From 350 to 10, the target becomes 370, a turn
			// of +20.
			if(beforeRotateDegree >= 360f){beforeRotateDegree -= 360f;}
			if(rotateDegree >= 360f){rotateDegree -= 360f;}
			    if(beforeRotateDegree < 0f){beforeRotateDegree += 360f;}
		        if(beforeRotateDegree < 180f){
		            if(beforeRotateDegree < rotateDegree && rotateDegree < beforeRotateDegree + 180f) {
		            }
		            else if(rotateDegree > beforeRotateDegree + 180f){
		                rotateDegree -= 360f;
		            }
		        }/* そうじゃなければ */
		         else{
			         
			             if(beforeRotateDegree > rotateDegree && rotateDegree >beforeRotateDegree - 180f){
			             }
		                 else if(rotateDegree < beforeRotateDegree - 180f){
		                     rotateDegree += 360f;
		                 }
		             }
			 // reverse 1 mirrors the sprite by making a non-negative target scale negative.
			 if(reverse == 1 && scaleFactor >= 0f){
				 scaleFactor*=-1f;
		          }
				// For a sprite never moved before ([7] is 0), rotation runs from 0 by the
				// difference; from 30 to 90 it animates 0 to 60.
				if(charaTransforms.get(targetId)[7] == 0f){
					rotateDegree -= beforeRotateDegree;
					beforeRotateDegree -= beforeRotateDegree;
				}
		     AnimationSet animationSet = new AnimationSet(true);
			 // Both scales are divided by the base scale [6] and pivot on the centre of the stored
			 // scaled size; base 1 and target -1 animate 1 to -1.
			 ScaleAnimation scaleAnimation = new ScaleAnimation(beforeScaleFactor/objTransform[6], scaleFactor/objTransform[6],
			    		 beforeScaleFactor/objTransform[6], scaleFactor/objTransform[6],
			    		 Animation.ABSOLUTE, beforeW/2f, Animation.ABSOLUTE, beforeH/2f);
			 RotateAnimation rotateAnimation = new RotateAnimation(beforeRotateDegree, rotateDegree, Animation.ABSOLUTE, beforeW/2f, Animation.ABSOLUTE, beforeH/2f);
			 // The translation is a delta from the frame's current position: diffX = targetX -
			 // beforePosX.
			 TranslateAnimation translateAnimation = new TranslateAnimation(0f,diffX,0f,diffY);
			 animationSet.setInterpolator(new LinearInterpolator());
			 translateAnimation.setInterpolator(new LinearInterpolator());
			 animationSet.addAnimation(scaleAnimation);
			 animationSet.addAnimation(rotateAnimation);
			 animationSet.setDuration((long)(moveSec*1000));
			 // fillAfter keeps the image at its end scale and rotation; the frame's translate has
			 // no fill, so its listener sets the target position directly.
			 animationSet.setFillAfter(true);
			 animationSet.setFillEnabled(true);
			 translateAnimation.setDuration((long)(moveSec*1000));

			 final List<Float> valueList = betweenTransform;
			 translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				 @Override
				  public void onAnimationStart(Animation animation) {		
				  }
				 @Override
				  public void onAnimationRepeat(Animation animation) {}
				 @Override
				  public void onAnimationEnd(Animation animation) {
	    		     // At the end the frame gets the stored target x/y through the same layout
	    		     // helper showCharacter uses, its animation is cleared, and the script
	    		     // advances.
	    		     androidx.core.app.c_2.d0((FrameLayout) findViewById(imgBaseId), (int)(ResourceHolder.viewHeight+1000+1000), (int)(ResourceHolder.viewWidth+1000+1000), (int)(float)valueList.get(2), (int)(float)valueList.get(3));
	    		     ((FrameLayout) findViewById(imgBaseId)).setAnimation(null);
	               scriptIndex += 1;
	               runNextCommand();
	  				
				   } 
				      });
				// The listener reads this same list through valueList, so these writes, made
				// before the animation starts, are what it applies at the end.
				betweenTransform.set(0, rotateDegree);
				betweenTransform.set(1, scaleFactor);
				betweenTransform.set(2, targetX);
				betweenTransform.set(3, targetY);
				betweenTransform.set(4, beforeW);
				betweenTransform.set(5, beforeH);
				betweenTransform.set(6, charaTransforms.get(targetId)[6]);
				betweenTransform.set(8, charaTransforms.get(targetId)[8]);
				betweenTransform.set(9, charaTransforms.get(targetId)[9]);
				if(isRestore){
				androidx.core.app.c_2.d0((FrameLayout) findViewById(imgBaseId), (int)(ResourceHolder.viewHeight+1000+1000), (int)(ResourceHolder.viewWidth+1000+1000), (int)(float)betweenTransform.get(2), (int)(float)betweenTransform.get(3));
				} else {
				((ImageView)findViewById(targetId)).startAnimation(animationSet);
			     ((FrameLayout) findViewById(imgBaseId)).startAnimation(translateAnimation);
				}
				// Stored as an array snapshot, which the next move reads as its start.
				charaTransforms.put(targetId,betweenTransform.toArray(new Float[]{}));

	}
    
/**
 * Shows an "auto_m" message. The arguments end in five fields; the fifth and fourth from the end
 * are the delay in seconds and an instant flag, so "Hello,2.5,1,a,b,c" gives text "Hello", 2.5 s
 * and instant. Instant shows and logs the first page, waits, then continues; otherwise an auto
 * TypingHandler types it.
 */
public void showNextLine() {
    bgLayout.setEnabled(false);
    String[] tmp = currentArgs.split(",");
    int target =tmp.length;
    final float seconds = Float.parseFloat(tmp[target - 5]);
	if (tmp[target - 4].equals("1")) {
		textView.setText(pages.get(0));
		backLog.add(textView.getText().toString());
		pages.remove(0);
		final Handler handler = new Handler();
	      new Thread(new Runnable(){
	      public void run(){
	        try{
	        	// Runs on a worker thread; the continuation is posted back to the thread that
	        	// created the handler.
	        	Thread.sleep((long)(seconds * 1000));

	        }catch(Exception e){}
	        handler.post(new Runnable(){
	          public void run(){
	            waitState = 0;
	            runNextCommand();
	          }
	        });
	      }
	    }).start();
	} else {
    	typingHandler = new TypingHandler(true,seconds);
    	typingHandler.sendEmptyMessage(1);
	}

}

/**
 * Shows or updates one sprite. With isAfter false it creates an image view with the sprite id
 * inside a new frame with id + 10000; with isAfter true it reuses both. It then sets facing,
 * rotation and position from posType 0 to 2 or the custom zoom of posType 3, records the
 * transform, sets the bitmap, optionally fades in, and for isAfter resumes the script.
 */
public void showCharacter(String charaId,String fineName,String fadeFlag,String frontFlag,String facingFlag,String posType,String zoom,final boolean isAfter) {

	final Matrix matrix = new Matrix();
	int imgWidth = BitmapUtils.getBitmapWidth(PlayActivity.this, fineName);
	int imgHeight = BitmapUtils.getBitmapHeight(PlayActivity.this, fineName);
	Bitmap tmpBitmap = BitmapUtils.loadBitmap(PlayActivity.this, fineName);

	Float[] valueList = new Float[10];
	if(!isAfter){
		FrameLayout imageSection;
		if(frontFlag.equals("1")){
			imageSection = (FrameLayout) findViewById(R.id.image_section);
		}else{
			imageSection = (FrameLayout) findViewById(R.id.image_section);
		}	
	
	ImageView addedImage = new ImageView(PlayActivity.this);
	FrameLayout demoImageBase = new FrameLayout(PlayActivity.this);
		// Front sprites are moved to child index count - 1, where count is the number of front
		// sprites in shownCharas; processCharacter stores this one first, so count is at least 1.
		// With two earlier front sprites the index is 2.
		if(frontFlag.equals("1")){
			demoImageBase.addView(addedImage);
			imageSection.addView(demoImageBase);
		    int count = 0;
		    for(Map.Entry<String,String[]> e:shownCharas.entrySet()){
		    	if(e.getValue()[4].equals("1")){
		    		count++;
		    	}
		    }
			System.out.println(count);
			ViewGroup parentView = (ViewGroup) demoImageBase.getParent();
			if (parentView != null) {
			    parentView.removeView(demoImageBase);
			    parentView.addView(demoImageBase, count - 1);
			}
		}else{
			demoImageBase.addView(addedImage);
			imageSection.addView(demoImageBase);
		}

	// This id pairing, image id and frame id + 10000, is what every other method uses to find a
	// sprite's views.
	addedImage.setId(Integer.parseInt(charaId));
	// 画像を包む枠のIDは画像のID + 10000
	demoImageBase.setId(Integer.parseInt(charaId) + 10000);
	}
    float scaleFactor = 1f;
    ImageView iv;
    // Front sprites are only flipped for facing; no transform is recorded, so moveCharacter skips
    // them.
    if(frontFlag.equals("1")){
    	iv = (ImageView) findViewById(Integer.parseInt(charaId));
    	if(facingFlag.equals("0")){
    	iv.setScaleX(1.0f);
        }else{
    	iv.setScaleX(-1.0f);
    	}

    }else if(!posType.equals("3")){
        	iv = (ImageView) findViewById(Integer.parseInt(charaId));
        	FrameLayout imgBase = (FrameLayout) findViewById(Integer.parseInt(charaId) + 10000);
        	if(facingFlag.equals("0")){
        	iv.setScaleX(1.0f);
        	iv.setScaleY(1.0f);
        	}else{
        	iv.setScaleX(-1.0f);
        	iv.setScaleY(1.0f);
        	scaleFactor = -1f;
        	}
        	iv.setRotation(0f);
        	if(posType.equals("0")){
        		valueList[0] = 0f;
        		valueList[1] = scaleFactor;
        		// At scale 1.5, a 300 px wide image gets 360 - 225 + 30 - 1000 = -835; the y value
        		// below puts the image's bottom at viewWidth.
        		valueList[2] = ResourceHolder.scaleFactor*480f/2-((imgWidth*ResourceHolder.scaleFactor)/2f)+20f*ResourceHolder.scaleFactor-1000;
        		valueList[3] = ResourceHolder.viewWidth-(imgHeight*ResourceHolder.scaleFactor)-1000;
        		valueList[4] = imgWidth * ResourceHolder.scaleFactor;
        		valueList[5] = imgHeight * ResourceHolder.scaleFactor;
        		valueList[6] = scaleFactor;
        		valueList[7] = 0f;
        		valueList[8] = (float)imgWidth;
        		valueList[9] = (float)imgHeight;
        		androidx.core.app.c_2.d0(imgBase, (int)(ResourceHolder.scaleFactor*960f)+1000+1000,ResourceHolder.viewWidth+1000+1000, valueList[2].intValue(), valueList[3].intValue());
        		androidx.core.app.c_2.c0(iv, 1000, 1000);
        		charaTransforms.put(Integer.parseInt(charaId), valueList);
        	}else if(posType.equals("1")){
        		valueList[0] = 0f;
        		valueList[1] = scaleFactor;
        		valueList[2] = ResourceHolder.scaleFactor*480f-((imgWidth*ResourceHolder.scaleFactor)/2f)-1000;
        		valueList[3] = ResourceHolder.viewWidth-(imgHeight*ResourceHolder.scaleFactor)-1000;
        		valueList[4] = imgWidth * ResourceHolder.scaleFactor;
        		valueList[5] = imgHeight * ResourceHolder.scaleFactor;
        		valueList[6] = scaleFactor;
        		valueList[7] = 0f;
        		valueList[8] = (float)imgWidth;
        		valueList[9] = (float)imgHeight;
        		androidx.core.app.c_2.d0(imgBase, ResourceHolder.viewHeight-(ResourceHolder.quality*2)+1000+1000,ResourceHolder.viewWidth+1000+1000, valueList[2].intValue(), valueList[3].intValue());
        		androidx.core.app.c_2.c0(iv, 1000, 1000);
        		charaTransforms.put(Integer.parseInt(charaId), valueList);
        	}else if(posType.equals("2")){
        		valueList[0] = 0f;
        		valueList[1] = scaleFactor;
        		valueList[2] = ResourceHolder.scaleFactor*480f/2-((imgWidth*ResourceHolder.scaleFactor)/2f)+460f*ResourceHolder.scaleFactor-1000;
        		valueList[3] = ResourceHolder.viewWidth-(imgHeight*ResourceHolder.scaleFactor)-1000;
        		valueList[4] = imgWidth * ResourceHolder.scaleFactor;
        		valueList[5] = imgHeight * ResourceHolder.scaleFactor;
        		valueList[6] = scaleFactor;
        		valueList[7] = 0f;
        		valueList[8] = (float)imgWidth;
        		valueList[9] = (float)imgHeight;
        		androidx.core.app.c_2.d0(imgBase, ResourceHolder.viewHeight-(ResourceHolder.quality*2)+1000+1000,ResourceHolder.viewWidth+1000+1000, valueList[2].intValue(), valueList[3].intValue());
        		androidx.core.app.c_2.c0(iv, 1000, 1000);
        		charaTransforms.put(Integer.parseInt(charaId), valueList);
        	}
    }else{
				iv = (ImageView) findViewById(Integer.parseInt(charaId));
				//valueListを入れる
		    	FrameLayout imgBase = (FrameLayout) findViewById(Integer.parseInt(charaId) + 10000);
		        String[] tmpArgs = zoom.split("zz");
		        if(facingFlag.equals("0")){
		        iv.setScaleX(Float.parseFloat(tmpArgs[1]));	
		        valueList[1] = Float.parseFloat(tmpArgs[1]);
		        valueList[6] = Float.parseFloat(tmpArgs[1]);
		        }else{
		        iv.setScaleX(Float.parseFloat(tmpArgs[1])*-1f);
		        valueList[1] = Float.parseFloat(tmpArgs[1])*-1f;
		        valueList[6] = Float.parseFloat(tmpArgs[1])*-1f;	
		        }
		        iv.setScaleY(Float.parseFloat(tmpArgs[1]));
		        iv.setRotation(Float.parseFloat(tmpArgs[0]));	
	            valueList[0] = Float.parseFloat(tmpArgs[0]);        
		        
		        float aposY = Float.parseFloat(tmpArgs[3]);
		        float aposX = Float.parseFloat(tmpArgs[2]);
		        
		          aposY = (aposY*2*ResourceHolder.scaleFactor);
		          aposX = (aposX*2*ResourceHolder.scaleFactor);
		            valueList[2] = aposX-1000f;
		            valueList[3] = aposY-1000f;
		        androidx.core.app.c_2.d0(imgBase, ResourceHolder.viewHeight+1000+1000,ResourceHolder.viewWidth+1000+1000, (int)aposX-1000, (int)aposY-1000);
		        androidx.core.app.c_2.c0(iv, 1000, 1000);
		        
		        // matrix is a fresh identity matrix, so the copy keeps the bitmap's size, and [4]
		        // and [5] hold the unscaled size here, unlike the presets.
		        Bitmap tmpBitmap2 = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
		        tmpBitmap = tmpBitmap2;
				valueList[4] = (float)tmpBitmap.getWidth();
				valueList[5] = (float)tmpBitmap.getHeight();
				valueList[7] = 0f;
				valueList[8] = (float)imgWidth;
				valueList[9] = (float)imgHeight;
	            charaTransforms.put(Integer.parseInt(charaId), valueList);
    }
			iv.setImageBitmap(tmpBitmap);

		// The fade-in runs only when fadeFlag is "1" outside skipMode; for a change (isAfter) the
		// script continues after the fade, otherwise at once.
		if(fadeFlag.equals("1") && !skipMode){

	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.chara_fadein);
	        iv.startAnimation(animation);
	    	animation.setAnimationListener(new Animation.AnimationListener() {
	        	
	         @Override
	         public void onAnimationStart(Animation animation) {
	             
	         }

	         @Override
	         public void onAnimationRepeat(Animation animation) {
	         }

	         @Override
	         public void onAnimationEnd(Animation animation) {
	        	if(isAfter){
					  continueScript();
				  }
	         }
	     });	
	       }else{        
				    if(isAfter){
					  continueScript();
				    }          
	        }  
	

}
	/**
	 * Parses "i" and "ci" arguments: "id,file,pos,fade,front[,facing]" for a new sprite or
	 * "id,file,pos,fade[,facing]" for a change, either optionally followed by "***" and custom
	 * zoom values. A new sprite is stored and shown. A change to an unknown id just continues;
	 * otherwise it keeps the front flag stored when the sprite was created, updates the stored
	 * position type, and animates the change.
	 */
	public void processCharacter(boolean isAfter) {
		String[] tmp = null;
		String[] tmp2 = null;
		boolean containsExtra = currentArgs.contains("***");
		String tmp3 = "",target1 = "",target2 = "",target4 = "",frontFlag = "",facingFlag = "",posType = "";
		if (containsExtra) {
			tmp = currentArgs.split("\\*\\*\\*");
			tmp2 = tmp[0].split(",");
			tmp3 = tmp[1];
            target1 = tmp2[0].contains("img_")?tmp2[0].replaceAll("img_", ""):tmp2[0];//id
			target2 = tmp2[1];//file
			posType = tmp2[2];//pos
			target4 = tmp2[3];//fadein
		} else {
			tmp2 = currentArgs.split(",");
			target1 = tmp2[0].contains("img_")?tmp2[0].replaceAll("img_", ""):tmp2[0];//id
			target2 = tmp2[1];//file
			posType = tmp2[2];//pos
			target4 = tmp2[3];//fadein
		}
		if(isAfter){
			if(!shownCharas.containsKey(target1)){
			    continueScript();
			    return;
			}
		}
		
	   if (!isAfter) {	
			frontFlag = tmp2[4];//front
			if(tmp2.length==6){
			facingFlag = tmp2[5];//facing
			}
		}else if(isAfter){
			frontFlag = shownCharas.get(target1)[4];
			// Without a fifth field, facingFlag stays empty and showCharacter takes the non-"0"
			// branch for it.
			if(tmp2.length==5){
			facingFlag = tmp2[4];	
			}
		}
	   
	   if (!isAfter) {	
			// The raw split array is stored, so later code can read index 4 as the front flag and
			// index 2 as the position type.
			shownCharas.put(target1, tmp2);
		}else if(isAfter){
			shownCharas.get(target1)[2] = posType;
		}
		

		if (frontFlag.equals("1")) {
			String[] effectInfo = target2.split("_");

			if (isAfter) {
				animateCharacterChange(target1,target2,target4,frontFlag,facingFlag,posType,tmp3);
			} else {
				showCharacter(target1,target2,target4,frontFlag,facingFlag,posType,tmp3,isAfter);
			}
		} else {
			String[] effectInfo = target2.split("_");

			if (isAfter) {	
				ImageView iv = ((ImageView) findViewById(Integer.parseInt(target1)));
		    	iv.setAnimation(null);
				animateCharacterChange(target1,target2,target4,frontFlag,facingFlag,posType,tmp3);
			} else {
				showCharacter(target1,target2,target4,frontFlag,facingFlag,posType,tmp3,isAfter);
			}
		}

	}
/**
 * Auto messages go to showNextLine. Manual messages are typed character by character in normal
 * reading, or shown page by page through typeNextPage when autoMode is on.
 */
public void waitForInput(boolean isAuto){
    ((ImageView)findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
	if(autoMode == 0){
		if(isAuto){
			showNextLine();
		}else{
    	typingHandler = new TypingHandler(false);
    	typingHandler.sendEmptyMessage(1);
		}
	} else {
		if(isAuto){
			showNextLine();
		} else {
        	typeNextPage();
		}
	}

}

/**
 * After 50 ms on a worker thread, shows and logs the next page on the thread that created the
 * handler, then repeats until pages is empty and runs the next command; three pages take about 150
 * ms. Called with pages already empty, it does nothing further.
 */
public void typeNextPage(){
	 final Handler handler = new Handler();
     new Thread(new Runnable(){
	      public void run(){
	    	  try{
	      		Thread.sleep(50);
	      	  }catch(Exception e){
	         }
	         handler.post(new Runnable(){
	           public void run(){
	               
	                        if(pages.size() > 0){
	                           textView.setText(pages.get(0));
	                           backLog.add(textView.getText().toString());
	                           pages.remove(0);
	         	              
	                            if(pages.size() == 0){
	                        	runNextCommand();
	                            } else {
	                        	typeNextPage();
	                            }
	                        }
	                        
	                        }

	         });
	      }
	     }).start();	
}

	/**
	 * Releases every player started by "sse".
	 */
	public void stopSoundEffects(){
		for(RepeatPlayer pl:seList){
			pl.release();
		}
		
	}
    		
    /**
     * Arguments are "scene" or "scene z*z*z effect", with the effect defaulting to "0"; the index
     * is reset before switchBackground clears the sprites and continues.
     */
    public void jumpToScene(String sceneName){
    	String cmds[] = sceneName.split("z\\*z\\*z");

    	  sceneId = cmds[0];
    	  scriptIndex = 0;
    	  String effect = cmds.length == 1?"0":cmds[1];
    	  switchBackground(effect);
    
    	
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics); // スクリーンサイズの取得
	// viewWidth stores the display's heightPixels and viewHeight its widthPixels. scaleFactor maps
	// 640 design units onto viewWidth, so 1080 px gives 1.6875.
	ResourceHolder.viewWidth = metrics.heightPixels;
	ResourceHolder.viewHeight = metrics.widthPixels;
	ResourceHolder.scaleFactor = (float)ResourceHolder.viewWidth/640f;
	ResourceHolder.defaultMatrix = new Matrix();
	ResourceHolder.defaultMatrix.postScale(ResourceHolder.scaleFactor, ResourceHolder.scaleFactor);
	ResourceHolder.assetManager = getAssets();
    // Half the space left across viewHeight after a 960-unit stage: 2400 px at scale 1.6875 gives
    // (2400 - 1620) / 2 = 390.
    ResourceHolder.quality = (int)(((float)ResourceHolder.viewHeight - (960f*ResourceHolder.scaleFactor))/2);
    textWidth = ResourceHolder.viewHeight-40;    
    sceneCommands  = new HashMap<String,List<String>>();   
    sceneArgs  = new HashMap<String,List<String>>();
    shownCharas = new HashMap<String,String[]>();
    charaTransforms = new HashMap<Integer,Float[]>();
	vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	ambientPlayer = new AmbientSoundPlayer(this);
    bgmPlayer = new BgmPlayer();
    seList = new ArrayList<RepeatPlayer>();
	textView = (TextView) findViewById(R.id.text_window_tv);
    bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/icon_next.png");
    ((ImageView)findViewById(R.id.icon_next_iv)).setImageBitmap(bitmap);
    FrameLayout.LayoutParams param = 
    	new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    param.setMargins(0, 0, (int)(5 * ResourceHolder.scaleFactor), (int)(5 * ResourceHolder.scaleFactor));
    param.gravity = Gravity.RIGHT|Gravity.BOTTOM;
    ((ImageView)findViewById(R.id.icon_next_iv)).setLayoutParams(param);
    ((ImageView)findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
    
    // The back log list is viewWidth minus 100 design units tall.
    int someHeight = (int)(ResourceHolder.viewWidth-100*ResourceHolder.scaleFactor);
    FrameLayout.LayoutParams param3 = 
        	new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            someHeight); 
    ((ListView)findViewById(R.id.back_log_lv)).setDividerHeight(10);
    ((ListView)findViewById(R.id.back_log_lv)).setLayoutParams(param3);
    bitmap = BitmapUtils.loadBitmap(PlayActivity.this, "Common/btn_choice_select.png");
    ((ImageView)findViewById(R.id.btn_back_log_close_iv)).setImageBitmap(bitmap);
    ((ImageView)findViewById(R.id.btn_back_log_close_iv)).setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) { 
		  if(event.getAction() == MotionEvent.ACTION_UP){
		    Animation animation = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.chara_fadeout); 
		    animation.setDuration(500);
		    animation.setInterpolator(new LinearInterpolator());
		    animation.setAnimationListener(new Animation.AnimationListener() {  
		 	@Override
		         public void onAnimationEnd(Animation animation) {
		               // アニメーション後の処理
		 		((FrameLayout)findViewById(R.id.back_log_window_fl)).setVisibility(View.INVISIBLE);
		             }
		 	@Override
	            public void onAnimationRepeat(Animation animation) {}
			@Override
		        public void onAnimationStart(Animation animation) {}
		         });		        		   
		 ((FrameLayout)findViewById(R.id.back_log_window_fl)).startAnimation(animation);

		          }
		        return true;
		}
	});
    FrameLayout.LayoutParams param2 = 
        	new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.BOTTOM);
    param2.setMargins(0, 0, (int)(10*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor));
    ((FrameLayout)findViewById(R.id.back_log_close_btn_fl)).setLayoutParams(param2);
    ((TextView)findViewById(R.id.back_log_close_tv)).setTextColor(Color.argb(255,255,255,255));

    
    ((TextView)findViewById(R.id.back_log_close_tv)).setText("Close");
    
    DownloadStore store = new DownloadStore(PlayActivity.this);
    NovelExporter exporter = new NovelExporter(PlayActivity.this);
    JSONObject obj;
    Map<String,String> idObj = null;
    try {
    	playType = getIntent().getIntExtra("playType", 0);
    	switch (playType) {
    	// The saved novel JSON is under "novelData" in the save record, with the novel itself
    	// under "novel_data"; idObj keeps the save record for continuing.
    	case 0:
    		novelId = getIntent().getStringExtra("novelId");
    		idObj = store.getSaveData(novelId);
    		String jsonStr = store.getSaveData(novelId).get("novelData");
    		obj = new JSONObject(jsonStr);
    		obj = obj.getJSONObject("novel_data");
    		specialThanks = obj.getString("special_thanks");
    		authorName = obj.getString("author_name");
    		break;
    	// The exported map is turned directly into the novel object, and the author shown is the
    	// "nickname" user setting.
    	case 1:
    	case 2:
            Map<String,String> rawMap = exporter.exportNovel(getIntent().getIntExtra("userNovelId", 0));
            obj = new JSONObject(rawMap);
    		authorName = getSharedPreferences("userConfig", MODE_PRIVATE).getString("nickname", "");
    		break;
    	default:
    		String novelJson = getIntent().getStringExtra("json");
    		obj = new JSONObject(novelJson);
    		obj = obj.getJSONObject("novel_data");
    		break;
    	}
    	// Each script entry is split at its first "::", so "bgm::town,1" gives command "bgm" and
    	// arguments "town,1"; entries without "::" are only printed and skipped. A repeated
    	// scene_id replaces the earlier lists.
    	JSONArray scenes = obj.getJSONArray("scenes");
    for (int i = 0;i<scenes.length();i++){
    	JSONArray actions = obj.getJSONArray("scenes").getJSONObject(i).getJSONArray("script");
		 sceneId = obj.getJSONArray("scenes").getJSONObject(i).getString("scene_id");
		 List<String> commands = new ArrayList<String>();
		 List<String> args = new ArrayList<String>();

    for (int l = 0;l<actions.length(); l++){
    	//コマンドと引数に分離
    	String raw = actions.getString(l);
    	if(raw.contains("::")){
    		String[] tmp = raw.split("::",2);
    		commands.add(tmp[0]);
    		args.add(tmp[1]);
    		collectBackgrounds(tmp[0],tmp[1]);
    	} else {
    		System.out.println("スクリプト破損");
    	}

    }
    	sceneCommands.put(sceneId, commands);
    	sceneArgs.put(sceneId, args);
    
    }
    } catch (JSONException e) {
           runNextCommand();
           return;
    }
    try {
    // Every flag in parameter_mst starts at 0. For playType 1 and 2 its display name is recorded
    // and the list adapter is rebuilt after each flag; a missing parameter_mst leaves parameters
    // empty.
    JSONArray paramArray = obj.getJSONArray("parameter_mst");
    for (int m = 0;m<paramArray.length();m++){
    	parameters.put(paramArray.getJSONObject(m).getString("flag_name"), 0);
    	if(playType == 1 || playType == 2){  
        	parameterNames.put(paramArray.getJSONObject(m).getString("flag_name"), 
        		paramArray.getJSONObject(m).getString("name"));
        	List<String> tmp = new ArrayList<String>();
        	for (String e:parameters.keySet()){
        		tmp.add(parameterNames.get(e)+" : "+String.valueOf(parameters.get(e))); 
        	}
          	float size = 20f * ResourceHolder.scaleFactor;
          	paramAdapter = new BackLogAdapter(tmp,size);
          	((ListView)findViewById(R.id.parameter_item_lv)).setAdapter(paramAdapter);
    		}

    }
    } catch (JSONException e) {
    }
    try {
        bgLayout = (FrameLayout) findViewById(R.id.bg);
        bgLayout.setClickable(true);
        bgLayout.setOnTouchListener(new PlayTouchListener(PlayActivity.this));
    	layoutViews();
   // isContinue "0" starts at the first scene. Any other value restores scene, index, music and
   // flag values from the save record, then restoreScene rebuilds the sprites.
   if(playType == 0){
    String shouldContinue = getIntent().getStringExtra("isContinue");
    if(shouldContinue.equals("0")){
    	sceneId = obj.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
    } else {
    	sceneId = idObj.get("saveSceneId");
    	playingBgm = idObj.get("playingBgm");
    	scriptIndex = Integer.parseInt(idObj.get("saveScriptNo"));
    	JSONObject saveObj = new JSONObject(idObj.get("parameterValue"));
    	Iterator<String> keys = saveObj.keys();
    	while(keys.hasNext()){
    		String flag = keys.next();
    		parameters.put(flag,saveObj.getInt(flag));
    	}
		String scriptIndex = String.valueOf(this.scriptIndex);	

    	restoreScene();
    }
   } else if(playType == 1){
    sceneId = obj.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
   } else if(playType == 2){
    // Test values look like "{flag_1=3, flag_2=0}": braces are stripped, entries split on commas
    // and trimmed, and each "name=value" parsed, setting flag_1 to 3 and flag_2 to 0. Text without
    // "flag" is ignored.
    sceneId = getIntent().getStringExtra("startSceneId");
    String testParam = getIntent().getStringExtra("testDefaultParams");
    testParam = testParam.replace("{", "").replace("}","");
    System.out.println(testParam);
    if(testParam.contains("flag")){
        String tmp[] = testParam.split(",");
        for (int m=0;m<tmp.length;m++){
        	tmp[m] = tmp[m].trim();
        	int index = tmp[m].indexOf("=");
        	String flagName = tmp[m].substring(0, index);
        	int value = Integer.parseInt(tmp[m].substring(index + 1));
    	    parameters.put(flagName, value);	
        }
    }
       	System.out.println(parameters.toString());
   }else{
    sceneId = obj.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
   }
   System.out.println(obj.toString());

    	
    } catch (JSONException e) {
    }
    // Starts playback at scriptIndex: 0 for a new start or the saved index for a continue.
    runNextCommand();
}

   
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.animation, menu);
		return true;
	}
	

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	   /**
	    * Back asks for confirmation; OK calls finishScene(true), which finishes without the ending
	    * screen. Back is consumed either way, and other keys return false.
	    */
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        if((keyCode == KeyEvent.KEYCODE_BACK)){
	            new AlertDialog.Builder(PlayActivity.this)
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setTitle("ノベルを終了してよろしいですか？")
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                    	  finishScene(true);
	                      }
	                })
	                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                      }
	                })
	                .show();

	        return true;

	        }
	        return false;
	    }
	@Override
	public final void onPause(){
		super.onPause();
		bgmPlayer.pause();
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		if(bgmPlayer != null){
		  bgmPlayer.resume();
		}
		
		if(mediaPlayer!=null){
			if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
			}
		}

	}

    /**
     * Called for every parsed command. For "i" and "ci", the file is the second comma field before
     * any "***"; names containing "bg_" are appended in script order, duplicates included.
     */
    public void collectBackgrounds(String command,String args) {
            if (command.equals("i") || command.equals("ci")) {
                String bg = "";
                if(args.contains("***")){
                	String tmp[] = args.split("\\*\\*\\*");
                	String tmp2[] = tmp[0].split(",");
                    bg = tmp2[1];
                }else{
                	String tmp2[] = args.split(",");
                    bg = tmp2[1];	
                }
                if (bg.contains("bg_")) {
                		bgImages.add(bg);
                }
                
            }
        
        
    }
}
