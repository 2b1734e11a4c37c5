/*
 * Shows a full-screen, dimmed popup holding a QR code of the given text, closed by a tap. The
 * constructor inflates the layout and encodes the text with ZXing's QRCodeWriter into a square
 * bitmap two thirds of the screen width. It sets that bitmap on the image view and makes any tap
 * on the content dismiss the window.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvavel.llniu.student.R;

/**
 * 显示二维码的弹窗，点击关闭
 */
public class QRPopupWindow extends PopupWindow {

    public QRPopupWindow(Context context, String content) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.views_popup_qr, null);
        ImageView qr = (ImageView) contentView.findViewById(R.id.views_qr_image);
        // Side length in pixels, with integer math: on a 1080-pixel-wide screen, 1080 * 2 / 3 =
        // 720.
        int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // If encoding throws, the stack trace is printed and the popup still shows, with the image
        // view left as the layout sets it.
        try {
            qr.setImageBitmap(createQRCode(content, size));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 0x80000000 is black at alpha 0x80, about half opaque, so the full-screen window dims
        // what lies behind it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * 生成二维码图片
     */
    private Bitmap createQRCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // The array and bitmap take the matrix's own dimensions, so they stay in step with
        // whatever size the encoder returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: module (x, y) lands at y * width + x, the order setPixels reads
                // with a stride of width. Set modules become black and the rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
