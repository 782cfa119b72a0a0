/*
 * Holds the BgmPlayer that GameActivity shares through its static field.
 */
package jp.co.draredex.novelchan.activity;

import android.app.Activity;

import app.audio.BgmPlayer;

class SessionHolder extends Activity {
	BgmPlayer mediaController = new BgmPlayer();

}
