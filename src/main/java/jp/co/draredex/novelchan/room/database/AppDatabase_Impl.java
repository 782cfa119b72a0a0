/*
 * Concrete Room database behind AppDatabase: it creates the DlNovelMaterial and PurchaseData
 * tables with their unique indexes, checks on open that the file's schema matches what the code
 * expects, and hands out one DAO of each kind. createOpenHelper wires a RoomOpenHelper delegate
 * into the SQLite open helper. Room then calls createAllTables for a new file, the pre-migrate,
 * migration and validation steps for an older one, and onOpen on every open. clearAllTables and
 * the invalidation tracker work over the same two tables, and the DAOs are built lazily against
 * this instance.
 */
package jp.co.draredex.novelchan.room.database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.NovelMaterialDaoBase;
import app.db.dao.NovelMaterialDaoImpl;
import app.db.dao.PurchaseDataDaoBase;
import app.db.dao.PurchaseDataDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, volatile so the unlocked read in dlNovelMaterialDao sees an instance fully
  // published by another thread.
  private volatile NovelMaterialDaoBase dlNovelMaterialDao;

  private volatile PurchaseDataDaoBase purchaseDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 must match the schema built below; the identity hash passed after the delegate is
    // compared with the one stored in room_master_table to detect a file written for different
    // entity definitions.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so deleted ids are not reused; material_code is the only nullable
        // column here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DlNovelMaterial` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `novel_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `material_code` TEXT, `version` INTEGER NOT NULL)");
        // One row per (novel_id, type, material_code); SQLite treats null material_code values as
        // distinct, so rows with a null code are not held unique by this index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DlNovelMaterial_novel_id_type_material_code` ON `DlNovelMaterial` (`novel_id`, `type`, `material_code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchaseData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receipt` TEXT, `signature` TEXT, `product_id` TEXT, `token` TEXT, `price` TEXT)");
        // At most one PurchaseData row per product_id; price is the column that migration1To2 adds
        // to older files.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PurchaseData_product_id` ON `PurchaseData` (`product_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash, which Room reads back on later opens to compare
        // with the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '28d3d177876f1f91ff5e9e8ce87ac060')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes both tables; the loop below only checks the callbacks and invokes none of them.
        _db.execSQL("DROP TABLE IF EXISTS `DlNovelMaterial`");
        _db.execSQL("DROP TABLE IF EXISTS `PurchaseData`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          // Every registered callback must be non-null
          for (int _i = 0; _i < _size; _i++) {
            if (AppDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs once after createAllTables on a new file, and here it only checks that no
        // registered callback is null.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            if (AppDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so later work on this instance uses the opened connection, then
        // the tracker is initialised on that same connection.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            if (AppDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // All trigger names are read first and the cursor is closed before any DROP runs, so the
        // schema is not changed while the result set is open.
        ArrayList<String> _dropSql = new ArrayList<String>();
        Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _dropSql.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _drop : _dropSql) {
          // Only triggers carrying Room's full-text sync prefix are dropped; every other trigger
          // is kept.
          if (_drop.startsWith("room_fts_content_sync_")) _db.execSQL("DROP TRIGGER IF EXISTS " + _drop);
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, declared type, NOT NULL flag, primary-key position (1 for id, 0
        // otherwise), default value and where that default came from.
        final HashMap<String, TableInfo.Column> _columnsDlNovelMaterial = new HashMap<String, TableInfo.Column>(5);
        _columnsDlNovelMaterial.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDlNovelMaterial.put("novel_id", new TableInfo.Column("novel_id", "INTEGER", true, 0, null, 1));
        _columnsDlNovelMaterial.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsDlNovelMaterial.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, 1));
        _columnsDlNovelMaterial.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDlNovelMaterial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDlNovelMaterial = new HashSet<TableInfo.Index>(1);
        _indicesDlNovelMaterial.add(new TableInfo.Index("index_DlNovelMaterial_novel_id_type_material_code", true, Arrays.asList("novel_id","type","material_code")));
        final TableInfo _infoDlNovelMaterial = new TableInfo("DlNovelMaterial", _columnsDlNovelMaterial, _foreignKeysDlNovelMaterial, _indicesDlNovelMaterial);
        final TableInfo _existingDlNovelMaterial = TableInfo.read(_db, "DlNovelMaterial");
        // Any difference in columns, indexes or foreign keys fails validation, and Room reports
        // the expected and found descriptions instead of opening the file.
        if (! _infoDlNovelMaterial.equals(_existingDlNovelMaterial)) {
          return new RoomOpenHelper.ValidationResult(false, "DlNovelMaterial(jp.co.draredex.novelchan.room.entity.DlNovelMaterial).\n"
                  + " Expected:\n" + _infoDlNovelMaterial + "\n"
                  + " Found:\n" + _existingDlNovelMaterial);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchaseData = new HashMap<String, TableInfo.Column>(6);
        _columnsPurchaseData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPurchaseData.put("receipt", new TableInfo.Column("receipt", "TEXT", false, 0, null, 1));
        _columnsPurchaseData.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, 1));
        _columnsPurchaseData.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, 1));
        _columnsPurchaseData.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
        _columnsPurchaseData.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseData = new HashSet<TableInfo.Index>(1);
        _indicesPurchaseData.add(new TableInfo.Index("index_PurchaseData_product_id", true, Arrays.asList("product_id")));
        final TableInfo _infoPurchaseData = new TableInfo("PurchaseData", _columnsPurchaseData, _foreignKeysPurchaseData, _indicesPurchaseData);
        final TableInfo _existingPurchaseData = TableInfo.read(_db, "PurchaseData");
        // Same check for PurchaseData; a table still lacking the price column, as at version 1,
        // fails here.
        if (! _infoPurchaseData.equals(_existingPurchaseData)) {
          return new RoomOpenHelper.ValidationResult(false, "PurchaseData(jp.co.draredex.novelchan.room.entity.PurchaseData).\n"
                  + " Expected:\n" + _infoPurchaseData + "\n"
                  + " Found:\n" + _existingPurchaseData);
        }
        // Reached only when both tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "28d3d177876f1f91ff5e9e8ce87ac060", "0f82ed1a1cc02340bf2b99bef5c21fe6");
    // The file name comes from the configuration and the callback is the delegate above; the
    // factory carried in the configuration picks the concrete SQLite helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though getInstance lets DAO queries run there.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DlNovelMaterial`");
      _db.execSQL("DELETE FROM `PurchaseData`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction always ends here; the checkpoint copies WAL content back into the main
      // file, and VACUUM, which cannot run inside a transaction, shrinks the file only when no
      // outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches the two tables for change notifications; there are no full-text shadow tables and no
    // views to map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DlNovelMaterial","PurchaseData");
  }

  @Override
  public NovelMaterialDaoBase dlNovelMaterialDao() {
    // Double-checked creation: the unlocked read serves the common case, and the check repeated
    // under the lock stops two threads from each building a DAO.
    if (dlNovelMaterialDao != null) {
      return dlNovelMaterialDao;
    } else {
      synchronized(this) {
        if(dlNovelMaterialDao == null) {
          dlNovelMaterialDao = new NovelMaterialDaoImpl(this);
        }
        return dlNovelMaterialDao;
      }
    }
  }

  @Override
  public PurchaseDataDaoBase purchaseDataDao() {
    // Same lazy, locked creation as dlNovelMaterialDao, applied to the purchase DAO.
    if (purchaseDataDao != null) {
      return purchaseDataDao;
    } else {
      synchronized(this) {
        if(purchaseDataDao == null) {
          purchaseDataDao = new PurchaseDataDaoImpl(this);
        }
        return purchaseDataDao;
      }
    }
  }
}
