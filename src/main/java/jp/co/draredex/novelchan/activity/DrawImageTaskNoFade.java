/*
 * Runnable that holds the arguments for one image change. When it runs, it passes them to the
 * scene's changeImage, which takes no fade flag, and parses position, layer and id from strings at
 * that point.
 */
package jp.co.draredex.novelchan.activity;

	class DrawImageTaskNoFade implements Runnable {
		final PlayAndengineActivity activity;
    	final String key;
    	final String fileName;
    	final Float[] bSize;
    	final String x;
    	final String y;
    	final String layer;
    	final String id;
    	final float a;
			
		DrawImageTaskNoFade(
				PlayAndengineActivity activity, String key, String fileName, Float[] bSize, 
				String x, String y, String layer, String id, float a) {
			this.activity = activity;
			this.key = key;
			this.fileName = fileName;
			this.bSize = bSize;
			this.x = x;
			this.y = y;
			this.layer = layer;
			this.id = id;
			this.a = a;
		}

		@Override
		public void run() {
			// bSize is read at indices 2, 3, 1 and 0, so it needs four entries. Unparsable x, y,
			// layer or id strings throw here.
			activity.scene.changeImage(key, fileName, bSize[2], bSize[3], Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(layer), bSize[1], bSize[0], Integer.parseInt(id), a);
		}
	}
