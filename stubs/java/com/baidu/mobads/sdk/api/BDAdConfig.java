/* Stand-in for the Baidu ad SDK's configuration class (com.baidu.mobads.sdk.api.BDAdConfig); the code only checks that it is present. */
package com.baidu.mobads.sdk.api;

public class BDAdConfig {
}
