package cn.nordalor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.nordalor.chengjiao.CjApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照与相册选图：结果在调用方Activity的onActivityResult中处理，
 * 请求码 246 为拍照，392 为相册。
 */
public class CameraUtils {

    public static final int REQUEST_CODE_CAMERA = 246;
    public static final int REQUEST_CODE_GALLERY = 392;

    // 相机把照片写进这个文件，返回的Intent里没有数据，所以要记住路径
    private static String cameraFilePath;

    /**
     * 打开相机拍照
     */
    public static void getCamera(Activity activity) {
        // 相机应用要能写入，所以放在公共的图片目录
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(file);
        cameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            cameraFilePath = null;
            Utils.ShowToast(activity, "没有可用的相机");
        }
    }

    /**
     * 打开相册选图
     */
    public static void getGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            Utils.ShowToast(activity, "没有可用的相册");
        }
    }

    /**
     * 拍照返回：照片文件的本地路径，没有拍到时返回null
     */
    public static String dealCameraData(Intent data) {
        String path = cameraFilePath;
        cameraFilePath = null;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() && file.length() > 0 ? path : null;
    }

    /**
     * 相册返回：所选图片的本地路径，取不到时返回null
     */
    public static String dealGalleryData(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // 先查媒体库里的文件路径，能直接读就用它
        Cursor cursor = null;
        try {
            cursor = CjApplication.getApplication().getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 否则把图片内容复制到缓存文件
        File dir = new File(CjApplication.getApplication().getCacheDir(), "gallery");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = CjApplication.getApplication().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
