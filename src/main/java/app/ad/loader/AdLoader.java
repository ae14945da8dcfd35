/*
 * Contract for an ad loader: load an ad for an activity from an AdConfig and return an int result.
 */
package app.ad.loader;

import android.app.Activity;

public abstract class AdLoader {
  public abstract int load(Activity activity, AdConfig adConfig);
}
