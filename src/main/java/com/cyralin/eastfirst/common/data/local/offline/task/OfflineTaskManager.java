/*
 * Clears offline downloads in two steps. It first deletes every row of the offline_task table,
 * then removes the offline folder under the app's external files directory. Only the application
 * context is kept, and one lazily created instance is shared.
 */
package com.cyralin.eastfirst.common.data.local.offline.task;

import android.content.Context;

import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.utils.OfflineCache;

import java.io.File;

/**
 * 离线下载任务：清除时删除任务记录和已下载的离线文件。
 */
public class OfflineTaskManager {

    private static OfflineTaskManager instance;
    private final Context context;

    private OfflineTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OfflineTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineTaskManager(context);
        }
        return instance;
    }

    /**
     * The table is emptied first, so its records are gone even if removing the files fails.
     */
    public void clear() {
        DatabaseHelper.getInstance(context).getDatabase()
                .delete(DatabaseHelper.TABLE_OFFLINE_TASK, null, null);
        // getExternalFilesDir returns null when external storage is not available. In that case
        // only the table is cleared.
        File offlineDir = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);
        if (offlineDir != null && offlineDir.exists()) {
            // The whole directory tree is handed to OfflineCache.deleteRecursively, and nothing is
            // deleted when the folder does not exist.
            OfflineCache.deleteRecursively(offlineDir);
        }
    }
}
