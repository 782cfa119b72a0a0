/*
 * Implements the novel material operations against the DlNovelMaterial table through Room, using
 * one database handle for every statement. Writes go through three adapters built once in the
 * constructor, each pairing an SQL string with a bind routine that maps object fields to numbered
 * parameters. Reads acquire a pooled query, bind their arguments, copy each cursor row into a new
 * PurchaseStatus, and then close the cursor and release the query. Each write runs in its own
 * transaction, and upsertAll adds an outer transaction so its reads and writes commit or roll back
 * together.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import e.a.a.a.store.model.PurchaseStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NovelMaterialDaoImpl extends NovelMaterialDaoBase {

    // Room database shared by all adapters and queries; it also supplies the transaction calls
    // that every write uses.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PurchaseStatus> __insertionAdapterOfDlNovelMaterialModel;
    private final EntityDeletionOrUpdateAdapter<PurchaseStatus> __deletionAdapterOfDlNovelMaterialModel;
    private final EntityDeletionOrUpdateAdapter<PurchaseStatus> __updateAdapterOfDlNovelMaterialModel;

    public NovelMaterialDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter: INSERT OR IGNORE skips a row that would break a uniqueness constraint
        // instead of failing the batch, and nullif turns an id of 0 into NULL so that, for an
        // integer primary key, SQLite picks a new key.
        this.__insertionAdapterOfDlNovelMaterialModel = new EntityInsertionAdapter<PurchaseStatus>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `DlNovelMaterial` (`id`,`novel_id`,`type`,`material_code`,`version`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseStatus value) {
                // Parameter order follows the column list in the query: id, novel_id, type,
                // material_code, version.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.novel_id);
                stmt.bindLong(3, value.type);
                // A null code is bound as SQL NULL, because bindString does not accept a null
                // value.
                if (value.material_code == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.material_code);
                }
                stmt.bindLong(5, value.version);
            }
        };
        // Delete adapter matches rows by id alone, so the other fields of the passed object play
        // no part; an object whose id matches no row deletes nothing.
        this.__deletionAdapterOfDlNovelMaterialModel = new EntityDeletionOrUpdateAdapter<PurchaseStatus>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `DlNovelMaterial` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseStatus value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Update adapter rewrites every column of the row whose id equals the object's id; OR
        // ABORT makes a constraint violation fail the statement with an exception rather than
        // replace another row.
        this.__updateAdapterOfDlNovelMaterialModel = new EntityDeletionOrUpdateAdapter<PurchaseStatus>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `DlNovelMaterial` SET `id` = ?,`novel_id` = ?,`type` = ?,`material_code` = ?,`version` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseStatus value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.novel_id);
                stmt.bindLong(3, value.type);
                if (value.material_code == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.material_code);
                }
                stmt.bindLong(5, value.version);
                // The id is bound twice, once as the new value and once in the WHERE clause, so
                // the row keeps its key.
                stmt.bindLong(6, value.id);
            }
        };
        // Delete-all statement; created but not kept.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DlNovelMaterial";
            }
        };
    }

    @Override
    public void delete(List<PurchaseStatus> dbListModels) {
        // Room check that throws when this blocking call is made from within a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All deletes share this transaction, so an exception part-way skips
            // setTransactionSuccessful and endTransaction rolls back the rows already removed.
            this.__deletionAdapterOfDlNovelMaterialModel.handleMultiple(dbListModels);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long[] insertAndReturnIds(List<PurchaseStatus> dbListModels) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per input object, in list order; with INSERT OR IGNORE a skipped
            // object gets -1 in its slot. For example, two objects where the second clashes give
            // [newId, -1].
            long[] _result = this.__insertionAdapterOfDlNovelMaterialModel.insertAndReturnIdsArray(dbListModels);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<PurchaseStatus> getByNovelId(int novelId) {
        // The second argument to acquire is the number of bind parameters in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DlNovelMaterial WHERE novel_id = ?", 1);
        _statement.bindLong(1, novelId);
        this.__db.assertNotSuspendingTransaction();
        // false means the cursor is not first copied into memory; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNovelId = CursorUtil.getColumnIndexOrThrow(_cursor, "novel_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // getCount sizes the list to the number of matching rows; no match returns an empty
            // list, not null.
            final List<PurchaseStatus> _result = new ArrayList<PurchaseStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PurchaseStatus _item;
                _item = new PurchaseStatus();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final int _tmpNovel_id;
                _tmpNovel_id = _cursor.getInt(_cursorIndexOfNovelId);
                _item.novel_id = _tmpNovel_id;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpMaterial_code;
                // getString gives null for a NULL code, so the field mirrors the column.
                _tmpMaterial_code = _cursor.getString(_cursorIndexOfMaterialCode);
                _item.material_code = _tmpMaterial_code;
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item.version = _tmpVersion;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and returning the query to Room's pool happen even when reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PurchaseStatus> getByTypeAndCode(int type, String code) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DlNovelMaterial WHERE type = ? AND material_code = ?", 2);
        _statement.bindLong(1, type);
        // A null code binds NULL, and in SQLite material_code = NULL is never true, so a null code
        // matches no row.
        if (code == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, code);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNovelId = CursorUtil.getColumnIndexOrThrow(_cursor, "novel_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final List<PurchaseStatus> _result = new ArrayList<PurchaseStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PurchaseStatus _item;
                _item = new PurchaseStatus();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final int _tmpNovel_id;
                _tmpNovel_id = _cursor.getInt(_cursorIndexOfNovelId);
                _item.novel_id = _tmpNovel_id;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpMaterial_code;
                _tmpMaterial_code = _cursor.getString(_cursorIndexOfMaterialCode);
                _item.material_code = _tmpMaterial_code;
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item.version = _tmpVersion;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PurchaseStatus getByNovelTypeAndCode(int novelId, int type, String code) {
        // upsertAll uses this lookup to find an existing row for the same novel, type and code.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DlNovelMaterial WHERE novel_id = ? AND type = ? AND material_code = ?", 3);
        _statement.bindLong(1, novelId);
        _statement.bindLong(2, type);
        if (code == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, code);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNovelId = CursorUtil.getColumnIndexOrThrow(_cursor, "novel_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final PurchaseStatus _result;
            // Only the first row is read, so if several rows share these three values the rest are
            // ignored; no row gives null, which upsertAll treats as a request to insert.
            if (_cursor.moveToFirst()) {
                _result = new PurchaseStatus();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final int _tmpNovel_id;
                _tmpNovel_id = _cursor.getInt(_cursorIndexOfNovelId);
                _result.novel_id = _tmpNovel_id;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.type = _tmpType;
                final String _tmpMaterial_code;
                _tmpMaterial_code = _cursor.getString(_cursorIndexOfMaterialCode);
                _result.material_code = _tmpMaterial_code;
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _result.version = _tmpVersion;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(PurchaseStatus dbListModel) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows changed: 1 when a row with this id exists, 0 when
            // none does, which upsertAll counts as a failure.
            _total += this.__updateAdapterOfDlNovelMaterialModel.handle(dbListModel);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public boolean upsertAll(PurchaseStatus... dbListModels) {
        // Outer transaction around the base logic: the updates and the insert inside each open
        // their own transaction, which nests here, so nothing commits until this one ends, and an
        // exception from any step rolls all of it back. A false result still commits.
        this.__db.beginTransaction();
        try {
            boolean _result = super.upsertAll(dbListModels);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }
}
