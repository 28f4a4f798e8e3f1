/*
 * Answers a web page's request about an image. It shows an action sheet with share and
 * save-to-album items and downloads the image in the background into a cache file. Once the file
 * is there, it decodes a QR code from it and adds a recognise item to the sheet. The download
 * thread passes its outcome through handler, whose messages run on the looper of the thread that
 * built this instance. Every answer goes through returnResultMsg, which sets hasResult and clears
 * imagePath, and handler() resets all per-request state, so the shared instance serves one request
 * at a time.
 */
package com.rennoNix.app.ljbb.bridgehandlers.imgscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.Result;
import com.rennoNix.app.ljbb.activitys.MainActivity;
import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.weipay.MD5Util;
import com.rennoNix.app.ljbb.utils.zxing.QRCodeDecoder;
import com.rennoNix.app.ljbb.view.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理主web中二维码扫描图像请求
 * 1、保存图片到相册
 * 2、解析二维码中的数据信息
 * 3、分享图片
 *
 * 接收H5的消息格式为：
 *
 * "images":图片的地址（必填）
 * "title":转发标题
 * "text":转发内容
 */
public class ImageScanRequestHandler extends BaseBridgeHander{

    private static ImageScanRequestHandler instance;

    //保存图片路径
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard"; // 保存到SD卡

    private static final String IMAGE_PATH = "images";

    private static final String SHARE_TITLE = "title";

    private static final String SHARE_CONTENT = "text";

    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/ljbb/images/";

    /**
     * Local path of the downloaded image; the download thread sets it just before sending message
     * 0, and every answer clears it.
     */
    private String imagePath = null;

    /**
     * Set once the download thread finishes, on success or failure; it lets the save item tell a
     * download still running from one that has failed.
     */
    private boolean hasLoadImageInfo = false;

    /**
     * 获取失败
     */
    private static final int RESULT_FAIL = -1 ;

    /**
     * Sent when the download fails, when save is tapped after a failed download, and when sharing
     * reports an error.
     */
    private static final int RESULT_IMAGE_WRONG = -2;

    /**
     * Sent by saveImageToCameraFile on every failure: no path, no file, an undecodable bitmap or a
     * write error.
     */
    private static final int RESULT_IMAGE_STORE_FAIL = -3;

    /**
     * Set when save is tapped before the download ends; message 0 then carries out the save.
     */
    private boolean saveToCameraFileAfterDownload = false;
    /**
     * Message 0 means the file is at imagePath, and -1 means the download failed; the -1 case
     * answers at once with RESULT_IMAGE_WRONG.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -1:
                    returnResultMsg(RESULT_IMAGE_WRONG,null);
                    break;
                case 0:
                    if(imagePath != null){
                        // QR decoding runs here on the handler's thread, and the recognise item is
                        // added only when decoding yields non-empty text.
                        final Result scanResult = QRCodeDecoder.syncDecodeQRCodeWithRawResult(imagePath);
                        if(scanResult != null && !TextUtils.isEmpty(scanResult.getText())){
                            // dialog is rebuilt for each request and starts out null, so it is
                            // checked; the item joins a sheet that is already showing.
                            if(dialog != null)dialog.addSheetItem("识别图中二维码", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("result",scanResult.getText());
                                        // Example: a QR code reports QR_CODE, which becomes
                                        // "qrcode" and then "org.iso.qrcode".
                                        String resultTypes = scanResult.getBarcodeFormat().toString();
                                        if(resultTypes != null){
                                            resultTypes = resultTypes.toLowerCase().replace("_","");
                                            resultTypes = "org.iso."+resultTypes;
                                        }
                                        // otype tells the page which action answered: 1 for
                                        // recognition, 2 for sharing, 3 for saving.
                                        params.put("otype",1);
                                        params.put("type",resultTypes);
                                        params.put("result", scanResult.getText());
                                        returnResultMsg(RESULT_SUCCESS,params);
                                    // When the inherited function field is null, an http or https
                                    // result is also opened in MainActivity, besides being
                                    // returned.
                                    if(function == null && scanResult.getText() != null && scanResult.getText().startsWith("http")){
                                        ((MainActivity)context).loadUrl(scanResult.getText());
                                    }
                                }
                            });
                            if(dialog != null)dialog.setSheetItems();
                        }
                        // Carries out a save that was tapped while the download was still running.
                        if(saveToCameraFileAfterDownload){
                            saveImageToCameraFile();
                        }
                    }
                    break;
            }
        }
    };
    ActionSheetDialog dialog = null;
    /**
     * Double-checked creation; mustRecreate forces a fresh instance bound to the new context,
     * which drops the old instance and its request state.
     */
    public static ImageScanRequestHandler getInstance(Context context, boolean mustRecreate){
        if(instance == null || mustRecreate){
            synchronized (ImageScanRequestHandler.class){
                if(instance == null || mustRecreate){
                    instance = new ImageScanRequestHandler(context);
                }
            }
        }
        return instance;
    }

