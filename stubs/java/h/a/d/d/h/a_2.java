// Stand-in for AndEngine's BitmapTexture (org.andengine.opengl.texture.bitmap.BitmapTexture),
// under the obfuscated name h.a.d.d.h.a_2 that the play code calls. As in AndEngine, the
// constructor reads the image bounds from the opener; nothing is drawn, so load and unload only
// mark the state.
package h.a.d.d.h;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import h.a.d.d.TextureManager;

public class a_2 implements h.a.d.d.d_2 {

    private final int width;
    private final int height;
    private boolean loaded;

    public a_2(TextureManager textureManager, org.andengine.util.b.b.a.a_2 inputStreamOpener, h.a.d.d.f_2 textureOptions) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = inputStreamOpener.a();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        this.width = options.outWidth;
        this.height = options.outHeight;
    }

    @Override
    public void c() {
        loaded = true;
    }

    @Override
    public void i() {
        loaded = false;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
