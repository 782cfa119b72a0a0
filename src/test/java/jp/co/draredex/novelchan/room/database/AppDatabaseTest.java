/*
 * Checks, under Robolectric, that AppDatabase keeps, replaces and deletes novel material rows and
 * purchase rows through its two DAOs, and that a database file in an older layout still opens with
 * its data. TestApp.reset() runs before each test. Each test then takes the database from
 * AppDatabase.getInstance with the Robolectric application context. The third test writes the old
 * file with plain SQLite before calling getInstance, so that open has to upgrade the file.
 */
package jp.co.draredex.novelchan.room.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.db.dao.NovelMaterialDaoBase;
import app.db.dao.PurchaseDataDaoBase;
import e.a.a.a.store.model.PurchaseRecord;
import e.a.a.a.store.model.PurchaseStatus;
import jp.co.draredex.novelchan.TestApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetOpenDatabase() {
        TestApp.reset();
    }

    /**
     * Sets only the key columns and the version and leaves the id at its default, so the
     * replacement checked below comes from a matching novel, type and code, not from the id.
     */
    private static PurchaseStatus material(int novelId, int type, String code, int version) {
        PurchaseStatus row = new PurchaseStatus();
        row.novel_id = novelId;
        row.type = type;
        row.material_code = code;
        row.version = version;
        return row;
    }

    @Test
    public void downloadedMaterialsAreFoundAgainAndANewVersionReplacesTheOld() {
        NovelMaterialDaoBase dao = AppDatabase.getInstance(context).dlNovelMaterialDao();
        // Novels 7 and 8 share type 1 and code "101". Novel 7 also has a type 2 row, so novel 7
        // holds two rows.
        dao.upsertAll(material(7, 1, "101", 1), material(7, 2, "5", 1), material(8, 1, "101", 1));

        assertEquals(1, dao.getByNovelTypeAndCode(7, 1, "101").version);
        assertNull(dao.getByNovelTypeAndCode(7, 3, "101"));
        // Type and code match across novels, so the rows of novels 7 and 8 give 2.
        assertEquals(2, dao.getByTypeAndCode(1, "101").size());

        // Same novel, type and code as the first row: the version goes from 1 to 3, and novel 7
        // still counts 2 rows, not 3.
        dao.upsertAll(material(7, 1, "101", 3));
        assertEquals(3, dao.getByNovelTypeAndCode(7, 1, "101").version);
        assertEquals(2, dao.getByNovelId(7).size());

        // Only novel 7's rows go. Novel 8's type 1 "101" row keeps the type-and-code count at 1.
        dao.deleteByNovelId(7);
        assertEquals(0, dao.getByNovelId(7).size());
        assertEquals(1, dao.getByTypeAndCode(1, "101").size());
    }

    @Test
    public void purchaseRowsAreKeptByProductUntilDeleted() {
        PurchaseDataDaoBase dao = AppDatabase.getInstance(context).purchaseDataDao();
        PurchaseRecord record = new PurchaseRecord();
        record.product_id = "coin_100";
        record.receipt = "{\"orderId\":\"1\"}";
        record.signature = "sig";
        record.token = "token-1";
        record.price = "¥120";
        // The same product is written twice with a new price. One row priced ¥240 comes back, so
        // the second write replaced the first.
        dao.upsertAll(record);
        record.price = "¥240";
        dao.upsertAll(record);

        List<PurchaseRecord> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("¥240", all.get(0).price);
        assertEquals("coin_100", dao.getByToken("token-1").product_id);

        dao.deleteAll(all);
        assertEquals(0, dao.getAll().size());
    }

    @Test
    public void aVersionOneDatabaseGainsThePriceColumn() {
        // Writes the old layout by hand under the file name that AppDatabase opens. PurchaseData
        // has no price column here, and room_master_table carries the identity row that Room
        // keeps.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("novelchan_room.db"), null);
        old.execSQL("CREATE TABLE `DlNovelMaterial` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `novel_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `material_code` TEXT, `version` INTEGER NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX `index_DlNovelMaterial_novel_id_type_material_code` ON `DlNovelMaterial` (`novel_id`, `type`, `material_code`)");
        old.execSQL("CREATE TABLE `PurchaseData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receipt` TEXT, `signature` TEXT, `product_id` TEXT, `token` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_PurchaseData_product_id` ON `PurchaseData` (`product_id`)");
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, '0f82ed1a1cc02340bf2b99bef5c21fe6')");
        old.execSQL("INSERT INTO PurchaseData (receipt, signature, product_id, token) VALUES ('r', 's', 'coin_500', 't')");
        // A user_version of 1 makes the next open run Room's upgrade from version 1.
        old.setVersion(1);
        old.close();

        PurchaseDataDaoBase dao = AppDatabase.getInstance(context).purchaseDataDao();
        // The row written before the upgrade survives with its token, and the added column reads
        // as null for it.
        PurchaseRecord kept = dao.getByProductId("coin_500");
        assertEquals("t", kept.token);
        assertNull(kept.price);
    }
}
