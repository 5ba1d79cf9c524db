// Stand-in for the ad service's reward (not served here, and not rebuilt): see README, "Stand-ins".
package com.google.android.gms.ads.reward;

public interface RewardItem {}
