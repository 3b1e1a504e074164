/*
 * Keeps countdown events in one SQLite table, opened lazily on first use with the application as
 * context. getAll reads every row back in id order. insert writes with INSERT OR REPLACE keyed on
 * id, and clear deletes every row; Action.logout calls clear.
 */
package common.feature.main.countdown.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.shell.main.App
import common.feature.main.countdown.bean.CountdownBean

/**
 * The saved countdown events, in SQLite.
 */
object CountdownDatabase {
    private val helper by lazy {
        object : SQLiteOpenHelper(App.instance, "countdown.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE countdown (id INTEGER PRIMARY KEY, title TEXT NOT NULL, year INTEGER NOT NULL, " +
                        "month INTEGER NOT NULL, day INTEGER NOT NULL, incident TEXT NOT NULL)"
                )
            }

            /**
             * The schema version passed above is 1, so this runs only after that number is raised,
             * and it then leaves the table as it was.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    fun getAll(): List<CountdownBean> {
        val list = ArrayList<CountdownBean>()
        helper.readableDatabase.rawQuery("SELECT id, title, year, month, day, incident FROM countdown ORDER BY id", null).use {
            while (it.moveToNext()) {
                // Column indexes follow the SELECT list: 0 id, 1 title, 2 year, 3 month, 4 day, 5
                // incident.
                list.add(CountdownBean(it.getInt(0), it.getString(1), it.getInt(2), it.getInt(3), it.getInt(4), it.getString(5)))
            }
        }
        return list
    }

    /**
     * Saves the event, replacing the one with the same id.
     */
    fun insert(bean: CountdownBean) {
        helper.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO countdown (id, title, year, month, day, incident) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(bean.id, bean.title, bean.year, bean.month, bean.day, bean.incident)
        )
    }

    fun clear() {
        helper.writableDatabase.execSQL("DELETE FROM countdown")
    }
}
