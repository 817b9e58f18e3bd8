/*
 * Extends ITXLivePushListener without adding methods, so push callbacks can use this package's
 * type.
 */
package com.cyralin.eastfirst.utils.rtmp;

import com.tencent.rtmp.ITXLivePushListener;

public interface RtmpPushListener extends ITXLivePushListener {

}
