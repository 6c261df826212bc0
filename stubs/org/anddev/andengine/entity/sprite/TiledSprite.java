// Stand-in for the AndEngine TiledSprite (no drawing): shows one tile of a tiled region.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends BaseSprite {
	private int mCurrentTileIndex;

	public TiledSprite(float pX, float pY, TiledTextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion.getTileWidth(), pTextureRegion.getTileHeight(), pTextureRegion);
	}

	public TiledSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
	}

	public void setCurrentTileIndex(int pTileIndex) {
		// Kept per sprite; AndEngine keeps it in the shared TiledTextureRegion.
		mCurrentTileIndex = pTileIndex;
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

}
