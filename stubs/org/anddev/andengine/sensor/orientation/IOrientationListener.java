// Stand-in for the AndEngine IOrientationListener (no drawing).
package org.anddev.andengine.sensor.orientation;

public interface IOrientationListener {
	void onOrientationChanged(OrientationData pOrientationData);
}
