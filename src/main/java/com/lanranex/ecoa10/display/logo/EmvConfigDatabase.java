/*
 * Keeps terminal and application configuration records in an in-memory SQLite database and turns
 * them into one delimited string for export. An application entry is stored in two steps. First,
 * each shared sub-record (data object lists, action codes, random selection values, limits,
 * capabilities, UDOL) is resolved to a rowid, reusing a row with identical text or inserting a new
 * one. Then those rowids are written into the application row, with 99 where a sub-record's inputs
 * are empty. exportData walks tables 01 to 12 in a fixed order, encoding each row as tag, two
 * digits, text and a closing double quote. Public keys sit in their own table and are exported
 * separately by exportPublicKeys. The constructor must run first, since every method uses the
 * database it opens.
 */
package com.lanranex.ecoa10.display.logo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.helper.EcoA10Core;

public class EmvConfigDatabase extends SQLiteOpenHelper {

    /**
     * Handle used by every query and insert. It is set by onCreate while the schema is built and
     * again by the constructor once getWritableDatabase returns.
     */
    private SQLiteDatabase database;

    /**
     * A null name makes SQLiteOpenHelper use an in-memory database, so each instance starts empty
     * and nothing outlives it. getWritableDatabase runs onCreate on the new database before
     * returning, so the tables exist when the constructor ends.
     */
    EmvConfigDatabase() {
        super(EcoA10Core.getContext(), null, null, 1);
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored here because getWritableDatabase has not yet returned to the constructor when
        // this runs, and the statements below go through the field.
        this.database = db;
        // Every table is an FTS3 virtual table whose only key is the implicit rowid; all values
        // put here are strings. The *_rowid columns hold rowids of other tables as decimal text,
        // with 99 meaning no entry. table01 refers to tables 02, 03, 05 and 07.
        db.execSQL("CREATE VIRTUAL TABLE table01 USING fts3 (table02_rowid, table03_rowid, table05_rowid, table07_rowid, application_version_1, application_version_2, flag, label, aid)");
        this.database.execSQL("CREATE VIRTUAL TABLE table02 USING fts3 (tdol)");
        this.database.execSQL("CREATE VIRTUAL TABLE table03 USING fts3 (ddol)");
        this.database.execSQL("CREATE VIRTUAL TABLE table04 USING fts3 (country_code, currency_code, terminal_type, terminal_capabilities, additional_capabilities, commerce_category_code, transaction_category, bin_length)");
        this.database.execSQL("CREATE VIRTUAL TABLE table05 USING fts3 (tac_denied, tac_online, tac_default)");
        this.database.execSQL("CREATE VIRTUAL TABLE table06 USING fts3 (bin)");
        this.database.execSQL("CREATE VIRTUAL TABLE table07 USING fts3 (terminal_limit, random_limit, random_percentage, random_maximum)");
        // table08 refers to the same four tables as table01, plus two rows of table09 and one row
        // each of table10 and table11.
        this.database.execSQL("CREATE VIRTUAL TABLE table08 USING fts3 (table02_rowid, table03_rowid, table05_rowid, table07_rowid, table09_rowid_1, table09_rowid_2, table10_rowid, table11_rowid, application_version_1, application_version_2, flag, label, aid)");
        this.database.execSQL("CREATE VIRTUAL TABLE table09 USING fts3 (terminal_limit, online_limit, cardholder_verification_limit, device_format)");
        this.database.execSQL("CREATE VIRTUAL TABLE table10 USING fts3 (terminal_type, terminal_capabilities, additional_capabilities, commerce_category_code, terminal_qualifiers)");
        this.database.execSQL("CREATE VIRTUAL TABLE table11 USING fts3 (udol_default)");
        this.database.execSQL("CREATE VIRTUAL TABLE table12 USING fts3 (terminal_limit, online_limit, cardholder_verification_limit, program_rowidentifier)");
        // Public keys are kept apart from the application tables and are left out of exportData.
        this.database.execSQL("CREATE VIRTUAL TABLE tablePK USING fts3 (rid, key_index, key, exponent)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Reruns the schema statements on the given database, which also points the database field
        // at it.
        onCreate(database);
    }

    /**
     * Inserts one row per call with no lookup, so repeated calls add repeated rows;
     * dumpTerminalProfiles exports only the first one.
     */
    public void addTerminalProfile(String country_code, String currency_code, String terminal_type,
                                   String terminal_capabilities, String additional_capabilities,
                                   String commerce_category_code, String transaction_category, String bin_length) {
        insertTerminalProfileRow(country_code, currency_code, terminal_type, terminal_capabilities,
                additional_capabilities, commerce_category_code, transaction_category, bin_length);
    }

    /**
     * Each sub-record is resolved to a rowid before the application row is written, so one call
     * may insert up to four sub-records and then one row into table01. Unlike
     * addApplicationWithLimits, an empty tdol is looked up and stored like any other value, not
     * mapped to 99.
     */
    public void addApplication(String tdol, String ddol, String tac_denied, String tac_online, String tac_default,
                               String terminal_limit, String random_limit, String random_percentage, String random_maximum,
                               String application_version_1, String application_version_2, String flag, String label, String aid) {

        int table02_rowid = getTdolId(tdol);
        int table03_rowid = getDdolId(ddol);
        int table05_rowid = getTacId(tac_denied, tac_online, tac_default);
        int table07_rowid = getRandomSelectionId(terminal_limit, random_limit, random_percentage, random_maximum);

        insertApplicationRow(String.valueOf(table02_rowid), String.valueOf(table03_rowid), String.valueOf(table05_rowid), String.valueOf(table07_rowid),
                application_version_1, application_version_2, flag, label, aid);
    }

    /**
     * Follows the addApplication pattern but writes to table08, also resolving two limit sets, one
     * capability set and a UDOL. Arguments map to columns by position: upper_limit, lower_limit
     * and contactless_transaction_limit land in online_limit, cardholder_verification_limit and
     * device_format. Arguments tested with length() must not be null.
     */
    public void addApplicationWithLimits(String tdol, String ddol, String tac_denied, String tac_online, String tac_default,
                                         String terminal_limit_random, String random_limit, String random_percentage, String random_maximum,
                                         String terminal_limit, String upper_limit, String lower_limit, String contactless_transaction_limit,
                                         String ptp_terminal_limit, String ptp_upper_limit, String ptp_lower_limit, String ptp_contactless_transaction_limit,
                                         String terminal_type, String terminal_capabilities, String additional_capabilities, String commerce_category_code, String terminal_qualifiers,
                                         String udol, String application_version_1, String application_version_2, String flag, String label, String aid) {

        // 99 marks an absent entry
        int table02_rowid = 99;
        // The empty check is made here because getTdolId has no empty case of its own.
        if (tdol.length() > 0) {
            table02_rowid = getTdolId(tdol);
        }
        int table03_rowid = getDdolId(ddol);
        int table05_rowid = getTacId(tac_denied, tac_online, tac_default);
        int table07_rowid = getRandomSelectionId(terminal_limit_random, random_limit, random_percentage, random_maximum);
        int table09_rowid_1 = getLimitsId(terminal_limit, upper_limit, lower_limit, contactless_transaction_limit);
        // Both limit sets go to table09, so two identical sets share one rowid.
        int table09_rowid_2 = getLimitsId(ptp_terminal_limit, ptp_upper_limit, ptp_lower_limit, ptp_contactless_transaction_limit);
        // No empty check applies, so empty strings are matched and stored as a real row.
        int table10_rowid = getTerminalCapabilitiesId(terminal_type, terminal_capabilities, additional_capabilities, commerce_category_code, terminal_qualifiers);
        int table11_rowid = getUdolId(udol);

        insertApplicationExtendedRow(String.valueOf(table02_rowid), String.valueOf(table03_rowid), String.valueOf(table05_rowid),
                String.valueOf(table07_rowid), String.valueOf(table09_rowid_1), String.valueOf(table09_rowid_2),
                String.valueOf(table10_rowid), String.valueOf(table11_rowid),
                application_version_1, application_version_2, flag, label, aid);

    }

    /**
     * Inserts directly without any lookup; the last argument ends up in the program_rowidentifier
     * column.
     */
    public void addProgramLimits(String terminal_limit, String upper_limit, String lower_limit, String contactless_transaction_limit) {
        insertProgramLimitsRow(terminal_limit, upper_limit, lower_limit, contactless_transaction_limit);
    }

    private void insertApplicationRow(String table02_rowid, String table03_rowid, String table05_rowid, String table07_rowid,
                                      String application_version_1, String application_version_2, String flag, String label, String aid) {

        ContentValues registro = new ContentValues();
        registro.put("table02_rowid", table02_rowid);
        registro.put("table03_rowid", table03_rowid);
        registro.put("table05_rowid", table05_rowid);
        registro.put("table07_rowid", table07_rowid);
        registro.put("application_version_1", application_version_1);
        registro.put("application_version_2", application_version_2);
        registro.put("flag", flag);
        registro.put("label", label);
        registro.put("aid", aid);

        this.database.insert("table01", null, registro);
    }

    /**
     * Returns the rowid of the table02 row whose tdol equals the argument, inserting a row when
     * none matches, so equal lists share one id. If several rows match, the first returned is
     * used. A failed insert returns -1, which the int cast keeps. Example: the first call with
     * "AB" inserts rowid 1, and a later call with "AB" finds and returns 1.
     */
    private int getTdolId(String tdol) {

        long id;

        // String.valueOf turns a null argument into the text "null", so a null is searched and
        // stored as that word, not as SQL NULL.
        Cursor c = this.database.rawQuery("SELECT rowid FROM table02 WHERE tdol=?", new String[]{String.valueOf(tdol)});
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            id = c.getLong(0);

        } else {

            ContentValues registro = new ContentValues();
            registro.put("tdol", tdol);

            id = this.database.insert("table02", null, registro);

        }
        // Closed after the id has been read, on both the found and the inserted paths.
        if (c != null) c.close();

        return (int) id;
    }

