package com.lanranex.ecoa10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Bitmap que viaja en un Intent o dentro de un TransactionResult: se guarda como PNG.
 */
public class BitmapSerializable implements Serializable {
    private final byte[] png;

    public BitmapSerializable(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
    }

    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
