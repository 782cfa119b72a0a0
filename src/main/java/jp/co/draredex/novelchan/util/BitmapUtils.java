/*
 * Loads and measures bitmaps from the shared asset manager, the app's assets, internal storage or
 * paths prefixed with AppState.title, downscaling them by sample size or through a matrix. It also
 * holds helpers for stream copying, view teardown, serialized object files, HMAC hex digests, a
 * version check and text escaping. The asset loaders try their sources in a fixed order and stop
 * at the first successful decode, giving null, or 0 for size queries, when all fail. Decode state
 * lives in static fields shared by these loaders, including one decodeOptions object, so calls
 * must not overlap. The sample-size decoders read bounds through computeSampleSize first and then
 * reopen the source for the real decode.
 */
package jp.co.draredex.novelchan.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.AppState;

public class BitmapUtils {

    /**
     * Chunk buffer reused by every internal-storage fallback read, filled up to 1024 bytes per
     * read call.
     */
    private static byte[] readBuffer;
    /**
     * Streams for the current decode are held in static fields and set back to null after use, so
     * all loaders share them.
     */
    private static BufferedInputStream assetStream;
    private static FileInputStream fileInput;
    private static BufferedInputStream fileBuffer;
    private static ByteArrayOutputStream byteOutput;
    /**
     * Created lazily by the size queries with RGB_565 and purgeable set, and replaced outright by
     * loadBitmapInternal with an object lacking inPurgeable; later size queries reuse whichever
     * object is present.
     */
    private static Options decodeOptions;
    /**
     * Result of the latest decode; loaders clear it before and after use so no bitmap stays in the
     * field between calls.
     */
    private static Bitmap decodedBitmap;

    static {
        readBuffer = new byte[1024];
    }

