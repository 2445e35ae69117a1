/*
 * Builds two tickets per transaction result as 32-column monospaced text, then draws each onto a
 * white 384-pixel-wide bitmap and can wrap each bitmap in a one-page PDF. getPdf calls getImages,
 * which calls getText, so all three formats share one layout. The signature comes from the
 * explicit argument first, otherwise from the result, and is drawn only under the merchant copy.
 * Text lines go through center and pair, which skip null or empty values, so missing fields leave
 * no row.
 */
package com.lanranex.ecoa10.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionValidationMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Transaction tickets: [0] the merchant copy, [1] the cardholder copy, as text, bitmaps (one
 * 384-pixel wide ticket each) or PDF documents. The signature, when there is one, goes on the
 * merchant copy.
 */
final class ReceiptRenderer {
    private static final int WIDTH = 384;
    /**
     * Text layout width: center and pair pad lines to this many characters, while draw only uses
     * WIDTH, MARGIN and LINE_HEIGHT, so the two sides are kept in step by hand.
     */
    private static final int COLUMNS = 32;
    private static final float TEXT_SIZE = 20f;
    private static final int LINE_HEIGHT = 24;
    private static final int MARGIN = 8;

    private ReceiptRenderer() {}

    static String[] getText(TransactionResult result) {
        return new String[] { ticket(result, true), ticket(result, false) };
    }

    static Bitmap[] getImages(TransactionResult result) {
        return getImages(result, null);
    }

    static Bitmap[] getImages(TransactionResult result, Bitmap signature) {
        String[] texts = getText(result);
        // The signature is resolved once and passed only to the merchant copy; the cardholder
        // image is drawn without one.
        Bitmap sign = signatureOf(result, signature);
        return new Bitmap[] { draw(texts[0], sign), draw(texts[1], null) };
    }

    static PdfDocument[] getPdf(TransactionResult result) {
        return getPdf(result, null);
    }

    static PdfDocument[] getPdf(TransactionResult result, Bitmap signature) {
        Bitmap[] images = getImages(result, signature);
        PdfDocument[] documents = new PdfDocument[images.length];
        // Each bitmap becomes its own one-page document sized exactly to it, so the merchant PDF
        // is taller when a signature is present. Documents come back with the page finished but
        // not written or closed.
        for (int i = 0; i < images.length; i++) {
            PdfDocument document = new PdfDocument();
            PdfDocument.Page page = document.startPage(
                    new PdfDocument.PageInfo.Builder(images[i].getWidth(), images[i].getHeight(), 1).create());
            page.getCanvas().drawBitmap(images[i], 0, 0, null);
            document.finishPage(page);
            documents[i] = document;
        }
        return documents;
    }

    private static Bitmap signatureOf(TransactionResult result, Bitmap signature) {
        if (signature != null) return signature;
        return result.signatureBitmap != null ? result.signatureBitmap.getBitmap() : null;
    }

