/*
 * Wraps the camera in a view that previews into a SurfaceView and hands preview frames to a
 * subclass decoder. startCamera and surfaceCreated both lead to startPreview, and whichever of the
 * two happens last starts the preview, since each checks the other's state (camera non-null,
 * surfaceReady). The spotting and decoding flags gate onPreviewFrame, so no new decode starts
 * while one is pending. Each result is posted back through uiHandler, where decoding is cleared
 * and spotting is switched off before the delegate hears of a code. stopCamera and onDestroy undo
 * the camera setup, and onDestroy also drops queued results and the delegate.
 */
package com.rennoNix.app.ljbb.utils.zxing.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview with a scan frame. While spotting, preview frames are decoded one at a time off
 * the UI thread; the first decoded frame goes to the delegate on the UI thread and ends spotting
 * (startSpot starts it again).
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * onScanQRCodeSuccess is called on the UI thread through uiHandler;
     * onScanQRCodeOpenCameraError is called on whichever thread runs startCamera or
     * surfaceCreated.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(Result result);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Bound to the main looper, so decode results posted from a worker thread run on the UI
     * thread; onDestroy empties its queue.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final View scanRectView;
    private Delegate delegate;
    private Camera camera;
    /**
     * Preview size read in startCamera and passed to processData with each frame.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean surfaceReady;
    /**
     * Set by startSpot; cleared by stopSpot or by the first successful decode.
     */
    private boolean spotting;
    /**
     * True from the moment a frame is handed to a worker thread until its result has been handled
     * on the UI thread.
     */
    private boolean decoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 2dp stroke and the 240dp box are scaled to pixels by the density; at density 3 the
        // frame is 720 x 720 px with a 6 px border.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke((int) (2 * density), Color.GREEN);
        scanRectView = new View(context);
        scanRectView.setBackground(frame);
        // Hidden until showScanRect is called; stopCamera hides it again.
        scanRectView.setVisibility(GONE);
        addView(scanRectView, new LayoutParams((int) (240 * density), (int) (240 * density), Gravity.CENTER));
    }

    /** Decodes one preview frame (NV21, width x height); null when it holds no code. Called off the UI thread. */
    protected abstract Result processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera and starts its preview; onScanQRCodeOpenCameraError when it can't be opened. */
    public void startCamera() {
        // A camera is already open, so a second call keeps it and does nothing.
        if (camera != null) return;
        try {
            // A RuntimeException here is handled like a null return: both end in
            // onScanQRCodeOpenCameraError.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        // The parameters are read again, so the size is taken after any setParameters above.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Rotates only the on-screen preview, 90 degrees in portrait; processData still gets
        // frames at previewWidth x previewHeight.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (surfaceReady) startPreview();
    }

    /** Releases the camera and hides the scan frame. */
    public void stopCamera() {
        scanRectView.setVisibility(GONE);
        if (camera == null) return;
        // The callback is removed first, so no further frames reach onPreviewFrame during
        // teardown.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void showScanRect() {
        scanRectView.setVisibility(VISIBLE);
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        // Drops any result still queued. A decode thread that is still running may post one later,
        // but it then finds delegate null and calls nothing.
        uiHandler.removeCallbacksAndMessages(null);
        delegate = null;
    }

    /**
     * The flash changes only when a camera is open and lists the mode; otherwise the call has no
     * effect.
     */
    private void setFlashMode(String mode) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    /**
     * Needs a non-null camera, which both callers check. A failure to attach the surface is
     * reported as a camera open error.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that come while one is being decoded are dropped.
        if (!spotting || decoding || data == null) return;
        // Set before the thread starts, so later frames are dropped until the UI-thread post below
        // clears it.
        decoding = true;
        // Copied so that the worker uses the size as it was for this frame.
        final int width = previewWidth;
        final int height = previewHeight;
        // Each accepted frame gets its own short-lived thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = processData(data, width, height);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when no code was found, so the next frame can be decoded.
                        decoding = false;
                        // spotting is checked again because stopSpot may have run while this frame
                        // was decoding; in that case the result is dropped.
                        if (result != null && spotting && delegate != null) {
                            spotting = false;
                            delegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops with the surface but the camera stays open; surfaceCreated restarts
        // the preview on the new surface.
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
