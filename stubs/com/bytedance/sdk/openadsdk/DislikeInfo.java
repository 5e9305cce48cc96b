// Stand-in for the Pangle ad SDK: the reasons a user may give for not wanting an ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();
}
