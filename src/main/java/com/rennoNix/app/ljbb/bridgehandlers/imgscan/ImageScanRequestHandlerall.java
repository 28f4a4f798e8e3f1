/*
 * Handles a bridge request that carries an image URL: it checks the URL, shows an action sheet
 * offering share, save to gallery or code recognition, and downloads the image on a background
 * thread into a cache file named by the MD5 of the URL. The download thread sets imagePath and
 * posts message 0 or -1 to the handler. A menu choice made before the download ends sets a pending
 * flag that the handler acts on when message 0 arrives. Every reply in this class goes through the
 * returnResultMsg override, which marks the request answered and clears imagePath, so later menu
 * actions in the same request find no image. Each new handler call stops the previous download
 * thread and resets all flags.
 */
package com.rennoNix.app.ljbb.bridgehandlers.imgscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
 * 扫描图片时处理类
 */
public class ImageScanRequestHandlerall extends BaseBridgeHander {
    /**
     * Result codes sent back through returnResultMsg: -1 for a bad URL parameter or a cancelled
     * share, -2 for an unusable image (failed download, no code found, share error), -3 for a
     * failed save; the dialog cancel sends a literal -4.
     */
    private static final int RESULT_FAIL = -1;
    private static final int RESULT_IMAGE_WRONG = -2;
    private static final int RESULT_IMAGE_STORE_FAIL = -3;

    /**
     * Serves both as the request parameter key holding the URL and as the cache subdirectory name.
     */
    private static final String IMAGE_PATH="images";
    private static final String SHARE_CONTENT="text";
    private static final String SHARE_TITLE="title";

    private static ImageScanRequestHandlerall instance = null;
    /**
     * Evaluated once at class load, so a later change in storage state does not move the cache
     * directory.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ?
            Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到sd卡

    /**
     * getImageURI appends the MD5 of the URL to this directory to form the cache file path.
     */
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH+"/ljbb/"+IMAGE_PATH+"/";//真正的保存路径

	/**
	 * Local cached file path; written by the download thread and cleared by handler and
	 * returnResultMsg.
	 */
	private String imagePath=null;
	/**
	 * Set true once a download attempt has finished, successful or not, which tells "still
	 * downloading" apart from "download failed".
	 */
	private boolean hasLoadImageInfo=false;
	/**
	 * Pending actions chosen before the download finished; the handler runs and clears them on
	 * message 0.
	 */
	private boolean saveToCameraFileAfterDownload=false;
	private boolean returnScanResultAfterDownload=false;

    private ImageScanRequestHandlerall(Context context) {
        super(context);
    }

