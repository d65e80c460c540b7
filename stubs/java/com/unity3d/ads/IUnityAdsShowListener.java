// Stand-in for the Unity Ads SDK's IUnityAdsShowListener, because the Unity Ads SDK can't be had
// here. The stand-in UnityAds.show calls onUnityAdsShowStart then onUnityAdsShowComplete directly.
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
