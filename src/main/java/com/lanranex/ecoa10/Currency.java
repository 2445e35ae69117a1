package com.lanranex.ecoa10;

/**
 * Monedas por su código ISO 4217 numérico y alfabético.
 */
public enum Currency {
    EUR(978, "EUR"),
    USD(840, "USD"),
    GBP(826, "GBP"),
    CHF(756, "CHF"),
    JPY(392, "JPY");

    private final int numeric;
    private final String alpha;

    Currency(int numeric, String alpha) {
        this.numeric = numeric;
        this.alpha = alpha;
    }

    /**
     * Null when the code is not one of the constants.
     */
    public static Currency getCurrency(int isoNumeric) {
        for (Currency currency : values()) {
            if (currency.numeric == isoNumeric) return currency;
        }
        return null;
    }

    public int getNumeric() { return numeric; }
    public String getAlpha() { return alpha; }
}
