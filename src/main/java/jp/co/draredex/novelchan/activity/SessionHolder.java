package jp.co.draredex.novelchan.activity;

import android.app.Activity;

import e.a.a.a.audio.BgmPlayer;

/**
 * A static holder, so every activity shares one BgmPlayer.
 */
class SessionHolder extends Activity {
	BgmPlayer mediaController = new BgmPlayer();

}