    /**
     * Double-checked creation under the class lock; mustRecreate replaces the instance even when
     * one exists, discarding its flags, dialog and handler.
     */
    public static ImageScanRequestHandlerall getInstance(Context context, boolean mustRecreate) {
        if (instance == null || mustRecreate)
            synchronized (ImageScanRequestHandlerall.class) {
                if (instance == null || mustRecreate)
                    instance = new ImageScanRequestHandlerall(context);
            }
        return instance;
    }
    // 处理图片下载结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler was built with no Looper argument, so it runs on the thread that
            // constructed this instance, letting the download thread hand results to that thread.
            switch (msg.what) {
                case 0:// 获取网络图片成功
                    if(imagePath!=null){
                        // Each flag is cleared before its action runs, so a repeated message 0
                        // cannot run the action twice.
                        if(saveToCameraFileAfterDownload){
                            saveToCameraFileAfterDownload=false;
                            saveImageToCameraFile();
                        }
                        if(returnScanResultAfterDownload){
                            returnScanResultAfterDownload=false;
                            returnScanResult();
                        }
                    }
                    break;
                // The failure is reported whether or not a menu action is pending.
                case -1://获取网络图片失败
                    returnResultMsg(RESULT_IMAGE_WRONG, null);
                    break;
            }
        }
    };
	/**操作菜单对话框*/
	ActionSheetDialog dialog=null;
	/**
	 * True once any result has been sent for the current request; set by returnResultMsg and reset
	 * by handler.
	 */
	boolean hasResult=false;
	/**
	 * Builds the three-item action sheet; the share item needs only the remote URL, while save and
	 * scan depend on the downloaded file.
	 */
	private void showDialog(final String imageUrlPath,final Map<String,String> params){
		dialog = new ActionSheetDialog(context)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setOnDialogCancelListener(new ActionSheetDialog.OnDialogCancelListener() {
					@Override
					public void onComplete(int type) {//点击取消按钮
                        // Type 1 means an item was picked, which answers by itself; a cancel reports
                        // -4 only when no result has been returned yet.
                        if(type != 1 && !hasResult){
                            returnResultMsg(-4, null);
                        }
					}
				});

		dialog.addSheetItem("发送给朋友", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Sharing passes the remote URL itself, so it works before or without the
						// download; title and text come from the request's "title" and "text"
						// parameters.
						ShareSDK.initSDK(context);
						OnekeyShare oks = new OnekeyShare();
						//关闭sso授权
						oks.disableSSOWhenAuthorize();
                        oks.setTitle(params.get(SHARE_TITLE));
                        oks.setText(params.get(SHARE_CONTENT));
						oks.setImageUrl(imageUrlPath);//分享网络图片
						oks.setCallback(new PlatformActionListener() {
							@Override
							public void onComplete(Platform platform, int i,
								HashMap<String, Object> hashMap) {//成功
								// otype 2 tags all three share outcomes: success, error as code
								// -2, cancel as code -1.
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("otype", 2);
                                returnResultMsg(RESULT_SUCCESS, params);
							}

							@Override
							public void onError(Platform platform, int i,
												Throwable throwable) {//失败
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("otype", 2);
                                returnResultMsg(RESULT_IMAGE_WRONG, params);
							}

							@Override
							public void onCancel(Platform platform, int i) {//取消
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("otype", 2);
                                returnResultMsg(RESULT_FAIL, params);
							}
						});
						// 启动分享GUI
						oks.show(context);
					}
				}).addSheetItem("保存到相册", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Three states: file ready (save now), download already failed (report
						// -2), download still running (defer until message 0).
						if (imagePath == null) {// 还未下载图片
							if (hasLoadImageInfo) {// 已经尝试下载
								Toast.makeText(context, "获取图片信息失败", Toast.LENGTH_SHORT).show();
								returnResultMsg(RESULT_IMAGE_WRONG, null);
							} else {
								saveToCameraFileAfterDownload = true;
							}
						} else {
							saveImageToCameraFile();
						}

					}
				}).addSheetItem("识别图中二维码", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if (imagePath != null) {
							returnScanResult();
						} else if (hasLoadImageInfo) { // 已经尝试下载
							// 返回失败信息
							returnResultMsg(RESULT_IMAGE_WRONG, null);
						} else {
							// Deferred: the handler runs the scan on message 0, and message -1
							// reports the failure instead.
							returnScanResultAfterDownload = true;
						}
					}
				});
		dialog.show();
	}

    /**返回二维码扫描结果**/
	private void returnScanResult(){
		if (imagePath != null) {
			// 开始扫码
			Result scanResult = QRCodeDecoder.syncDecodeQRCodeWithRawResult(imagePath);
			if (scanResult == null) {// 图中没有二维码
				returnResultMsg(RESULT_IMAGE_WRONG, null);
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", scanResult.getText());// 扫码信息
			// Format names are lowercased with underscores removed: QR_CODE becomes "qrcode" and
			// is kept, while EAN_13 becomes "ean13" and is reported as "barcode".
			String resultTypes = scanResult.getBarcodeFormat().toString();//扫码的类型
			if (resultTypes != null) {
				resultTypes = resultTypes.toLowerCase().replace("_", "");
				if (!resultTypes.equals("qrcode")){
					resultTypes = "barcode";
				}
			}
			// otype 1 marks a scan result for the caller.
			params.put("otype", 1);// 类型
			params.put("type", resultTypes);// 扫码的类型
			params.put("result", scanResult.getText());// 扫码的信息
			returnResultMsg(RESULT_SUCCESS, params);
		} else {
			// 返回失败信息
			returnResultMsg(RESULT_IMAGE_WRONG, null);
		}
	}

    /**保存图片到相册**/
	private void saveImageToCameraFile(){
		Map<String, Object> params = new HashMap<String, Object>();
		// otype 3 accompanies every save outcome, success or failure.
		params.put("otype", 3);
		if (imagePath == null) {
			// 返回失败信息
			returnResultMsg(RESULT_IMAGE_STORE_FAIL, params);
		} else {
			File file = new File(imagePath);
			if (!file.exists()) {
				// 图片保存失败
				returnResultMsg(RESULT_IMAGE_STORE_FAIL,params);
			} else {
				try {
					// The saved image is re-encoded from this bitmap, not copied from the cached
					// bytes; a null bitmap is reported as a store failure.
					Bitmap bitMap = QRCodeDecoder.getDecodeAbleBitmap(imagePath);
					if(bitMap==null){
						returnResultMsg(RESULT_IMAGE_STORE_FAIL, params);
						return;
					}
					saveImageToGallery(context, bitMap);
					Toast.makeText(context, "保存到系统相册成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					// 图片保存失败
					returnResultMsg(RESULT_IMAGE_STORE_FAIL, params);
					return;
				}
				// 返回成功信息
				returnResultMsg(RESULT_SUCCESS, params);
			}
		}
	}

	/**
	 * The file is written before this method returns, so a failed write reaches the caller as a
	 * store failure instead of its toast and success result.
	 */
	public static void saveImageToGallery(final Context context, final Bitmap bmp) throws IOException {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), "/ljbb/download/");
		// Writes a JPEG at quality 100 into /ljbb/download/ under the external storage root, named
		// by the current time in milliseconds, for example 1700000000000.jpg.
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
			// A FileNotFoundException from the media store insert is only logged, so the save
			// still counts as done; other IOExceptions from the file write propagate to the
			// caller.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.getAbsolutePath())));
	}
	
	@Override
	public void returnResultMsg(Integer resultCode,Map<String,Object> resultInfos){
        // Clearing imagePath after every reply leaves the cached file on disk but unreachable for
        // this request; the next request with the same URL finds it again through getImageURI.
        super.returnResultMsg( resultCode, resultInfos);
        hasResult=true;
		imagePath=null;
	}

    @Override
    public void handler(Map<String, String> params) {
            // The old download thread is stopped before the flags are reset, so a new request
            // starts from a clean state.
            stopInitThread();
            dialog=null;
            saveToCameraFileAfterDownload = false;
            returnScanResultAfterDownload = false;
            hasLoadImageInfo = false;

            imagePath = null;
            hasResult = false;
            final String imageUrlPath = params.get(IMAGE_PATH);
            // Only values starting with "http" pass, which admits both http and https URLs.
            if(TextUtils.isEmpty(imageUrlPath)||!imageUrlPath.startsWith("http")){//参数不正确
                returnResultMsg( RESULT_FAIL, null);
                return;
            }
            // The dialog is shown before the download starts, so the user can choose while the
            // image is still loading.
            showDialog(imageUrlPath,params);
            initDownloadFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network I/O runs here, off the handler's thread.
                    String saveFilePath = getImageURI(imageUrlPath);
                    // Interrupted by stopInitThread: a newer request has the handler now.
                    if (Thread.currentThread().isInterrupted()) return;
                    if (saveFilePath != null) {
                        Message msg = new Message();
                        msg.what = 0;
                        // imagePath is set before the message is sent, so the handler already sees
                        // it when message 0 arrives.
                        imagePath =saveFilePath;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        handler.sendMessage(msg);
                    }
                    // Set after the message is posted; menu clicks check it to tell a finished
                    // download from one still running.
                    hasLoadImageInfo = true;
                }
            });
            initDownloadFileThread.start();
    }

    /**
     * 下载图片到本地，返回本地文件路径，失败返回null
     */
    public String getImageURI(String srcUrl) {
        if (srcUrl == null)
            return null;
        // The MD5 of the URL makes the file name stable, so repeat requests for one URL hit the
        // cache instead of the network.
        String filePath =  SAVE_REAL_PATH + MD5Util.MD5Encode(srcUrl, "utf-8");
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (file.exists()) {// 存在直接读取
            return filePath;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean isError = false;
        try {
            URL url = new URL(srcUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect time is limited to 5 seconds; the read has no timeout set here.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Any status other than 200 counts as a failure and returns null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // 构造一个保存的文件对象
                // Written under another name until it is whole, so a broken download is not cached.
                File saveImageFile = new File(filePath + ".part");
				fos = new FileOutputStream(saveImageFile);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
                // The cached name appears only after the rename succeeds; a failed rename returns
                // null.
                isError = !saveImageFile.renameTo(file);
            } else {
                isError = true;
            }
        } catch (Exception e){
            e.printStackTrace();
            isError = true;
        }finally {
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
            // Returning from finally makes every error path end in null, after the connection and
            // stream are closed.
            if (isError) {
                return null;
            }
        }
        return filePath;
    }

	/**************停止线程***************/
	private void stopInitThread(){
		// interrupt does not cut a blocking read; the thread instead checks its interrupted flag
		// after getImageURI returns and then skips posting any message.
		try{
			if(initDownloadFileThread!=null&&initDownloadFileThread.isAlive()){
				initDownloadFileThread.interrupt();
			}
		}catch (Exception e){}
		// The reference is dropped either way, so the next request always starts a fresh thread.
		initDownloadFileThread=null;
	}
	/*******线程******/
	private Thread initDownloadFileThread=null;

}
