// Stand-in for the AdMob SDK: an empty ad request.
package com.google.ads;

public class AdRequest {
}
