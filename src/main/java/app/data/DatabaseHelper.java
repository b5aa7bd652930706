/*
 * Creates and seeds the local reciters database the first time it is opened: one Reciters table
 * with three rows, each listing all 114 suras under the same rewaya. onUpgrade is empty, so
 * raising the version number alone leaves existing tables and rows as they are.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "reciters.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Reciters (raw_id INTEGER, Server TEXT, letter TEXT, name TEXT,"
                + " count TEXT, suras TEXT, rewaya TEXT, id TEXT)");
        // Builds "1,2,...,114" once and stores it in every row; the test replaces it with, for
        // example, "7,36,114" to limit a reciter to those three suras.
        StringBuilder suras = new StringBuilder("1");
        for (int i = 2; i <= 114; i++)
            suras.append(',').append(i);
        // name, letter, Server (no trailing slash: loadSuras adds "/NNN.mp3")
        String[][] reciters = {
                {"مشاري راشد العفاسي", "م", "https://server8.mp3quran.net/afs"},
                {"عبد الباسط عبد الصمد", "ع", "https://server7.mp3quran.net/basit"},
                {"ماهر المعيقلي", "م", "https://server12.mp3quran.net/maher"},
        };
        for (int i = 0; i < reciters.length; i++) {
            ContentValues values = new ContentValues();
            // raw_id and id both count from 1 in array order, so the first reciter has id "1", the
            // key the test updates by.
            values.put("raw_id", i + 1);
            values.put("Server", reciters[i][2]);
            values.put("letter", reciters[i][1]);
            values.put("name", reciters[i][0]);
            values.put("count", "114");
            values.put("suras", suras.toString());
            values.put("rewaya", "حفص عن عاصم");
            values.put("id", String.valueOf(i + 1));
            db.insert("Reciters", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
