/*
 * Extends BgmItem with bitmap data, copying code, url, path, kind and width from an existing item.
 * usesThumbnail decides whether the thumbnail or the full image is checked when testing for a
 * missing image.
 */
package jp.co.draredex.novelchan.data;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageContent extends BgmItem {
   public ImageContent(BgmItem item) {
      this.code = item.code;
      this.url = item.url;
      this.path = item.path;
      this.kind = item.kind;
      this.width = item.width;
      this.usesThumbnail = false;
   }

   public boolean isImageMissing() {
      return this.usesThumbnail ? this.thumbnail == null : this.image == null;
   }

   public Bitmap image;
   public Bitmap thumbnail;
   public Uri uri;
   public boolean usesThumbnail;
}
