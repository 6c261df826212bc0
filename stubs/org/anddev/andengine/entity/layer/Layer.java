// Stand-in for the AndEngine Layer (no drawing): an ordered list of entities.
package org.anddev.andengine.entity.layer;

import java.util.ArrayList;

import org.anddev.andengine.entity.shape.Shape;

public class Layer {
	private final ArrayList<Shape> mEntities = new ArrayList<Shape>();

	public void addEntity(Shape pEntity) {
		mEntities.add(pEntity);
	}

	public boolean removeEntity(Shape pEntity) {
		return mEntities.remove(pEntity);
	}

	public Shape getEntity(int pIndex) {
		return mEntities.get(pIndex);
	}

	public int getEntityCount() {
		return mEntities.size();
	}

	/** Updates a copy, so entities may be removed meanwhile. */
	public void onUpdate(float pSecondsElapsed) {
		for (Shape s : new ArrayList<Shape>(mEntities)) {
			s.onUpdate(pSecondsElapsed);
		}
	}
}
