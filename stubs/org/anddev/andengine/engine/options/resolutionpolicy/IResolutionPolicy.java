// Stand-in for the AndEngine IResolutionPolicy (no drawing): marker only.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
