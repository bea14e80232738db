/*
 * Decodes and reshapes captcha images. decodeCaptcha turns two Base64 strings into a
 * BlockCaptchaImage. roundCorners, scaleBitmap and dpToPx are independent helpers that each return
 * a new bitmap or pixel value and share no state.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Base64;

public class BitmapUtils {

    /**
     * Decodes the background and keeps only its top third as a new bitmap, while the block image
     * is kept whole; e.g. a 300x450 background yields 300x150. If the bytes are not a decodable
     * image, BitmapFactory returns null and getWidth throws.
     */
    public static BlockCaptchaImage decodeCaptcha(String background, String block) {
        byte[] backgroundBytes = Base64.decode(background, Base64.DEFAULT);
        Bitmap originBitmap = BitmapFactory.decodeByteArray(backgroundBytes, 0, backgroundBytes.length);
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();
        BlockCaptchaImage image = new BlockCaptchaImage();
        image.background = Bitmap.createBitmap(originBitmap, 0, 0, width, height / 3);
        byte[] blockBytes = Base64.decode(block, Base64.DEFAULT);
        image.block = BitmapFactory.decodeByteArray(blockBytes, 0, blockBytes.length);
        return image;
    }

    public static Bitmap roundCorners(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(0, 0, width, height);
        // The opaque rounded rectangle acts as a mask: with SRC_IN the source is drawn only where
        // this shape already has alpha, so the corners of the ARGB_8888 output stay transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return output;
    }


    public static Bitmap scaleBitmap(Bitmap source, int height) {
        int width = source.getWidth();
        int sourceHeight = source.getHeight();
        // Keeps the aspect ratio using integer division, e.g. 300x150 scaled to height 100 gives
        // 300 * 100 / 150 = 200.
        int scaledWidth = width * height / sourceHeight;

        Matrix matrix = new Matrix();
        // 计算缩放因子
        float scaleWidth = ((float) scaledWidth) / width;
        float scaleHeight = ((float) height) / sourceHeight;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(source, 0, 0, width, sourceHeight, matrix, true);
    }

    /**
     * dp转化为px
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }
}
