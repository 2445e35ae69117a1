/*
 * Builds an EmvConfigDatabase from the files in a PARAMETERS update, reading them in this order:
 * terminal parameters, contact AIDs, contactless AIDs, contactless program limits and public keys.
 * Each file is found by name. It is decoded with the platform default charset, split into
 * CRLF-separated records (EMVPARAM.ECO is one record) and then into '#'-separated fields. A
 * missing or empty file is skipped, as is any record with too few fields. isReady tells callers
 * when getReport and getSummary may be used.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.update.BlockListResponse;
import com.lanranex.ecoa10.update.UpdateFile;
import com.lanranex.ecoa10.update.UpdateResponse;

public class EmvConfigLoader {

    /**
     * Null unless the constructor was given a PARAMETERS response.
     */
    EmvConfigDatabase loader;

    /**
     * Parsing runs fully inside the constructor. An unchecked exception thrown while loading a
     * record is not caught here, so it escapes the constructor.
     */
    public EmvConfigLoader(BlockListResponse softwareUpdate) {
        if (softwareUpdate.type ==
                UpdateResponse.ResponseType.PARAMETERS) {
            this.loader = new EmvConfigDatabase();
            this.loadAll(softwareUpdate);
        }
    }

    /**
     * The call order sets the order in which each kind of record is added to the database.
     */
    private void loadAll(BlockListResponse response) {
        this.loadEmvParameters(response);
        this.loadEmvAids(response);
        this.loadClesAids(response);
        this.loadClesIdentifiers(response);
        this.loadEmvPublicKeys(response);
    }

    private void loadEmvParameters(BlockListResponse response){
        UpdateFile emvparam = response.findBlock("EMVPARAM.ECO");
        if (emvparam != null) {
            String fileAsString = new String(emvparam.getData());
            if (fileAsString.length() > 0) {

                // String.split drops trailing empty strings. A record such as "a#b##" therefore
                // yields only 2 fields and can fall below the field-count check.
                String[] mainSplit = fileAsString.split("#");
                // At least 8 fields are required, although only fields 0 to 5 are read.
                if (mainSplit.length >= 8) {
                    // strip leading zeros, keeping at least one digit
                    String minContactlessAmount = mainSplit[3].replaceFirst("^0+(?!$)", "");
                    // The maximum is stripped the same way, so "0001500" becomes "1500" and "0000"
                    // becomes "0".
                    String maxContactlessAmount = mainSplit[5].replaceFirst("^0+(?!$)", "");
                    String adminPin = mainSplit[0];
                    String emvParams = mainSplit[1];
                    String maintenancePin = mainSplit[2];
                    String maxBatchLines = mainSplit[4];

                    // The last two arguments are fixed for every profile and are not read from the
                    // file.
                    this.loader.addTerminalProfile(
                            minContactlessAmount,
                            maxContactlessAmount,
                            adminPin,
                            emvParams,
                            maintenancePin,
                            maxBatchLines,
                            "R",
                            "6");
                }
            }
        }
    }

    private void loadEmvAids(BlockListResponse response){
        UpdateFile emvaid = response.findBlock("EMVAID.ECO");
        if (emvaid != null) {
            String fileAsString = new String(emvaid.getData());
            if (fileAsString.length() > 0) {
                // Only CRLF separates records. Lines separated by a bare "\n" stay in one record,
                // and their fields run together after the '#' split.
                String[] mainSplit = fileAsString.split("\r\n");
                for (int i = 0; i < mainSplit.length; i++) {
                    String[] internalSplit = mainSplit[i].split("#");
                    // Fields 0 to 15 are required. Field 16 is optional, and its value defaults to
                    // "00" below.
                    if (internalSplit.length >= 16) {
                        String aidcode = internalSplit[7];
                        // An empty TDOL field is replaced by a fixed default value.
                        String aidtdol = internalSplit[5].length() > 0 ? internalSplit[5]: "9F3704";
                        String aidddol = internalSplit[9];
                        String aidTACDef = internalSplit[10];
                        String aidTACDen = internalSplit[8];

                        // Left-pads to exactly ten characters by cutting the padded string at the
                        // input's length. For example, "5000" becomes "0000005000". A longer value
                        // keeps only its last ten characters, so "123456789012" becomes
                        // "3456789012".
                        String aidFloorLimit = ("0000000000" + internalSplit[11]).substring(internalSplit[11].length());              // 10 digit
                        String aidThresoldLimit = ("0000000000" + internalSplit[14]).substring(internalSplit[14].length());            // 10 digit
                        String aidTACOnline = internalSplit[12];

                        String aidDefaultTargetPercent = internalSplit[13];
                        String aidVersion = internalSplit[2];
                        String aidFunction = "0000";

                        String tagAmount = internalSplit[15];
                        // Keeps the first 2×N characters of field 1, where N is field 0 read as an
                        // integer. N = 7 keeps 14 characters. A non-numeric field 0 throws
                        // NumberFormatException, and a field 1 shorter than 2×N throws
                        // StringIndexOutOfBoundsException.
                        String aidName = internalSplit[1].substring(0, Integer.parseInt(internalSplit[0]) * 2);

                        String aidForce = internalSplit.length >= 17 ? internalSplit[16] : "00";

                        this.loader.addApplication(aidcode,
                                aidtdol,
                                aidddol,
                                aidTACDef,
                                aidTACDen,
                                aidFloorLimit,
                                aidThresoldLimit,
                                aidTACOnline,
                                aidDefaultTargetPercent,
                                aidVersion,
                                aidFunction,
                                aidForce,
                                tagAmount,
                                aidName);
                    }
                }
            }
        }
    }

    private void loadClesAids(BlockListResponse response){
        UpdateFile clesaid = response.findBlock("CLESAID.ECO");
        if (clesaid != null) {
            String fileAsString = new String(clesaid.getData());
            if (fileAsString.length() > 0) {
                String[] mainSplit = fileAsString.split("\r\n");
                for (int i = 0; i < mainSplit.length; i++) {
                    String[] internalSplit = mainSplit[i].split("#");
                    // Contactless records need 31 fields because field 30 (the default reader) is
                    // read.
                    if (internalSplit.length >= 31) {
                        String cl_aidcode = internalSplit[7];
                        String cl_aidtdol = internalSplit[5];
                        String cl_aidddol = internalSplit[11];
                        String cl_aidTACDef = internalSplit[12];
                        String cl_aidTACDen = internalSplit[10];

                        // Same ten-character padding as the contact AID limits, with the same
                        // truncation for longer values.
                        String cl_aidFloorLimit = ("0000000000" + internalSplit[13]).substring(internalSplit[13].length());          // 10 digit
                        String cl_aidThresoldLimit = ("0000000000" + internalSplit[16]).substring(internalSplit[16].length());       // 10 digit
                        String cl_aidTACOnline = internalSplit[14];
                        String cl_aidDefaultTargetPercent = internalSplit[15];

                        String clr_charge =                 internalSplit[22];
                        String clr_terminalFloorLimit =     internalSplit[23];
                        String clr_MaximumTarget =          internalSplit[24];
                        String clr_randomTarget =           internalSplit[25];

                        String clr_terminalLimitMV =        internalSplit[26];
                        String clr_clTACDenMV =             internalSplit[27];
                        String clr_clTACOnlineMV =          internalSplit[28];
                        String clr_clDDOLMV =               internalSplit[29];

                        String clr_terminalLimitMS =        internalSplit[17];
                        String clr_clTACDenMS =             internalSplit[18];
                        String clr_clTACOnlineMS =          internalSplit[19];
                        String clr_clDDOLMS =               internalSplit[20];

                        String clr_terminalETFHL =          internalSplit[21];

                        String cl_tagAmount =               internalSplit[9];

                        String cl_aidFunction =  "0000";

                        String clr_selectable =             internalSplit[3];
                        // An empty selectable flag defaults to "00", which keeps this argument
                        // non-empty.
                        if (clr_selectable.length() == 0) {
                            clr_selectable = "00";
                        }

                        String clr_defaultReader =          internalSplit[30];

                        // Unlike contact AIDs, the name is taken whole rather than cut by a length
                        // field.
                        String cl_aidName = internalSplit[1];
                        String cl_aidVersion = internalSplit[2];

                        this.loader.addApplicationWithLimits(cl_aidcode,
                                cl_aidtdol,
                                cl_aidddol,
                                cl_aidTACDef,
                                cl_aidTACDen,
                                cl_aidFloorLimit,
                                cl_aidThresoldLimit,
                                cl_aidTACOnline,
                                cl_aidDefaultTargetPercent,
                                clr_charge,
                                clr_terminalFloorLimit,
                                clr_MaximumTarget,
                                clr_randomTarget,
                                clr_terminalLimitMV,
                                clr_clTACDenMV,
                                clr_clTACOnlineMV,
                                clr_clDDOLMV,
                                clr_terminalLimitMS,
                                clr_clTACDenMS,
                                clr_clTACOnlineMS,
                                clr_clDDOLMS,
                                clr_terminalETFHL,
                                cl_tagAmount,
                                cl_aidVersion,
                                cl_aidFunction,
                                clr_selectable,
                                clr_defaultReader,
                                cl_aidName);
                    }
                }
            }
        }
    }

    private void loadClesIdentifiers(BlockListResponse response){
        UpdateFile clesidp = response.findBlock("CLESIDP.ECO");
        if (clesidp != null) {
            String fileAsString = new String(clesidp.getData());
            if (fileAsString.length() > 0) {
                String[] mainSplit = fileAsString.split("\r\n");
                for (int i = 0; i < mainSplit.length; i++) {
                    String[] internalSplit = mainSplit[i].split("#");
                    // Each program-limit record is taken from exactly its first four fields. Extra
                    // fields are ignored.
                    if (internalSplit.length >= 4) {

                        String clr_prId = internalSplit[0];
                        String clr_prCharge = internalSplit[1];
                        String clr_prMaximumTarget = internalSplit[2];
                        String clr_prActivationUp = internalSplit[3];

                        this.loader.addProgramLimits(clr_prId,
                                clr_prCharge,
                                clr_prMaximumTarget,
                                clr_prActivationUp);
                    }
                }
            }
        }
    }

    private void loadEmvPublicKeys(BlockListResponse response){
        UpdateFile emvpkey = response.findBlock("EMVPKEY.ECO");
        if (emvpkey != null) {
            String fileAsString = new String(emvpkey.getData());
            if (fileAsString.length() > 0) {
                String[] mainSplit = fileAsString.split("\r\n");
                for (int i = 0; i < mainSplit.length; i++) {
                    String[] internalSplit = mainSplit[i].split("#");
                    // Fields 0, 1, 3 and 5 are read, and field 5 has its leading zeros stripped,
                    // so "000003" becomes "3" and "000" becomes "0".
                    if (internalSplit.length >= 6) {
                        String aidRID = internalSplit[0];
                        String aidIndex = internalSplit[1];
                        String aidExpirationDate = internalSplit[3];
                        String aidExponent = internalSplit[5].replaceFirst("^0+(?!$)", "");

                        this.loader.addPublicKey(
                                aidRID,
                                aidIndex,
                                aidExpirationDate,
                                aidExponent);
                    }
                }
            }
        }
    }

    /**
     * The database exists only when the constructor got a PARAMETERS response: without it isReady
     * gives false, and getReport and getSummary, called only once isReady is true, need it.
     */
    public boolean isReady() {
        return this.loader != null && this.loader.isConfigured();
    }

    public String getReport() {
        return this.loader.exportData();
    }

    public String getSummary(){
        return this.loader.exportPublicKeys();
    }
}
