/*
 * Draws a numeric captcha. create() picks length random digits, keeps them as code, paints each
 * digit in a random dark color at a jittered position, and then lays random noise lines over the
 * bitmap. A single shared instance is configured through chained setters, which must run before
 * create(), because width, height and length start at zero and createBitmap rejects a zero size.
 * getCode() returns the digits of the latest create(), for comparison with what the user types.
 */
package com.welrolia.mycarbysql.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

//图形验证码：随机数字，画上干扰线，生成Bitmap
public class Captcha {

    public enum TYPE {
        NUMBER
    }

    private static final String NUMBERS = "0123456789";
    private static Captcha captcha;

    private final Random random = new Random();
    private TYPE type = TYPE.NUMBER;
    private int width;
    private int height;
    private int backgroundColor;
    private int length;
    private int lineNumber;
    private int fontSize;
    //第一个字符距左边basePaddingLeft，之后每个字符前随机留出0~rangePaddingLeft的间距；基线距顶部basePaddingTop加0~rangePaddingTop
    private int basePaddingLeft;
    private int rangePaddingLeft;
    private int basePaddingTop;
    private int rangePaddingTop;
    private String code;

    public static synchronized Captcha getInstance() {
        if (captcha == null) {
            captcha = new Captcha();
        }
        return captcha;
    }

    public Captcha setType(TYPE type) {
        this.type = type;
        return this;
    }

    public Captcha setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Captcha setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Captcha setLength(int length) {
        this.length = length;
        return this;
    }

    public Captcha setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public Captcha setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Captcha setFontPadding(int basePaddingLeft, int rangePaddingLeft, int basePaddingTop, int rangePaddingTop) {
        this.basePaddingLeft = basePaddingLeft;
        this.rangePaddingLeft = rangePaddingLeft;
        this.basePaddingTop = basePaddingTop;
        this.rangePaddingTop = rangePaddingTop;
        return this;
    }

    //生成新的验证码图片
    public Bitmap create() {
        StringBuilder builder = new StringBuilder();
        // With length 0 the code is empty and only the background and lines are drawn.
        for (int i = 0; i < length; i++) {
            builder.append(NUMBERS.charAt(random.nextInt(NUMBERS.length())));
        }
        // Each call replaces the previous code, so the digits of an earlier image can no longer be
        // checked.
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        float x = basePaddingLeft;
        for (int i = 0; i < code.length(); i++) {
            String c = String.valueOf(code.charAt(i));
            // nextInt needs a positive bound, so the +1 makes a range of 0 mean no jitter. For
            // example, a range of 10 adds a gap of 0 to 10 pixels before the digit.
            x += random.nextInt(rangePaddingLeft + 1);
            // y is the text baseline, so basePaddingTop must be at least about the font size for
            // the digits to sit inside the bitmap.
            int y = basePaddingTop + random.nextInt(rangePaddingTop + 1);
            paint.setColor(randomColor());
            canvas.drawText(c, x, y, paint);
            // Moving on by the measured width of the digit keeps the next digit from overlapping
            // it, whatever gap is picked.
            x += paint.measureText(c);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < lineNumber; i++) {
            paint.setColor(randomColor());
            // Each line joins two random points inside the bitmap, and these calls also need width
            // and height above zero.
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is drawn from 0 to 159, so every color stays in the darker part of the
        // range.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
