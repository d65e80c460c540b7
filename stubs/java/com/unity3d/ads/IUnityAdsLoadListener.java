// Stand-in for the Unity Ads SDK's IUnityAdsLoadListener, because the Unity Ads SDK can't be had
// here. The stand-in UnityAds.load calls onUnityAdsAdLoaded directly.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
