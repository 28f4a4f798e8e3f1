/*
 * Two static helpers over a Context: one reads the installed version name, and the other copies
 * the app icon resource to a PNG file under external storage and returns its path.
 */
package com.rennoNix.app.ljbb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rennoNix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {
    /**
     * 获取app版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when the package lookup throws.
        return "1.3";
    }
    
    /**
     * 把应用图标保存到本地,返回保存路径
     */
    public static String saveLogoToFile(Context context) {
        // 图片存储位置
        String SAVE_PIC_PATH = null;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
        } else {
            // Used when storage is not mounted; the path is still built and returned, though the
            // write below may then fail.
            SAVE_PIC_PATH = "/mnt/sdcard";
        }
        String SAVE_REAL_PATH = SAVE_PIC_PATH + "/ljbb/images/";
        String storePath = SAVE_REAL_PATH + "icon.png";
        File iconFile = new File(storePath);
        File iconParentFile = iconFile.getParentFile();
        if (!iconParentFile.exists()) {
            iconParentFile.mkdirs();
        }
        Bitmap iconBitMap;
        // An existing icon.png is kept as is, so the resource is encoded only when the file is
        // absent.
        if (!iconFile.exists()) {
            // 这里把图标保存到本地
            iconBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            if (iconBitMap != null) {
                try (FileOutputStream out = new FileOutputStream(iconFile)) {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    iconBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned whether or not the file was written.
        return storePath;
    }
}
