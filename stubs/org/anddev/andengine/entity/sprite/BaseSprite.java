// Stand-in for the AndEngine BaseSprite (no drawing): a shape showing a texture region.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public class BaseSprite extends Shape {
	private final BaseTextureRegion mTextureRegion;

	public BaseSprite(float pX, float pY, float pWidth, float pHeight, BaseTextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public BaseTextureRegion getTextureRegion() {
		return mTextureRegion;
	}
}
