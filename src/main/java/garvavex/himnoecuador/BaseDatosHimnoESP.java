/*
 * Stores text reward values in a single SQLite table through Android's SQLiteOpenHelper, which
 * creates the table the first time a readable or writable database is opened. Callers add rows
 * with insertarRecompensa, change a row's value by its id with actualizarRecompensa, and read
 * every row back through the cursor returned by Lista_Recompensas.
 */
package garvavex.himnoecuador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDatosHimnoESP extends SQLiteOpenHelper {

    public static final String NOMBREBASEDEDATOS = "BaseDatosHimnoESP";
    public static final int VERSION = 1;

    public static final String TABLA_RECOMPENSAS = "RECOMPENSAS";
    public static final String CAMPO_ID_RECOMPENSA = "id_recompensa";
    public static final String CAMPO_VALOR_RECOMPENSA = "valor_recompensa";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLA_RECOMPENSAS + "(" + CAMPO_ID_RECOMPENSA + " integer primary key autoincrement not null, " +
                CAMPO_VALOR_RECOMPENSA + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public BaseDatosHimnoESP(Context context) {
        super(context, NOMBREBASEDEDATOS, null, VERSION);
    }

    public BaseDatosHimnoESP(Context context, String nombre_base_datos) {
        super(context, nombre_base_datos, null, VERSION);
    }

    //metodos para base de datos

    public void insertarRecompensa(String Valor_Recompensa) {

        ContentValues valores_insertar_recompensa;

        valores_insertar_recompensa = new ContentValues();
        valores_insertar_recompensa.put(CAMPO_VALOR_RECOMPENSA, Valor_Recompensa);

        getWritableDatabase().insert(TABLA_RECOMPENSAS, null, valores_insertar_recompensa);

    }

    public void actualizarRecompensa(String id_recompensa, String recompensa_nueva) {

        ContentValues valores_actualizar;

        valores_actualizar = new ContentValues();
        valores_actualizar.put(CAMPO_VALOR_RECOMPENSA, recompensa_nueva);
        // The id goes in as a bound argument; if no row has that id, nothing changes.
        getWritableDatabase().update(TABLA_RECOMPENSAS, valores_actualizar, CAMPO_ID_RECOMPENSA + "=?", new String[]{id_recompensa});

    }

    public Cursor Lista_Recompensas() {

        // Renaming the id to _id lets Android cursor adapters bind the rows. The value column is
        // text, so sorting compares characters and "10" comes before "9".
        String query = "SELECT " + CAMPO_ID_RECOMPENSA + " as _id, " + CAMPO_VALOR_RECOMPENSA + "  FROM " + TABLA_RECOMPENSAS + " ORDER BY " + CAMPO_VALOR_RECOMPENSA + " asc ";

        return this.getReadableDatabase().rawQuery(query, null);
    }
}
