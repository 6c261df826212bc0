/*
 * Feeds a drawable resource to AndEngine's texture loading with density scaling turned off. The
 * constructor decodes only the bounds to learn the size, which getWidth and getHeight report for
 * placing the region, and onLoadBitmap decodes the full bitmap later with the same options.
 * createFromResource builds a source and places it at (x, y) in the texture.
 */
package com.quabefen.drawpong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

/**
 * A drawable resource as a texture source, at the image's own pixel size whatever the screen
 * density.
 */
public class HdpiResourceTextureSource implements ITextureSource {
	private Context mContext;
	private int mResId;
	private int mWidth;
	private int mHeight;

	public HdpiResourceTextureSource(Context context, int resId) {
		mContext = context;
		mResId = resId;
		BitmapFactory.Options options = options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	public static TextureRegion createFromResource(Texture texture, Context context, int resId, int x, int y) {
		return TextureRegionFactory.createFromSource(texture, new HdpiResourceTextureSource(context, resId), x, y);
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, a 100 px image in drawable-hdpi would decode at about 67 px on a 160 dpi
		// screen.
		options.inScaled = false;
		return options;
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
		return BitmapFactory.decodeResource(mContext.getResources(), mResId, options());
	}
}
