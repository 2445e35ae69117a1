/*
 * Mutable state for one transaction, read by TransactionBuilder: its type and reading method, the
 * host outcome, extra text fields keyed by TransactionField names, the card read data, an optional
 * signature and whether the PIN was checked.
 */
package com.lanranex.ecoa10.display.logo;

import android.graphics.Bitmap;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.message.HostTransaction;

import java.util.HashMap;

public class TransactionContext {

    public TransactionType type = null;
    public TransactionReadingType readingType = TransactionReadingType.NONE;
    /**
     * Stays null until it is set. Both TransactionBuilder converters dereference it.
     */
    public HostTransaction outcome = null;
    public Currency currency;
    public HashMap<String, String> extraFields = new HashMap<String, String>();
    public TransactionData cardData = new TransactionData();
    public Bitmap signatureBitmap = null;
    public boolean pinChecked = false;
}
