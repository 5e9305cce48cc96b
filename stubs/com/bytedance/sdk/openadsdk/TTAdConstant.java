// Stand-in for the Pangle ad SDK: the constants the app reads, with the SDK's values.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
    int VERTICAL = 1;
}
