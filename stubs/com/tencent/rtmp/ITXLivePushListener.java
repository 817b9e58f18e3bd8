// Stand-in for the Tencent LiteAV (TXLiveSDK) push listener; events come from the TXLivePusher stand-in.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
