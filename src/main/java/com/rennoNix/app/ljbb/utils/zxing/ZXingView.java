/*
 * QRCodeView subclass that decodes camera preview frames with one MultiFormatReader configured in
 * the constructor. processData first tries the frame as delivered. If that finds nothing, it tries
 * a copy turned a quarter clockwise and returns the first Result or null. Only QR codes and the
 * EAN-13, EAN-8, UPC-A, UPC-E, Code 128 and Code 39 barcodes are searched for.
 */
package com.rennoNix.app.ljbb.utils.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rennoNix.app.ljbb.utils.zxing.core.QRCodeView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The camera scan view, decoding QR codes and the usual product barcodes with zxing.
 */
public class ZXingView extends QRCodeView {

    /**
     * Reused for every frame; decodeWithState keeps the hints set below, and reset follows each
     * attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected Result processData(byte[] data, int width, int height) {
        Result result = decode(data, width, height);
        if (result == null) {
            // A bar code held across a portrait screen lies upright in the landscape camera frame:
            // try the luminance turned a quarter.
            byte[] rotated = new byte[width * height];
            // Only the first width*height bytes, the luminance plane, are copied. Pixel (x, y)
            // moves to row x, column height-1-y of an image that is height wide. With width 4 and
            // height 3, pixel (0,0) lands at index 2 and (3,2) at index 9.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height swap because the rotated image is height pixels wide.
            result = decode(rotated, height, width);
        }
        return result;
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // The source covers the whole frame from (0,0), unmirrored. Any ReaderException,
            // whether not found, checksum or format, counts as no code.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
