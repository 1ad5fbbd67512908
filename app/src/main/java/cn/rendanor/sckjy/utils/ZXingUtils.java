package cn.rendanor.sckjy.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Two-dimensional Code Production
 */

public class ZXingUtils {

    /**
     * @param url    URL Address
     * @param width  photo width
     * @param height photo height
     * @return the QR code bitmap, or null for an empty url or an encoding failure
     */
    public static Bitmap createQRImage(String url, int width, int height) {
        try {
            // Judging URL legitimacy
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 0 removes the quiet zone, so the code fills the whole requested size.
            hst.put(EncodeHintType.MARGIN, "0");

            // The writer scales the code to the requested width and height, so the matrix matches
            // the pixel array dimensions.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height, hst);
            // Pixels are stored row by row. The pixel at (x, y) is at index y * width + x, which
            // matches the stride passed to setPixels.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become black pixels, the rest white
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // Generate an ARGB_8888 bitmap for the code
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Padding the pixel array to be a bitmap
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }
}
