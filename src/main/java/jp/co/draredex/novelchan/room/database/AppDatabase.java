/*
 * Room database exposing two DAOs. It is reached through getInstance, which builds one shared
 * instance on the first call and returns that same instance on later calls. Files at schema
 * version 1 are moved to version 2 by adding a price column.
 */
package jp.co.draredex.novelchan.room.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.dao.NovelMaterialDaoBase;
import app.db.dao.PurchaseDataDaoBase;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract NovelMaterialDaoBase dlNovelMaterialDao();

    public abstract PurchaseDataDaoBase purchaseDataDao();

    public static AppDatabase getInstance(Context context) {

        if(instance == null){
            RoomDatabase.Builder builder = Room.databaseBuilder(
                    context,
                    AppDatabase.class,
                    "novelchan_room.db");

            // Opening a version 1 file runs migration1To2 rather than failing for lack of a
            // migration path from 1 to 2.
            builder.addMigrations(migration1To2);
            // Queries may run on the main thread; without this Room throws when a DAO is called
            // there.
            builder.allowMainThreadQueries();

            instance = (AppDatabase) builder.build();
        }

        return  instance;
    }

    /**
     * Adds a nullable price text column to PurchaseData; rows that already exist get null in it.
     */
    static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("ALTER TABLE PurchaseData " +
                    "ADD COLUMN price TEXT");
        }
    };
}
