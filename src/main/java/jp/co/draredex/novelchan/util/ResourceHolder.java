/*
 * Holds app-wide static values, such as the transform matrix and asset manager, that BitmapUtils
 * reads.
 */
package jp.co.draredex.novelchan.util;

import android.content.res.AssetManager;
import android.graphics.Matrix;

public class ResourceHolder {
 public static Matrix defaultMatrix;
 public static int viewWidth;
 public static int viewHeight;
 public static AssetManager assetManager;
 public static float scaleFactor;
 public static int quality;
}