    private ImageScanRequestHandler(Context context) {
        super(context);
    }

    /**
     * Set by every answer, so the cancel listener answers on close only when nothing else has
     * answered yet.
     */
    boolean hasResult = false;

    /**
     * Builds a new sheet on each call with only the share and save items; message 0 appends the
     * recognise item later.
     */
    private void showDialog(final String imageUrlPath, final Map<String, String> params){
        dialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).setOnDialogCancelListener(new ActionSheetDialog.OnDialogCancelListener() {
            @Override
            public void onComplete(int type) {
                // type 1: the sheet closed after an item was picked, which answers by itself
                if(type != 1 && !hasResult){
                    returnResultMsg(-4,null);
                }
            }
        });
        dialog.addSheetItem("发送给朋友", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Shares the remote URL rather than the downloaded file, so sharing does not wait
                // for the download; the title and text come from the page's params.
                ShareSDK.initSDK(context);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                // 分享标题
                oks.setTitle(params.get(SHARE_TITLE));
                // text是分享文本
                oks.setText(params.get(SHARE_CONTENT));
                //分享网络图片
                oks.setImageUrl(imageUrlPath);
                // A completed share answers RESULT_SUCCESS, an error answers RESULT_IMAGE_WRONG
                // and a cancel answers RESULT_FAIL, each tagged with otype 2.
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("otype",2);
                        returnResultMsg(RESULT_SUCCESS,params);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("otype",2);
                        returnResultMsg(RESULT_IMAGE_WRONG,params);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("otype",2);
                        returnResultMsg(RESULT_FAIL,params);
                    }
                });
                // 启动分享GUI
                oks.show(context);
            }
        }).addSheetItem("保存到相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                /**
                 * 如果图片路径为空，说明还没有下载完毕
                 */
                if(imagePath == null){
                    if(hasLoadImageInfo){
                        Toast.makeText(context, "获取图片信息失败", Toast.LENGTH_SHORT).show();
                        returnResultMsg(RESULT_IMAGE_WRONG,null);
                    }else{
                        saveToCameraFileAfterDownload = true;
                    }
                }else{
                    saveImageToCameraFile();
                }
            }
        });
        dialog.show();
    }

    private  void saveImageToCameraFile() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("otype",3);
        if(imagePath == null){
            returnResultMsg(RESULT_IMAGE_STORE_FAIL,params);
            return;
        }
        File file = new File(imagePath);
        if(!file.exists()){
            returnResultMsg(RESULT_IMAGE_STORE_FAIL,params);
        }else{
            try {
                // The file must first pass QRCodeDecoder.getDecodeAbleBitmap, and only then is it
                // decoded at full size with BitmapFactory; any exception, including one from
                // saveImageToGallery, becomes RESULT_IMAGE_STORE_FAIL.
                Bitmap bitMap = QRCodeDecoder.getDecodeAbleBitmap(imagePath);
                if(bitMap == null){
                    returnResultMsg(RESULT_IMAGE_STORE_FAIL,params);
                    return;
                }
                bitMap = BitmapFactory.decodeFile(imagePath);
                saveImageToGallery(context,bitMap);
                Toast.makeText(context, "保存到系统相册成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                returnResultMsg(RESULT_IMAGE_STORE_FAIL,params);
                return;
            }
            // Reached only after the gallery copy is written and the toast is shown.
            returnResultMsg(RESULT_SUCCESS,params);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named by the current time in milliseconds, under
     * the ljbb/download folder of the external root. It then registers the file with MediaStore
     * and broadcasts a media scan for the folder. Write errors propagate as IOException, and only
     * a FileNotFoundException from insertImage is swallowed.
     */
    public static  void saveImageToGallery(final Context context, final Bitmap bmp) throws IOException {
        File appDir = new File(Environment.getExternalStorageDirectory(), "/ljbb/download/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.getAbsolutePath())));

    }


    /**
     * Every answer ends the request: hasResult stops the cancel listener from answering again, and
     * the cleared imagePath makes a later save fail.
     */
    @Override
    public void returnResultMsg(Integer resultCode, Map<String, Object> resultInfos) {
        super.returnResultMsg(resultCode, resultInfos);
        hasResult = true;
        imagePath = null;
    }

    private Thread initDownloadFileThread = null;

    @Override
    public void handler(final Map<String, String> params) {
        // A new request takes over the shared instance, so the previous download thread is
        // interrupted and every flag is reset before anything else runs.
        stopInitThread();
        dialog = null;
        saveToCameraFileAfterDownload = false;
        hasLoadImageInfo = false;
        imagePath = null;
        hasResult = false;
        final String imageUrlPath = params.get(IMAGE_PATH);
        // Accepts only URLs starting with http, which covers https; null, empty or other schemes
        // answer RESULT_FAIL without showing a sheet.
        if(TextUtils.isEmpty(imageUrlPath) || !imageUrlPath.startsWith("http")){
            returnResultMsg(RESULT_FAIL,null);
        }else{
            // The sheet is shown before the download starts, so sharing works at once while saving
            // and recognition wait for the file.
            showDialog(imageUrlPath,params);
            initDownloadFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String saveFilePath = getImageURI(imageUrlPath);
                    // interrupted by stopInitThread: a newer request has the handler now
                    if(Thread.currentThread().isInterrupted()) return;
                    if(saveFilePath != null){
                        Message msg = new Message();
                        msg.what = 0;
                        // imagePath is written before the message is sent, so the handler finds it
                        // set.
                        imagePath = saveFilePath;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = -1;
                        handler.sendMessage(msg);
                    }
                    // Set after the message is sent, whatever the outcome.
                    hasLoadImageInfo = true;
                }
            });
            initDownloadFileThread.start();
        }
    }

    /**
     * 根据照片连接，加载照片文件到本地
     *
     * @param imageUrl
     * @return 保存到本地的图片地址。 null 则说明加载失败
     */
    public String getImageURI(final String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        // The cache name comes from MD5Util.MD5Encode of the URL; if that file already exists, its
        // path is returned without any network access.
        String filePath = SAVE_REAL_PATH
                + MD5Util.MD5Encode(imageUrl, "utf-8");
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!file.exists()) {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase has a 5-second limit, and any status other than 200
                // returns null.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                if (conn.getResponseCode() == 200) {
                    InputStream input = conn.getInputStream();
                    // written under another name until it is whole, so a broken download is not cached
                    File part = new File(filePath + ".part");
                    fos = new FileOutputStream(part);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = input.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    input.close();
                    fos.close();
                    if (!part.renameTo(file)) {
                        return null;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Returned both for a fresh download and for a file that was already cached.
        return filePath;
    }

    /**
     * 停止初始化线程
     */
    private void stopInitThread(){
        // The interrupt does not stop getImageURI: the old thread finishes its download, then sees
        // the flag and posts nothing. The reference is cleared in every case, even if interrupting
        // throws.
        try {
            if(initDownloadFileThread != null && initDownloadFileThread.isAlive()){
                initDownloadFileThread.interrupt();
            }
        }catch (Exception e){

        }finally {
            initDownloadFileThread = null;
        }
    }
}
