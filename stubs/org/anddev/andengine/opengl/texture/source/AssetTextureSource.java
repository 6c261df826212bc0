// Stand-in for the AndEngine AssetTextureSource (no drawing): an image in the assets, sized from its bounds.
package org.anddev.andengine.opengl.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.util.Debug;

public class AssetTextureSource implements ITextureSource {
	private final Context mContext;
	private final String mAssetPath;
	private int mWidth;
	private int mHeight;

	public AssetTextureSource(Context pContext, String pAssetPath) {
		mContext = pContext;
		mAssetPath = pAssetPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = pContext.getAssets().open(pAssetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			mWidth = options.outWidth;
			mHeight = options.outHeight;
		} catch (IOException e) {
			Debug.e("Failed loading texture bounds of asset: " + pAssetPath, e);
		}
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public Bitmap onLoadBitmap() {
		try {
			InputStream in = mContext.getAssets().open(mAssetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Debug.e("Failed loading bitmap of asset: " + mAssetPath, e);
			return null;
		}
	}
}
