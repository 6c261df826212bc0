// Stand-in for the AndEngine TextureRegionFactory (no drawing): regions sized from their images.
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TextureRegionFactory {
	private static String sAssetBasePath = "";

	/** pAssetBasePath must end with '/'. */
	public static void setAssetBasePath(String pAssetBasePath) {
		// Stored unchecked; AndEngine throws IllegalStateException when a non-empty path lacks a
		// trailing '/'.
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(Texture pTexture, Context pContext, String pAssetPath,
			int pTexturePositionX, int pTexturePositionY) {
		return createFromSource(pTexture, new AssetTextureSource(pContext, sAssetBasePath + pAssetPath),
				pTexturePositionX, pTexturePositionY);
	}

	public static TiledTextureRegion createTiledFromAsset(Texture pTexture, Context pContext, String pAssetPath,
			int pTexturePositionX, int pTexturePositionY, int pTileColumns, int pTileRows) {
		return createTiledFromSource(pTexture, new AssetTextureSource(pContext, sAssetBasePath + pAssetPath),
				pTexturePositionX, pTexturePositionY, pTileColumns, pTileRows);
	}

	public static TextureRegion createFromSource(Texture pTexture, ITextureSource pTextureSource,
			int pTexturePositionX, int pTexturePositionY) {
		// AndEngine also adds the source to pTexture at this position; this stub does not.
		return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pTextureSource.getWidth(),
				pTextureSource.getHeight());
	}

	public static TiledTextureRegion createTiledFromSource(Texture pTexture, ITextureSource pTextureSource,
			int pTexturePositionX, int pTexturePositionY, int pTileColumns, int pTileRows) {
		return new TiledTextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pTextureSource.getWidth(),
				pTextureSource.getHeight(), pTileColumns, pTileRows);
	}
}
