/* Stand-in for the Baidu ad SDK's reward video class (com.baidu.mobads.sdk.api.RewardVideoAd); the code only checks that it is present. */
package com.baidu.mobads.sdk.api;

public class RewardVideoAd {
}
