package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.R;

public class TerminalNames {
    /**
     * Read once, when this class is first used, from the context EcoA10Core stored. That context must
     * already be set by then.
     */
    public static final String defaultLabel = EcoA10Core.getContext().getString(R.string.ECOA10_Strings_001);

    public static String getManufacturer(String code) {
        switch (code) {
            case "01":
                return "Ingenico";
            case "03":
                return "Verifone";
            case "92":
                return "Spire";
            default:
                return defaultLabel;
        }
    }

    /**
     * Example: ("92", "07") returns "P400". ("01", "90") and any unknown manufacturer return
     * defaultLabel.
     */
    public static String getModel(String manufacturer, String model) {
        // Unmatched models fall through to the next manufacturer's models
        switch (manufacturer) {
            case "92":
                switch (model) {
                    case "90":
                        return "SPu90";
                    case "20":
                        return "SPm20";
                }
            case "01":
                switch (model) {
                    case "46":
                        return "iPP320";
                    case "56":
                        return "iCMP";
                }
            case "03":
                switch (model) {
                    case "07":
                        return "P400";
                    case "68":
                        return "X990";
                    case "79":
                        return "e285";
                }
                break;
        }

        return defaultLabel;
    }

}
