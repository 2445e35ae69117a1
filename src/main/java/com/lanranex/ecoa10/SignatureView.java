/*
 * Exposes BaseSignatureView as a public view type; each constructor passes its arguments straight
 * to the matching superclass constructor and adds nothing else.
 */
package com.lanranex.ecoa10;

import android.content.Context;
import android.util.AttributeSet;

import com.lanranex.ecoa10.helper.BaseSignatureView;

/**
 * Vista de firma.
 */
public class SignatureView extends BaseSignatureView {
    public SignatureView(Context context) { super(context); }
    /**
     * Android calls this form when it inflates the view from an XML layout.
     */
    public SignatureView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
