// Stand-in for the AndEngine RenderOptions (no drawing, so there is nothing to switch).
package org.anddev.andengine.engine.options;

public class RenderOptions {
	public RenderOptions disableExtensionVertexBufferObjects() {
		return this;
	}
}
