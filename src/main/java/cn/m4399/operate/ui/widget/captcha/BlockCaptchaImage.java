package cn.m4399.operate.ui.widget.captcha;

import android.graphics.Bitmap;

public class BlockCaptchaImage {
    public Bitmap blockImage;
    public Bitmap backgroundImage;
}
