// Stand-in for the Unity Ads SDK's UnityAdsShowOptions, because the Unity Ads SDK can't be had here.
// An empty options object; the stand-in UnityAds.show ignores it.
package com.unity3d.ads;

public final class UnityAdsShowOptions {

    public UnityAdsShowOptions() {
    }
}
