package quaritix.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

import quaritix.beans.MdShared;

/**
 * Test data: identifies the terminal as Identificación does and builds the database the office
 * server would send (src/main/sql/BDMOV.sql, brought up to date by FrmStart.ComprobarVersion), in
 * the place the app reads it from.
 */
public final class BDPrueba {
    public static final String LIC = "ABC", EMI = "05", EMP = "001", DEL = "00";

    private BDPrueba() {}

    /** The terminal's identification in prefs "parametros". */
    public static void identifica() {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", LIC).putString("emisor", EMI).putString("empresa", EMP)
                .putString("delegacion", DEL).commit();
    }

    /** Identifies the terminal and builds its database; returns it open (close it before the app uses it). */
    public static SQLiteDatabase crea() throws Exception {
        identifica();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        dir.mkdirs();
        File f = new File(dir, MdShared.FormaNombreBD(LIC, EMI, EMP, DEL));
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/BDMOV.sql")), StandardCharsets.UTF_8);
        for (String s : sql.replaceAll("(?m)--.*$", "").split(";")) {
            if (!s.trim().isEmpty()) db.execSQL(s);
        }
        Method m = FrmStart.class.getDeclaredMethod("ComprobarVersion", SQLiteDatabase.class, String.class);
        m.setAccessible(true);
        m.invoke(new FrmStart(), db, MdShared.cshVersion);
        return db;
    }

    /** GENERAL row 1 of a database this app version accepts, with the values given. */
    public static void general(SQLiteDatabase db, Object... pares) {
        Object[] todos = new Object[pares.length + 8];
        todos[0] = "fiGenCod"; todos[1] = 1;
        todos[2] = "fcVersion"; todos[3] = MdShared.cshVersion;
        todos[4] = "fcGenVar2"; todos[5] = String.format("%-30s%-10s", "", MdShared.cshVerTeragest);
        todos[6] = "fcGenPlus"; todos[7] = "0000000000000000000000000000000000000000";
        System.arraycopy(pares, 0, todos, 8, pares.length);
        fila(db, "GENERAL", todos);
    }

    /** Inserts a row: the column/value pairs given, every other column '' or 0 as the server fills them. */
    public static void fila(SQLiteDatabase db, String tabla, Object... pares) {
        ContentValues cv = new ContentValues();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tabla + ")", null)) {
            while (c.moveToNext()) {
                String tipo = c.getString(2).toLowerCase();
                if (tipo.contains("char") || tipo.contains("text")) cv.put(c.getString(1), "");
                else cv.put(c.getString(1), 0);
            }
        }
        if (cv.size() == 0) throw new IllegalArgumentException("no table " + tabla);
        for (int i = 0; i < pares.length; i += 2) {
            String col = (String) pares[i];
            Object v = pares[i + 1];
            if (!cv.containsKey(col)) throw new IllegalArgumentException(tabla + " has no column " + col);
            if (v instanceof Integer) cv.put(col, (Integer) v);
            else if (v instanceof Float) cv.put(col, (Float) v);
            else if (v instanceof Double) cv.put(col, (Double) v);
            else cv.put(col, String.valueOf(v));
        }
        db.insertOrThrow(tabla, null, cv);
    }
}
