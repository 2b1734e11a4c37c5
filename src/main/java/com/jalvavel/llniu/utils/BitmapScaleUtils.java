/*
 * Shrinks image files into JPEG bytes. decodeSampledBitmapFromFile first reads only the bounds,
 * lets calculateInSampleSize pick an integer sample step that brings widths above 600 under 600,
 * then decodes and re-encodes at quality 100 into a stream. decodeByteBitmapFromFile decodes at
 * full size, scales to exactly 600 wide with the aspect ratio kept when the image is wider, and
 * re-encodes at quality 50.
 */
package com.jalvavel.llniu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 自定义Bitmap压缩工具
 */
public class BitmapScaleUtils {

    public static InputStream decodeSampledBitmapFromFile(String filepath){

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(filepath, options);

        options.inSampleSize = calculateInSampleSize(options, 600);

        // The flag must be cleared before the second decode, or it would again return no pixels.
        options.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(filepath, options);

        ByteArrayOutputStream baos=new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 100,baos);

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

        Log.i("bitmap","字节:"+bais.available());

        return bais;

    }

    public static byte[] decodeByteBitmapFromFile(String filepath){

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filepath, options);

        int picwidth = options.outWidth;
        int picheight = options.outHeight;

        options.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(filepath, options);

        if(picwidth>600){//压缩
            // Example: 1200x900 becomes 600 wide and 900 * 0.5 = 450 high.
            bm = Bitmap.createScaledBitmap(bm, 600, (int)(picheight*(600f/picwidth)),true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);


        // Recycled after compression because only the bytes leave this method.
        bm.recycle();

        return baos.toByteArray();

    }



    /**
     * Raises the divisor by one until width / divisor falls below reqWidth. Example: width 1300
     * with reqWidth 600 tries 2 (650, still at least 600) and then 3 (433), and returns 3. Widths
     * at or below reqWidth return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        int picwidth;
        int picheight;

        picheight = options.outHeight;
        picwidth = options.outWidth;

        Log.i("bitmap","原尺寸:"+picwidth+"*"+picheight);

        int inSampleSize = 1;
        int newwidth = picwidth;
        int newheight = picheight;
        if (newwidth > reqWidth) {
            while(newwidth >= reqWidth){
                Log.i("bitmap","压缩:"+inSampleSize+"倍");
                inSampleSize+=1;
                newwidth = picwidth/inSampleSize;
                newheight = picheight/inSampleSize;
            }
        }

        Log.i("bitmap","最终压缩比例:"+inSampleSize+"倍");
        Log.i("bitmap","新尺寸:"+newwidth+"*"+newheight);
        return inSampleSize;

    }
}