    /**
     * Renders bytes as lowercase hex, two digits per byte: -1 becomes 255 and then "ff", and 10
     * becomes "a", padded to "0a", so the output is always twice the array length.
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int byteValue = bytes[i] < (byte) 0 ? bytes[i] + 256 : bytes[i] + 0;
            if (byteValue < 16)
                stringBuffer.append("0");
            stringBuffer.append(Integer.toString(byteValue, 16));
        }
        return stringBuffer.toString();
    }

    /**
     * Clears the background, adapter, click listener and image, then removes the view from its
     * parent, swallowing failures such as a null or non-ViewGroup parent. A ListView is not an
     * ImageView, so after its adapter is cleared it also takes the ViewGroup branch and its
     * children are released.
     */
    public static final void releaseView(View view) {
        try {
            view.setBackgroundDrawable(null);
        } catch (Exception e2) {
        }
        if (view instanceof ListView) {
            ((ListView) view).setAdapter(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setOnClickListener(null);
            imageView.setImageDrawable(null);
            try {
                ((ViewGroup) view.getParent()).removeView(view);
            } catch (Exception e3) {
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Each released child removes itself from this group.
            while (viewGroup.getChildCount() > 0) {
                // Index 0 is taken each time because the child's own removal shifts the next one
                // down; the loop ends once the group is empty.
                releaseView(viewGroup.getChildAt(0));
            }
            try {
                ((ViewGroup) view.getParent()).removeView(view);
            } catch (Exception e4) {
            }
        } else {
            try {
                ((ViewGroup) view.getParent()).removeView(view);
            } catch (Exception e5) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves the input open for the caller.
     * On any failure the output is closed and the original throwable is rethrown unchecked, so the
     * signature declares no IOException.
     */
    public static void copyStreamToFile(InputStream input, File output) {
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        try {
            fos = new FileOutputStream(output);
            while (true) {
                int read = input.read(buffer);
                if (read < 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
            fos.close();
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    throw sneakyThrow(e3);
                }
            }
            throw sneakyThrow(th);
        }
    }

    /**
     * Same contract as copyStreamToFile, but it reads one byte at a time and relies on the
     * BufferedOutputStream to batch the writes; closing the buffer first flushes it into
     * fileOutput.
     */
    public static void copyStreamToPath(InputStream input, String outputPath) {
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(outputPath);
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(fileOutput);
            while (true) {
                int byteRead = input.read();
                if (byteRead == -1) {
                    break;
                }
                bufferedOutput.write(byteRead);
            }
            bufferedOutput.close();
            fileOutput.flush();
            fileOutput.close();
        } catch (Throwable th) {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e3) {
                    throw sneakyThrow(e3);
                }
            }
            throw sneakyThrow(th);
        }
    }

    /**
     * Checks for a downloaded file in the app's private files directory, with type choosing the
     * name: 1 gives c_<name>.png, 2 bg_<name>.jpg, 3 <name>.mp3, and 4 to 6 se_, as_ or vc_
     * prefixed .mp3. Any other type returns false without touching storage.
     */
    public static boolean hasCachedResource(Activity activity, int type, String filename) {
        if (type == 1) {
            return activity.getFileStreamPath("c_" + filename + ".png").exists();
        } else if (type == 2) {
            return activity.getFileStreamPath("bg_" + filename + ".jpg").exists();
        } else if (type == 3) {
            return activity.getFileStreamPath(filename + ".mp3").exists();
        } else if (type == 4) {
            return activity.getFileStreamPath("se_" + filename + ".mp3").exists();
        } else if (type == 5) {
            return activity.getFileStreamPath("as_" + filename + ".mp3").exists();
        } else if (type == 6) {
            return activity.getFileStreamPath("vc_" + filename + ".mp3").exists();
        } else {
            return false;
        }
    }

    /**
     * Decodes the whole image only to read its height, trying the asset manager first and then
     * internal storage; returns 0 if neither source decodes.
     */
    public static int getBitmapHeight(Context context, String assetPath) {
        int height = 0;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (decodeOptions == null) {
            decodeOptions = new Options();
            decodeOptions.inPreferredConfig = config;
            decodeOptions.inPurgeable = true;
        }
        decodedBitmap = null;
        try {
            assetStream = new BufferedInputStream(ResourceHolder.assetManager.open(assetPath), 8192);
            decodedBitmap = BitmapFactory.decodeStream(assetStream, null, decodeOptions);
            assetStream.close();
            assetStream = null;
        } catch (Exception e) {
        }
        if (decodedBitmap == null) {
            try {
                // Fall back to the downloaded copy in internal storage.
                fileInput = context.openFileInput(assetPath.replace("/", "__"));
                fileBuffer = new BufferedInputStream(fileInput);
                byteOutput = new ByteArrayOutputStream();
                int read = -1;
                // Reads until read returns -1, so the whole file is held in memory before it is
                // decoded from the byte array.
                do {
                    read = fileBuffer.read(readBuffer);
                    if (read >= 0)
                        byteOutput.write(readBuffer, 0, read);
                } while ((read >= 0));
                byte[] bytes = byteOutput.toByteArray();
                decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                fileInput.close();
                fileBuffer.close();
                byteOutput.close();
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } catch (Exception e2) {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } finally {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            }
        }
        if (decodedBitmap != null) {
            Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), ResourceHolder.defaultMatrix, true);
            // The height comes from the decoded source, and the field is cleared so no image stays
            // referenced after return.
            height = decodedBitmap.getHeight();
            decodedBitmap = null;
        }
        return height;
    }

    /**
     * Mirror of getBitmapHeight that returns the decoded width, with the same source order and 0
     * when nothing decodes.
     */
    public static int getBitmapWidth(Context context, String assetPath) {
        int width = 0;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (decodeOptions == null) {
            decodeOptions = new Options();
            decodeOptions.inPreferredConfig = config;
            decodeOptions.inPurgeable = true;
        }
        decodedBitmap = null;
        try {
            assetStream = new BufferedInputStream(ResourceHolder.assetManager.open(assetPath), 8192);
            decodedBitmap = BitmapFactory.decodeStream(assetStream, null, decodeOptions);
            assetStream.close();
            assetStream = null;
        } catch (Exception e) {
        }
        if (decodedBitmap == null) {
            try {
                // Fall back to the downloaded copy in internal storage.
                fileInput = context.openFileInput(assetPath.replace("/", "__"));
                fileBuffer = new BufferedInputStream(fileInput);
                byteOutput = new ByteArrayOutputStream();
                int read = -1;
                do {
                    read = fileBuffer.read(readBuffer);
                    if (read >= 0)
                        byteOutput.write(readBuffer, 0, read);
                } while ((read >= 0) ? true : false);
                byte[] byteArray = byteOutput.toByteArray();
                decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                fileInput.close();
                fileBuffer.close();
                byteOutput.close();
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } catch (Exception e2) {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } finally {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            }
        }
        if (decodedBitmap != null) {
            Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), ResourceHolder.defaultMatrix, true);
            width = decodedBitmap.getWidth();
            decodedBitmap = null;
        }
        return width;
    }

    /**
     * Reads only the bounds, closes both streams and returns the largest power of two not above
     * the larger of width/maxDimension and height/maxDimension, or 0 when neither ratio exceeds 2.
     * Example: 2000x1500 with 480 gives ratios 4.17 and 3.13, floor 4, and the loop sets 2 and
     * then 4 before 8 exceeds it, returning 4.
     */
    private static int computeSampleSize(InputStream stream, float maxDimension) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(stream);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, decodeOptions);
        float widthRatio = ((float) decodeOptions.outWidth) / maxDimension;
        float heightRatio = ((float) decodeOptions.outHeight) / maxDimension;
        inputStream.close();
        // The caller's stream is closed here too, so callers must open a new stream for the real
        // decode.
        stream.close();
        int sampleSize = 0;
        if (widthRatio > 2.0f || heightRatio > 2.0f) {
            int maxRatio = (int) Math.floor((double) (widthRatio > heightRatio ? widthRatio : heightRatio));
            int powerOfTwo = 2;
            while (powerOfTwo <= maxRatio) {
                sampleSize = powerOfTwo;
                powerOfTwo *= 2;
            }
        }
        System.out.println(sampleSize);
        return sampleSize;
    }

    /**
     * Decodes AppState.title + filePath at the given sample size in RGB_565 with dithering;
     * returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap decodeSampledFile(String filePath, int sampleSize) {
        Bitmap bitmap = null;
        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(AppState.title + filePath, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Computes an HMAC-SHA256 over the input's default-charset bytes with a fixed key string and
     * returns the 32-byte result as 64 lowercase hex digits, or an empty string if the algorithm
     * or key is rejected.
     */
    public static String hmacSha256Hex(String input) {
        SecretKeySpec keySpec = new SecretKeySpec("YOUR_HMAC_KEY".getBytes(), "hmacSHA256");
        try {
            Mac mac = Mac.getInstance("hmacSHA256");
            mac.init(keySpec);
            byte[] digest = mac.doFinal(input.getBytes());
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (InvalidKeyException e) {
            return "";
        }
    }

    /**
     * Decodes at full size and, if the width exceeds 960 or the height exceeds 640, scales by the
     * smaller of 960/width and 640/height so the image fits both limits. Example: 1920x1080 gives
     * 0.5 and 0.59, so it is scaled by 0.5 to 960x540 and the original is recycled. Any failure
     * returns null.
     */
    public static Bitmap decodeScaledStream(InputStream stream) {
        Bitmap resultBitmap = null;
        try {
            BufferedInputStream inputStream = new BufferedInputStream(stream);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
            float widthRatio = 960.0f / ((float) decodeOptions.outWidth);
            float heightRatio = 640.0f / ((float) decodeOptions.outHeight);
            inputStream.close();
            stream.close();
            if (widthRatio < 1.0f || heightRatio < 1.0f) {
                float minScale = widthRatio > heightRatio ? heightRatio : widthRatio;
                Matrix matrix = new Matrix();
                matrix.postScale(minScale, minScale);
                Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, decodeOptions.outWidth, decodeOptions.outHeight, matrix, false);
                originalBitmap.recycle();
                resultBitmap = scaledBitmap;
            } else {
                resultBitmap = originalBitmap;
            }
            return resultBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isVersionAtLeast(String targetVersion) {
        String minimumVersion = "3.1.4.0";
        String[] minimumVersionParts = minimumVersion.split("\\.");
        String[] targetVersionParts = targetVersion.split("\\.");
        String minimumVersionStripped = "";
        String targetVersionStripped = "";
        // Join up to four version parts into one number, padding missing parts with "0".
        for (int i = 0; i < 4; i++) {
            if (i < minimumVersionParts.length) {
                minimumVersionStripped = minimumVersionStripped + minimumVersionParts[i];
            } else {
                minimumVersionStripped = minimumVersionStripped + "0";
            }
        }
        for (int i = 0; i < 4; i++) {
            if (i < targetVersionParts.length) {
                targetVersionStripped = targetVersionStripped + targetVersionParts[i];
            } else {
                targetVersionStripped = targetVersionStripped + "0";
            }
        }
        return Integer.valueOf(minimumVersionStripped).intValue() >= Integer.valueOf(targetVersionStripped).intValue();
    }

    /**
     * Uses the default RGB_565 purgeable options.
     */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        return loadBitmapWithOptions(context, assetPath, null);
    }

    /**
     * Tries three sources in order and stops at the first that decodes:
     * ResourceHolder.assetManager, the context's own assets, then a same-named file in internal
     * storage. The result is redrawn through ResourceHolder.defaultMatrix with filtering, and null
     * is returned when every source fails.
     */
    private static Bitmap loadBitmapWithOptions(Context context, String assetPath, Options options) {
        if (options == null) {
            options = new Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
        }
        decodedBitmap = null;
        try {
            assetStream = new BufferedInputStream(ResourceHolder.assetManager.open(assetPath), 8192);
            decodedBitmap = BitmapFactory.decodeStream(assetStream, null, options);
            assetStream.close();
            assetStream = null;
        } catch (Exception e) {
        }
        if (decodedBitmap == null) {
            try {
                assetStream = new BufferedInputStream(context.getAssets().open(assetPath), 8192);
                decodedBitmap = BitmapFactory.decodeStream(assetStream, null, options);
                assetStream.close();
                assetStream = null;
            } catch (Exception e2) {
            }
        }
        if (decodedBitmap == null) {
            try {
                // Unlike the size queries, this uses the path unchanged, with no
                // slash-to-underscore mapping.
                fileInput = context.openFileInput(assetPath);
                fileBuffer = new BufferedInputStream(fileInput);
                byteOutput = new ByteArrayOutputStream();
                int read = -1;
                do {
                    read = fileBuffer.read(readBuffer);
                    if (read >= 0)
                        byteOutput.write(readBuffer, 0, read);
                } while ((read >= 0) ? true : false);
                byte[] byteArray = byteOutput.toByteArray();
                // This decode takes no options, so a caller's sample size and config apply only to
                // the two asset reads.
                decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                fileInput.close();
                fileBuffer.close();
                byteOutput.close();
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } catch (Exception e3) {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            } finally {
                fileInput = null;
                fileBuffer = null;
                byteOutput = null;
            }
        }
        if (decodedBitmap == null) {
            return null;
        }
        // The returned bitmap is the copy transformed by defaultMatrix, and the static field is
        // then cleared.
        Bitmap newDecodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), ResourceHolder.defaultMatrix, true);
        decodedBitmap = null;
        return newDecodedBitmap;
    }

    /**
     * Reads one serialized object from the path; any failure, including a missing file or an
     * unknown class, returns null, the same result as a stored null.
     */
    public static Object readObjectFromFile(String filePath) {
        Object object = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 1024);
            ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            bufferedInputStream.close();
            fileInputStream.close();
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a gzip-compressed serialized map from novel_info in the files directory; a missing or
     * unreadable file gives a new empty HashMap, so callers can add to the result.
     */
    public static Map<Integer, String> loadNovelInfo(Context context) {
        Object object = null;
        String filePath = context.getFilesDir().getPath() + "/" + "novel_info";
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 1024);
            GZIPInputStream gzipInputStream = new GZIPInputStream(bufferedInputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(gzipInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            gzipInputStream.close();
            bufferedInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {
        }
        Map<Integer, String> novelInfo = (Map<Integer, String>) object;
        if (novelInfo == null) {
            novelInfo = new HashMap();
        }
        return novelInfo;
    }

    /**
     * Decodes with dithering at the given sample size through loadBitmapWithOptions, whose
     * internal-storage fallback ignores these options.
     */
    public static Bitmap loadSampledBitmap(Context context, String assetPath, int sampleSize) {
        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return loadBitmapWithOptions(context, assetPath, options);
    }

    /**
     * Opens the file twice, once for computeSampleSize, which closes its stream after reading
     * bounds, and once for the real decode. A sample size of 0 or 1 decodes at full size, and a
     * missing file throws FileNotFoundException before any decode.
     */
    public static Bitmap decodeScaledFile(String filePath, float maxDimension) throws IOException {
        String fullPath = AppState.title + filePath;
        int sampleSize = computeSampleSize(new FileInputStream(fullPath), maxDimension);
        InputStream inputStream = new FileInputStream(fullPath);
        Options options = new Options();
        options.inSampleSize = sampleSize;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        try {
            bufferedInputStream.close();
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Same two-pass decode as decodeScaledFile, but for a content Uri, opening a fresh resolver
     * stream for each pass.
     */
    public static Bitmap decodeScaledUri(ContentResolver contentResolver, Uri uri, float maxDimension) throws IOException {
        int sampleSize = computeSampleSize(contentResolver.openInputStream(uri), maxDimension);
        InputStream inputStream = contentResolver.openInputStream(uri);
        Options options = new Options();
        options.inSampleSize = sampleSize;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        try {
            bufferedInputStream.close();
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Uses ResourceHolder.defaultMatrix as the transform.
     */
    public static Bitmap loadBitmapDefault(String assetPath) {
        return loadBitmapInternal(assetPath, ResourceHolder.defaultMatrix);
    }

    public static Bitmap loadBitmapWithMatrix(String assetPath, Matrix transformMatrix) {
        return loadBitmapInternal(assetPath, transformMatrix);
    }

    /**
     * Tries the asset manager, then the file at AppState.title + assetPath, and redraws the result
     * through the given matrix with filtering; any failure, including no source decoding, returns
     * null.
     */
    private static Bitmap loadBitmapInternal(String assetPath, Matrix transformMatrix) {
        Bitmap bitmap;
        BufferedInputStream assetStream = null;
        // Replaces the shared decodeOptions; the size queries reuse this object afterward because
        // it is no longer null.
        decodeOptions = new Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            assetStream = new BufferedInputStream(ResourceHolder.assetManager.open(assetPath), 8192);
            bitmap = BitmapFactory.decodeStream(assetStream, null, decodeOptions);
        } catch (Exception e) {
            bitmap = null;
        }
        try {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(AppState.title + assetPath, decodeOptions);
            }
            // The size comes from the options, which the successful decode filled with the source
            // dimensions.
            Bitmap newDecodedBitmap = Bitmap.createBitmap(bitmap, 0, 0, decodeOptions.outWidth, decodeOptions.outHeight, transformMatrix, true);
            // Only the transformed copy is kept; the decoded source is recycled unless it was returned as is.
            if (newDecodedBitmap != bitmap) {
                bitmap.recycle();
            }
            // The asset stream is closed only on this path, and the local stays null when the
            // asset open failed.
            if (assetStream != null) {
                assetStream.close();
            }
            return newDecodedBitmap;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Rewrites the whole map: it loads it, puts the title under bookId (replacing any earlier
     * title for that id) and writes it back gzip-compressed. It returns false if writing fails, in
     * which case the change is not stored.
     */
    public static boolean saveNovelInfoEntry(Context context, int bookId, String bookTitle) {
        HashMap<Integer, String> novelInfo = (HashMap) loadNovelInfo(context);
        novelInfo.put(Integer.valueOf(bookId), bookTitle);
        String filePath = context.getFilesDir().getPath() + "/" + "novel_info";
        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
            GZIPOutputStream gzipos = new GZIPOutputStream(bos);
            ObjectOutputStream oos = new ObjectOutputStream(gzipos);
            oos.writeObject(novelInfo);
            // Closing the object stream closes the whole chain and writes the gzip trailer.
            oos.close();
            gzipos.close();
            bos.close();
            fos.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Serializes one object to the path and returns true only after every stream closes without
     * error.
     */
    public static boolean writeObjectToFile(Object object, String filePath) {
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            bos.close();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies escapeSpecialChars and then swaps each "::" for full-width colons; "a::b,c" becomes
     * "a：：b，c".
     */
    public static String escapeDoubleColon(String input) {
        String processed = escapeSpecialChars(input);
        if (processed.contains("::")) {
            return processed.replaceAll("::", "：：");
        }
        return processed;
    }

    /**
     * Replaces ASCII commas, "++", "z*z*z" and "**" with full-width forms of the same characters;
     * "1,2++3**" becomes "1，2＋＋3＊＊".
     */
    public static String escapeSpecialChars(String input) {
        if (input.contains(",")) {
            input = input.replaceAll(",", "，");
        }
        if (input.contains("++")) {
            input = input.replaceAll("\\+\\+", "＋＋");
        }
        if (input.contains("z*z*z")) {
            input = input.replaceAll("z\\*z\\*z", "z＊z＊z");
        }
        if (input.contains("**")) {
            return input.replaceAll("\\*\\*", "＊＊");
        }
        return input;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so this unchecked cast lets the
        // original throwable pass unchanged, and the RuntimeException return type lets callers
        // write throw sneakyThrow(e) to end a path.
        throw (T) thrown;
    }
}
