// Stand-in for the Tencent LiteAV (TXLiveSDK) play listener; events come from the TXLivePlayer stand-in.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
