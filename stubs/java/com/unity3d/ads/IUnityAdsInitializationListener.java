// Stand-in for the Unity Ads SDK's IUnityAdsInitializationListener, because the Unity Ads SDK can't
// be had here. The stand-in UnityAds.initialize calls onInitializationComplete directly.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
