/*
 * Holds the decoded block and the cropped background bitmaps of one captcha.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.graphics.Bitmap;

public class BlockCaptchaImage {
    public Bitmap block;
    public Bitmap background;
}
