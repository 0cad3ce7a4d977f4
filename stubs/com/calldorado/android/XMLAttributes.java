package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Calldorado SDK's branding: its logo is a plain placeholder, one solid circle.
 */
public class XMLAttributes {

    private static XMLAttributes instance;

    private byte[] logoBytes;

    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            instance = new XMLAttributes();
        }
        return instance;
    }

    public synchronized byte[] getLogoBytes() {
        if (logoBytes == null) {
            Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
            new Canvas(logo).drawCircle(32, 32, 30, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            logoBytes = out.toByteArray();
        }
        return logoBytes;
    }
}