    private static String ticket(TransactionResult r, boolean merchantCopy) {
        List<String> lines = new ArrayList<>();
        center(lines, r.commerceName);
        center(lines, r.commerceAddress);
        center(lines, r.commerceTown);
        center(lines, r.commerceProvince);
        lines.add("");
        pair(lines, "COMERCIO", r.commerceNumber);
        pair(lines, "TERMINAL", r.serialNumber);
        pair(lines, "FECHA", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(r.datetime));
        pair(lines, "OPERACION", r.type == null ? "" : r.type.name());
        lines.add("");
        pair(lines, "TARJETA", r.cardPAN);
        pair(lines, "AID", r.cardAID);
        pair(lines, "APLICACION", r.cardAIDLabel);
        pair(lines, "LECTURA", r.readingType.name());
        pair(lines, "BANCO", r.bankName);
        pair(lines, "NUM. OPERACION", r.operationNumber);
        pair(lines, "AUTORIZACION", r.authorizationCode);
        pair(lines, "ARC", r.arcCode);
        pair(lines, "REFERENCIA", r.reference);
        lines.add("");
        pair(lines, "IMPORTE", amount(r));
        lines.add("");
        // Any result other than ACCEPTED is printed as denied, with the code and description when
        // they are present.
        if (r.result == TransactionResult.Result.ACCEPTED) {
            center(lines, "OPERACION APROBADA");
            // PIN methods are marked on both copies; the FIRMA: line for signature methods appears
            // only on the merchant copy, and for other methods neither line is added.
            if (r.validationMethod == TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                    || r.validationMethod == TransactionValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE) {
                center(lines, "OPERACION CON PIN");
            } else if (merchantCopy && (r.validationMethod == TransactionValidationMethod.REQUEST_SIGNATURE
                    || r.validationMethod == TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE)) {
                center(lines, "FIRMA:");
            }
        } else {
            center(lines, "OPERACION DENEGADA");
            center(lines, r.deniedCode);
            center(lines, r.deniedDescription);
        }
        // The DCC message is added as-is, not centred or padded, so it may run past 32 columns.
        if (r.dccMessage != null && r.dccMessage.length() > 0) {
            lines.add("");
            lines.add(r.dccMessage);
        }
        lines.add("");
        center(lines, r.transactionMethod);
        center(lines, merchantCopy ? "COPIA PARA EL COMERCIO" : "COPIA PARA EL CLIENTE");
        return String.join("\n", lines);
    }

    private static String amount(TransactionResult r) {
        String alpha = r.currency == null ? "" : " " + r.currency.getAlpha();
        // The amount is in hundredths: 1205 gives parts 12 and 5, formatted as 12,05, followed by
        // a space and the currency's alpha code when a currency is set.
        java.math.BigInteger[] parts = r.amount.divideAndRemainder(java.math.BigInteger.valueOf(100));
        return String.format("%s,%02d%s", parts[0], parts[1].intValue(), alpha);
    }

    private static void center(List<String> lines, String text) {
        if (text == null || text.length() == 0) return;
        // Left padding only: FIRMA: (6 characters) gets (32 - 6) / 2 = 13 spaces; text of 32
        // characters or more gets none and is not cut.
        int pad = Math.max(0, (COLUMNS - text.length()) / 2);
        lines.add(new String(new char[pad]).replace('\0', ' ') + text);
    }

    private static void pair(List<String> lines, String label, String value) {
        if (value == null || value.length() == 0) return;
        // Label on the left, value right-aligned to column 32: AID plus a 14-character value gets
        // 15 spaces; at least one space is kept, so an overlong pair just runs longer.
        int pad = Math.max(1, COLUMNS - label.length() - value.length());
        lines.add(label + new String(new char[pad]).replace('\0', ' ') + value);
    }

    private static Bitmap draw(String text, Bitmap signature) {
        // Limit -1 keeps trailing empty strings, so every blank line of the ticket still takes a
        // row.
        String[] lines = text.split("\n", -1);
        int signatureHeight = 0;
        if (signature != null) {
            // The signature is scaled to the inner width of 368 while keeping its aspect ratio:
            // 600x200 gives 200 * 368 / 600 = 122 pixels (integer division); the max guards
            // against a zero width.
            signatureHeight = signature.getHeight() * (WIDTH - 2 * MARGIN) / Math.max(signature.getWidth(), 1);
        }
        int height = 2 * MARGIN + lines.length * LINE_HEIGHT + signatureHeight;
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(TEXT_SIZE);
        // y is the bottom of the current row; the text baseline sits 4 pixels above it.
        int y = MARGIN + LINE_HEIGHT;
        for (String line : lines) {
            canvas.drawText(line, MARGIN, y - 4, paint);
            y += LINE_HEIGHT;
        }
        if (signature != null) {
            // After the loop, y - LINE_HEIGHT is the bottom of the last text row, so the signature
            // fills the reserved strip under the text, stretched to the target rectangle.
            android.graphics.Rect target = new android.graphics.Rect(MARGIN, y - LINE_HEIGHT, WIDTH - MARGIN, y - LINE_HEIGHT + signatureHeight);
            canvas.drawBitmap(signature, null, target, null);
        }
        return bitmap;
    }
}
