/*
 * Exercises the DB helper on the bundled SQLite file: insert, upsert, count, maximum, delete and
 * truncate on the getCityList table, and a backUp and restore round trip. Each test opens a DB,
 * works on it and closes it before any new DB is opened. The city and cityName helpers write and
 * read rows by the table's column names.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.driver.funnflydriver.Common.DB;

import java.util.HashMap;

import org.junit.Test;

/** The bundled local database. */
public class DBTest extends AppTest {

    /**
     * Builds one getCityList row keyed by the column enum names, with checked set to "0".
     */
    static HashMap<String, String> city(String id, String name) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put(DB.Table.getCityList.city_id.name(), id);
        row.put(DB.Table.getCityList.city.name(), name);
        row.put(DB.Table.getCityList.checked.name(), "0");
        return row;
    }

    /**
     * Returns the city column of the first row matching the id, or null when none matches, closing
     * the cursor in both cases.
     */
    static String cityName(DB db, String id) {
        Cursor cursor = db.findCursor(DB.Table.Name.getCityList, "city_id = ?", new String[]{id}, null);
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("city")) : null;
        cursor.close();
        return name;
    }

    @Test
    public void bundledTablesKeepFindCountAndDeleteRows() {
        DB db = new DB(context());
        assertTrue(context().getDatabasePath(DB._DB_NAME).exists());

        db.insert(DB.Table.Name.getCityList, city("1", "Delhi"));
        db.insert(DB.Table.Name.getCityList, city("2", "Agra"));
        // autoInsertUpdate updates when the where clause matches a row (id 2 renamed) and inserts
        // otherwise (id 3 added), leaving three rows.
        db.autoInsertUpdate(DB.Table.Name.getCityList, city("2", "Agra Cantt"), "city_id = ?", new String[]{"2"});
        db.autoInsertUpdate(DB.Table.Name.getCityList, city("3", "Noida"), "city_id = ?", new String[]{"3"});
        assertEquals(3, db.getCount(DB.Table.Name.getCityList, null));
        assertEquals("Agra Cantt", cityName(db, "2"));
        // The largest city_id among 1, 2 and 3 is 3.
        assertEquals(3, db.getMaxValue(DB.Table.Name.getCityList, "city_id", null));

        // delete returns the number of rows it removed, here one.
        assertEquals(1, db.delete(DB.Table.Name.getCityList, "city_id = ?", new String[]{"1"}));
        assertEquals(2, db.getCount(DB.Table.Name.getCityList, null));
        assertEquals(0, db.getCount(DB.Table.Name.driver_documents, null));
        db.close();
    }

    @Test
    public void backUpAndRestoreBringBackTheRows() {
        DB db = new DB(context());
        db.insert(DB.Table.Name.getCityList, city("1", "Delhi"));
        db.close();
        assertTrue(DB.backUp(context()));

        db = new DB(context());
        // The table is emptied after the backup, so finding Delhi again shows that restore brought
        // back the backed-up file.
        db.truncate(DB.Table.Name.getCityList);
        db.close();
        assertTrue(DB.restore(context()));

        db = new DB(context());
        assertEquals("Delhi", cityName(db, "1"));
        db.close();
    }
}
