/*
 * Ties the camera's life to the preview surface and to the activity's resume state. openCamera
 * runs from surfaceCreated, and also from onResume when a surface already exists; releaseCamera
 * runs on pause or when the surface goes. Each preview frame goes to onPreviewFrame, which tries
 * one decode and ends the activity on the first hit. camera is null whenever no camera is held,
 * and both helpers check that.
 */
package com.zaltadex.unity.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads the payer's pay code: shows the camera preview and decodes each preview frame until a
 * code reads, then answers RESULT_OK with the text in extra "scan_code". Back answers
 * RESULT_CANCELED, as does a camera that can't be opened.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    /**
     * Reused for every frame; the reset after each attempt clears state left from the previous
     * decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview needs the surface; without it the camera opens in surfaceCreated.
        if (holder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        releaseCamera();
    }

    private void openCamera() {
        // onResume and surfaceCreated can both call this; the guard keeps a second Camera.open
        // away from a camera already held.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null on a device without a back camera; the next call then
            // throws and also ends up in the catch.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "camera can't be opened", e);
            releaseCamera();
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives once the camera is
            // gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // Reads only the first width*height bytes, the luminance plane of the default NV21
        // preview, as the whole frame with no crop.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Log.v(TAG, "onPreviewFrame code=" + code);
            setResult(RESULT_OK, new Intent().putExtra("scan_code", code));
            // Releasing before finish stops any further frame from setting the result again.
            releaseCamera();
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