    /**
     * Uses the same find-or-insert as getTdolId, except an empty ddol returns 99 without reading
     * or writing table03.
     */
    private int getDdolId(String ddol) {

        long id;

        if (ddol.length() > 0) {

            Cursor c = this.database.rawQuery("SELECT rowid FROM table03 WHERE ddol=?", new String[]{ddol});
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                id = c.getLong(0);

            } else {

                ContentValues registro = new ContentValues();
                registro.put("ddol", ddol);

                id = this.database.insert("table03", null, registro);

            }
            if (c != null) c.close();

        } else {
            // 99 is written in place of a rowid to mean no entry, and it fits the two-digit fields
            // of the export.
            id = 99;
        }

        return (int) id;
    }

    private void insertTerminalProfileRow(String country_code, String currency_code, String terminal_type, String terminal_capabilities, String additional_capabilities,
                                          String commerce_category_code, String transaction_category, String bin_length) {

        ContentValues registro = new ContentValues();
        registro.put("country_code", country_code);
        registro.put("currency_code", currency_code);
        registro.put("terminal_type", terminal_type);
        registro.put("terminal_capabilities", terminal_capabilities);
        registro.put("additional_capabilities", additional_capabilities);
        registro.put("commerce_category_code", commerce_category_code);
        registro.put("transaction_category", transaction_category);
        registro.put("bin_length", bin_length);

        this.database.insert("table04", null, registro);
    }

    /**
     * A lookup needs all three action codes to be non-empty; if any one is empty, the whole set is
     * recorded as 99. A match needs all three to be equal, so sets differing in one code get
     * separate rows.
     */
    private int getTacId(String tac_denied, String tac_online, String tac_default) {

        long id;

        if (tac_denied.length() > 0 && tac_online.length() > 0 && tac_default.length() > 0) {

            Cursor c = this.database.rawQuery("SELECT rowid FROM table05 WHERE tac_denied=? AND tac_online=? AND tac_default=?", new String[]{tac_denied, tac_online, tac_default});
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                id = c.getLong(0);

            } else {

                ContentValues registro = new ContentValues();
                registro.put("tac_denied", tac_denied);
                registro.put("tac_online", tac_online);
                registro.put("tac_default", tac_default);

                id = this.database.insert("table05", null, registro);
            }
            if (c != null) c.close();
        } else {
            id = 99;
        }

        return (int) id;
    }

    /**
     * Applies the same rule with four fields against table07: any empty field gives 99, and only a
     * match on all four reuses a row.
     */
    private int getRandomSelectionId(String terminal_limit, String random_limit, String random_percentage, String random_maximum) {

        long id;


        if (terminal_limit.length() > 0 && random_limit.length() > 0 && random_percentage.length() > 0 && random_maximum.length() > 0) {

            Cursor c = this.database.rawQuery("SELECT rowid FROM table07 WHERE terminal_limit=? AND random_limit=? AND random_percentage=? AND random_maximum=?", new String[]{terminal_limit, random_limit, random_percentage, random_maximum});
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                id = c.getLong(0);

            } else {

                ContentValues registro = new ContentValues();
                registro.put("terminal_limit", terminal_limit);
                registro.put("random_limit", random_limit);
                registro.put("random_percentage", random_percentage);
                registro.put("random_maximum", random_maximum);

                id = this.database.insert("table07", null, registro);

            }
            if (c != null) c.close();

        } else {
            id = 99;
        }

        return (int) id;
    }

    /**
     * The order of puts here matches the table08 columns, which fixes the cursor indexes
     * dumpApplicationsExtended reads: rowid at 0, the eight references at 1 to 8, then versions,
     * flag, label and aid at 9 to 13.
     */
    private void insertApplicationExtendedRow(String table02_rowid, String table03_rowid, String table05_rowid,
                                              String table07_rowid, String table09_rowid_1, String table09_rowid_2,
                                              String table10_rowid, String table11_rowid,
                                              String application_version_1, String application_version_2, String flag, String label, String aid) {

        ContentValues registro = new ContentValues();
        registro.put("table02_rowid", table02_rowid);
        registro.put("table03_rowid", table03_rowid);
        registro.put("table05_rowid", table05_rowid);
        registro.put("table07_rowid", table07_rowid);
        registro.put("table09_rowid_1", table09_rowid_1);
        registro.put("table09_rowid_2", table09_rowid_2);
        registro.put("table10_rowid", table10_rowid);
        registro.put("table11_rowid", table11_rowid);
        registro.put("application_version_1", application_version_1);
        registro.put("application_version_2", application_version_2);
        registro.put("flag", flag);
        registro.put("label", label);
        registro.put("aid", aid);

        this.database.insert("table08", null, registro);

    }

    /**
     * The query binds the arguments to online_limit, cardholder_verification_limit and
     * device_format in the same order as the insert below, so lookup and insert agree on which
     * value goes where.
     */
    private int getLimitsId(String terminal_limit, String upper_limit, String lower_limit, String contactless_transaction_limit) {

        long id;


        if (terminal_limit.length() > 0 && upper_limit.length() > 0 && lower_limit.length() > 0 && contactless_transaction_limit.length() > 0) {

            Cursor c = this.database.rawQuery("SELECT rowid FROM table09 WHERE terminal_limit=? AND online_limit=? AND cardholder_verification_limit=? AND device_format=?", new String[]{terminal_limit, upper_limit, lower_limit, contactless_transaction_limit});
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                id = c.getLong(0);

            } else {

                ContentValues registro = new ContentValues();
                registro.put("terminal_limit", terminal_limit);
                registro.put("online_limit", upper_limit);
                registro.put("cardholder_verification_limit", lower_limit);
                registro.put("device_format", contactless_transaction_limit);

                id = this.database.insert("table09", null, registro);

            }
            if (c != null) c.close();
        } else {
            id = 99;
        }

        return (int) id;
    }

    /**
     * There is no empty case, so the result is either a matching table10 rowid or the return value
     * of the insert.
     */
    private int getTerminalCapabilitiesId(String terminal_type, String terminal_capabilities, String additional_capabilities,
                                          String commerce_category_code, String terminal_qualifiers) {

        long id;


        Cursor c = this.database.rawQuery("SELECT rowid FROM table10 WHERE terminal_type=? AND terminal_capabilities=? AND additional_capabilities=? AND commerce_category_code=? AND terminal_qualifiers=?",
                new String[]{String.valueOf(terminal_type), String.valueOf(terminal_capabilities), String.valueOf(additional_capabilities), String.valueOf(commerce_category_code), String.valueOf(terminal_qualifiers)});
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            id = c.getLong(0);

        } else {

            ContentValues registro = new ContentValues();
            registro.put("terminal_type", terminal_type);
            registro.put("terminal_capabilities", terminal_capabilities);
            registro.put("additional_capabilities", additional_capabilities);
            registro.put("commerce_category_code", commerce_category_code);
            registro.put("terminal_qualifiers", terminal_qualifiers);

            id = this.database.insert("table10", null, registro);

        }
        if (c != null) c.close();

        return (int) id;
    }

    /**
     * An empty udol returns 99; otherwise this does find-or-insert on the udol_default column of
     * table11.
     */
    private int getUdolId(String udol) {

        long id;

        if (udol.length() > 0) {

            Cursor c = this.database.rawQuery("SELECT rowid FROM table11 WHERE udol_default=?", new String[]{udol});
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                id = c.getLong(0);

            } else {

                ContentValues registro = new ContentValues();
                registro.put("udol_default", udol);

                id = this.database.insert("table11", null, registro);

            }
            if (c != null) c.close();

        } else {
            id = 99;
        }

        return (int) id;
    }

    /**
     * The first three values use the same column mapping as getLimitsId, but the fourth goes to
     * program_rowidentifier. There is no lookup, so duplicates are kept.
     */
    private void insertProgramLimitsRow(String terminal_limit, String upper_limit, String lower_limit, String contactless_transaction_limit) {

        ContentValues registro = new ContentValues();
        registro.put("terminal_limit", terminal_limit);
        registro.put("online_limit", upper_limit);
        registro.put("cardholder_verification_limit", lower_limit);
        registro.put("program_rowidentifier", contactless_transaction_limit);

        this.database.insert("table12", null, registro);
    }

    /**
     * Concatenates one section per table from 01 to 12; this call order fixes where each section
     * sits in the string. Only the two application sections start with a header, so an empty table
     * adds nothing except that header.
     */
    public String exportData() {

        String data = "";

        data += dumpApplications(true);
        data += dumpTdols();
        data += dumpDdols();
        data += dumpTerminalProfiles();
        data += dumpTacs();
        // Sits in the place of table06 and adds nothing to the string.
        data += emptyDump();
        data += dumpRandomSelections();
        data += dumpApplicationsExtended(true);
        data += dumpLimits();
        data += dumpTerminalCapabilities();
        data += dumpUdols();
        data += dumpProgramLimits();

        return data;
    }

    private String emptyDump() {
        return "";
    }

    /**
     * The header is the tag, "00" and a double quote. Each row gives its rowid and four references
     * as two-digit numbers, then the two versions and flag with no separators, then '@', label,
     * '@', aid, all wrapped by encodeField with tag 01. Example: rowid 1 referring to rows 1, 99,
     * 2 and 1 starts "0101990201". %02d sets only a minimum width, so 100 or more takes three
     * digits.
     */
    private String dumpApplications(boolean withHeader) {
        String dump = "";

        if (withHeader) {
            dump += "01" + "00\"";
        }

        String table = "table01";

        // Cursor index 0 is the rowid; the table's own columns follow from index 1 in declaration
        // order.
        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                // The references were stored as text; getInt reads them back as numbers so they
                // can be zero-padded.
                data += String.format("%02d", c.getInt(0));
                data += String.format("%02d", c.getInt(1));
                data += String.format("%02d", c.getInt(2));
                data += String.format("%02d", c.getInt(3));
                data += String.format("%02d", c.getInt(4));
                data += c.getString(5);
                data += c.getString(6);
                data += c.getString(7);
                data += "@";
                data += c.getString(8);
                data += "@";
                data += c.getString(9);

                dump += encodeField("01", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid as two digits followed by the list, encoded with a three-digit length
     * instead of the usual two.
     */
    private String dumpTdols() {
        String dump = "";

        String table = "table02";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {

                String data = String.format("%02d", c.getInt(0));
                data += c.getString(1);

                dump += encodeFieldWithWidth("02", data, 3);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    private String dumpDdols() {
        String dump = "";

        String table = "table03";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data = String.format("%02d", c.getInt(0));
                data += c.getString(1);

                dump += encodeField("03", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Only the first row is written, without its rowid: the seven code columns joined, then
     * bin_length as a two-digit number, all in one field with tag 04.
     */
    private String dumpTerminalProfiles() {
        String dump = "";

        String table = "table04";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            String data;

            data = "";
            data += c.getString(1);
            data += c.getString(2);
            data += c.getString(3);
            data += c.getString(4);
            data += c.getString(5);
            data += c.getString(6);
            data += c.getString(7);
            data += String.format("%02d", c.getInt(8));

            dump += encodeField("04", data);

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid and the three action codes joined, written as a tag 05 field with a
     * two-digit length.
     */
    private String dumpTacs() {
        String dump = "";

        String table = "table05";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += c.getString(1);
                data += c.getString(2);
                data += c.getString(3);

                dump += encodeField("05", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Rows go through encodeTaggedField, so the two digits after tag 07 are the fixed 31, not the
     * row's length.
     */
    private String dumpRandomSelections() {
        String dump = "";

        String table = "table07";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += c.getString(1);
                data += c.getString(2);
                data += c.getString(3);
                data += c.getString(4);

                dump += encodeTaggedField("07", data, 31);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Uses the layout of dumpApplications but with eight two-digit references instead of four and
     * tag 08; the cursor indexes follow insertApplicationExtendedRow.
     */
    private String dumpApplicationsExtended(boolean withHeader) {
        String dump = "";

        if (withHeader) {
            dump += "08" + "00\"";
        }

        String table = "table08";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += String.format("%02d", c.getInt(1));
                data += String.format("%02d", c.getInt(2));
                data += String.format("%02d", c.getInt(3));
                data += String.format("%02d", c.getInt(4));
                data += String.format("%02d", c.getInt(5));
                data += String.format("%02d", c.getInt(6));
                data += String.format("%02d", c.getInt(7));
                data += String.format("%02d", c.getInt(8));
                data += c.getString(9);
                data += c.getString(10);
                data += c.getString(11);
                data += "@";
                data += c.getString(12);
                data += "@";
                data += c.getString(13);

                dump += encodeField("08", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid and four limit values, with tag 09 and the fixed number 38 in the
     * length position.
     */
    private String dumpLimits() {
        String dump = "";

        String table = "table09";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += c.getString(1);
                data += c.getString(2);
                data += c.getString(3);
                data += c.getString(4);

                dump += encodeTaggedField("09", data, 38);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid and five capability values, with tag 10 and the fixed number 37 in the
     * length position.
     */
    private String dumpTerminalCapabilities() {
        String dump = "";

        String table = "table10";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += c.getString(1);
                data += c.getString(2);
                data += c.getString(3);
                data += c.getString(4);
                data += c.getString(5);

                dump += encodeTaggedField("10", data, 37);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid and the UDOL, in a standard field with tag 11 and a two-digit length.
     */
    private String dumpUdols() {
        String dump = "";

        String table = "table11";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data = String.format("%02d", c.getInt(0));
                data += c.getString(1);

                dump += encodeField("11", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    /**
     * Each row is its rowid, three limit values, '@', then the program_rowidentifier value, in a
     * tag 12 field.
     */
    private String dumpProgramLimits() {
        String dump = "";

        String table = "table12";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table, null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += String.format("%02d", c.getInt(0));
                data += c.getString(1);
                data += c.getString(2);
                data += c.getString(3);
                data += "@";
                data += c.getString(4);

                dump += encodeField("12", data);

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    private String encodeField(String tag, String text) {
        return encodeFieldWithWidth(tag, text, 2);
    }

    /**
     * Builds the tag, then the zero-padded decimal character count of the text, then the text and
     * a double quote. Example: tag "03" with text "01AB" (4 chars) at width 2 gives "030401AB"
     * followed by a double quote. The width is only a minimum, so 100 chars at width 2 writes
     * "100".
     */
    private String encodeFieldWithWidth(String tag, String text, int width) {
        String encoded = "";
        encoded += tag;
        encoded += String.format("%0" + String.valueOf(width) + "d", text.length());
        encoded += text;
        encoded += "\"";

        return encoded;
    }

    /**
     * Unlike encodeFieldWithWidth, no length is computed: internalTag is written as two digits in
     * that position, followed by the data and a double quote.
     */
    private String encodeTaggedField(String tag, String data, int internalTag) {

        String encoded = "";
        encoded += tag;
        encoded += String.format("%02d", internalTag);
        encoded += data;
        encoded += "\"";

        return encoded;
    }

    /**
     * Inserts with no lookup, so adding the same key twice stores it twice.
     */
    public void addPublicKey(String rid, String key_index, String key, String exponent) {
        insertPublicKeyRow(rid, key_index, key, exponent);
    }

    private void insertPublicKeyRow(String rid, String key_index, String key, String exponent) {

        ContentValues registro = new ContentValues();
        registro.put("rid", rid);
        registro.put("key_index", key_index);
        registro.put("key", key);
        registro.put("exponent", exponent);

        this.database.insert("tablePK", null, registro);

    }

    public String exportPublicKeys() {

        String data = "";

        data += dumpPublicKeys();

        return data;
    }

    /**
     * Reads at most 22 rows. Each record is "A", "00", a four-digit count, '#' and the data; the
     * count is the data length plus one, covering the '#'. The data is rid, key_index, the key's
     * length via ByteUtils.intToHex from index 4 on, the key, the exponent's length in decimal,
     * then the exponent. Records have no closing mark. Example: 300 chars of data give "A000301#".
     */
    private String dumpPublicKeys() {
        String dump = "";

        String table = "tablePK";

        Cursor c = this.database.rawQuery("SELECT rowid, * FROM " + table + " LIMIT 22", null);
        if (c != null && c.moveToFirst()) {

            do {
                String data;

                data = "";
                data += c.getString(1);
                data += c.getString(2);
                data += ByteUtils.intToHex(c.getString(3).length()).substring(4);
                data += c.getString(3);
                // Appending an int to a String gives its plain decimal digits with no padding, so
                // a 2-character exponent adds "2" and a 10-character one adds "10".
                data += c.getString(4).length();
                data += c.getString(4);

                dump += "A";
                dump += "00";
                dump += String.format("%04d", data.length() + 1);
                dump += "#";
                dump += data;

            } while (c.moveToNext());

        }
        if (c != null) c.close();

        return dump;
    }

    // true when both application tables hold rows, or when public keys are stored
    public boolean isConfigured() {
        return !isTableEmpty("table01") && !isTableEmpty("table08") || !isTableEmpty("tablePK");
    }

    /**
     * Fetches every rowid only to count them; a non-zero count means the table holds at least one
     * row.
     */
    private boolean isTableEmpty(String name) {
        boolean empty = true;

        Cursor c = this.database.rawQuery("SELECT rowid FROM " + name, null);
        if (c != null && c.getCount() > 0) {
            empty = false;
        }
        if (c != null) c.close();

        return empty;
    }

}
