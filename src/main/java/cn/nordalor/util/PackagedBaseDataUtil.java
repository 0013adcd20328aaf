/*
 * Unpacks base data to the paths named in Configs, either from the APK's assets or from a
 * downloaded update zip, always on an xUtils background task. Both entry points write through
 * writeFile, which copies a stream into a ".tmp" sibling and then renames it onto the target. Both
 * finish with notifyUpdated, which posts the success flag to the main thread and reads the
 * listener field only at that moment. A listener set just after starting an unpack therefore still
 * receives its result.
 */
package cn.nordalor.util;

import android.content.Context;
import android.util.Log;

import cn.nordalor.configs.Configs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xutils.x;

/**
 * 基础数据的解包: 首次运行时解出APK assets里打包的数据库和首页JSON, 以及解出下载的数据更新zip包.
 * 解包在后台进行, 完成(成功或失败)后在主线程通知 onUpdatedListener, 所以监听可以在调用之后再设置.
 */
public class PackagedBaseDataUtil {

    private static final String TAG = "PackagedBaseDataUtil";

    // assets 里的数据库和首页JSON
    private static final String ASSET_DB = "chengjiao.db";
    private static final String ASSET_HOME_JSON = "home.json";
    // 更新zip包里的SQL脚本和首页JSON
    private static final String ZIP_ENTRY_SQL = "update.sql";
    private static final String ZIP_ENTRY_HOME_JSON = "home.json";

    private Context context;
    /**
     * This field is read when the posted callback runs on the main thread, not when the unpack
     * starts.
     */
    private onUpdatedListener listener;

    public interface onUpdatedListener {
        void onUpdated(boolean isSuccess);
    }

    public PackagedBaseDataUtil(Context context) {
        this.context = context;
    }

    public void setOnUpdatedListener(onUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * 把 assets 的 chengjiao.db 解到 Configs.DB_NAME_FULL, home.json 解到 Configs.UPDATEJSON_NAME_FULL
     * @param overwrite 目标文件已存在时是否覆盖
     */
    public void extractDataFromAssetsInApk(final boolean overwrite) {
        // Copying runs on xUtils' background task runner, so the caller's thread never waits on
        // file I/O.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                try {
                    // The database is copied before the home JSON. If the database copy throws,
                    // the JSON is not attempted and the result is false.
                    copyAsset(ASSET_DB, Configs.DB_NAME_FULL, overwrite);
                    // If only this second copy fails, the new database stays in place next to the
                    // previous JSON file.
                    copyAsset(ASSET_HOME_JSON, Configs.UPDATEJSON_NAME_FULL, overwrite);
                } catch (IOException e) {
                    Log.e(TAG, "extract assets failed", e);
                    success = false;
                }
                notifyUpdated(success);
            }
        });
    }

    /**
     * 把下载的更新包的 update.sql 解到 Configs.UPDATE_NAME_FULL, home.json 解到 Configs.UPDATEJSON_NAME_FULL
     * @param zipPath 下载的zip文件
     * @param overwrite 目标文件已存在时是否覆盖; 覆盖时先删掉上次更新的脚本, 免得它被再执行一次
     */
    public void updateDataFromDownloadedFile(final String zipPath, final boolean overwrite) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                ZipInputStream zip = null;
                try {
                    if (overwrite) {
                        // Deleting first also means that, when the zip holds no update.sql, no
                        // earlier script is left at UPDATE_NAME_FULL. The delete's result is
                        // ignored, so a missing file is fine.
                        new File(Configs.UPDATE_NAME_FULL).delete();
                    }
                    zip = new ZipInputStream(new FileInputStream(zipPath));
                    ZipEntry entry;
                    // Entries are matched by exact name, so an entry inside a folder of the zip
                    // (for example "data/update.sql") is ignored. Other entries are skipped
                    // without being read.
                    while ((entry = zip.getNextEntry()) != null) {
                        if (ZIP_ENTRY_SQL.equals(entry.getName())) {
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // handing writeFile the whole stream copies only this entry. writeFile
                            // must not close the stream, because the loop keeps reading from it.
                            writeFile(zip, Configs.UPDATE_NAME_FULL, overwrite);
                        } else if (ZIP_ENTRY_HOME_JSON.equals(entry.getName())) {
                            writeFile(zip, Configs.UPDATEJSON_NAME_FULL, overwrite);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "extract " + zipPath + " failed", e);
                    success = false;
                } finally {
                    // Closing the ZipInputStream also closes the FileInputStream it wraps. If that
                    // FileInputStream could not be opened, zip is still null and close skips it.
                    close(zip);
                }
                notifyUpdated(success);
            }
        });
    }

    private void copyAsset(String assetName, String path, boolean overwrite) throws IOException {
        // With overwrite false, an existing target is kept and the asset is never opened.
        if (new File(path).exists() && !overwrite) {
            return;
        }
        InputStream in = context.getAssets().open(assetName);
        try {
            writeFile(in, path, overwrite);
        } finally {
            close(in);
        }
    }

    /**
     * 先写到临时文件再改名, 中途失败不会留下不完整的目标文件
     */
    private void writeFile(InputStream in, String path, boolean overwrite) throws IOException {
        File target = new File(path);
        // The same skip rule as copyAsset is repeated here because zip entries reach writeFile
        // directly.
        if (target.exists() && !overwrite) {
            return;
        }
        // getParentFile is null for a bare file name, so path must include a directory.
        target.getParentFile().mkdirs();
        // A ".tmp" file left by an earlier run is simply truncated and rewritten by
        // FileOutputStream.
        File temp = new File(path + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The output is closed before the rename so that all bytes are in the ".tmp" file when
            // it becomes the target.
            close(out);
        }
        // When the rename fails, the finished ".tmp" file stays beside the target, and the caller
        // sees an IOException, which it reports as failure.
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
    }

    private void notifyUpdated(final boolean isSuccess) {
        // 在主线程回调, 此时读取的是最新设置的监听
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Callers may never set a listener; the result is then dropped.
                if (listener != null) {
                    listener.onUpdated(isSuccess);
                }
            }
        });
    }

    /**
     * Close errors are only logged, so a failing close never replaces the copy's own exception or
     * result.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
