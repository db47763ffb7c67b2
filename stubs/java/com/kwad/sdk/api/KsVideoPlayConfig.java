/* Stand-in for the Kuaishou ad SDK's play options (com.kwad.sdk.api.KsVideoPlayConfig). */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
}
