// Stand-in for the Alibaba auth SDK's kernel context (com.ali.auth.third.core.context.KernelContext):
// holds the application context the trade SDK was initialised with (set by AppLifecycle.attach).
package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {

    public static Context context;
}
