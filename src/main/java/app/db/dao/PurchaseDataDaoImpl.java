/*
 * Implements the purchase record operations against the PurchaseData table through Room. The
 * constructor builds insert, delete and update adapters, each pairing an SQL string with a routine
 * that binds a PurchaseRecord's fields to numbered parameters. The lookups acquire a pooled query,
 * copy cursor rows into new PurchaseRecord objects, and then close the cursor and release the
 * query. Each write runs in its own transaction, and upsertAll wraps the inherited product-id
 * upsert in one outer transaction so its lookups and writes land together.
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

import e.a.a.a.store.model.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDataDaoImpl extends PurchaseDataDaoBase {

    // Database handle shared by every adapter, query and transaction in this class.
    private final RoomDatabase __db;

    // Adapters are built once in the constructor and reused for every call of the matching write.
    private final EntityInsertionAdapter<PurchaseRecord> __insertionAdapterOfMyPurchaseDbModel;
    private final EntityDeletionOrUpdateAdapter<PurchaseRecord> __deletionAdapterOfMyPurchaseDbModel;
    private final EntityDeletionOrUpdateAdapter<PurchaseRecord> __updateAdapterOfMyPurchaseDbModel;

    public PurchaseDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR IGNORE leaves out a row that would break a uniqueness constraint and reports
        // -1 for it; nullif sends an id of 0 as NULL, so for an integer primary key SQLite assigns
        // the key.
        this.__insertionAdapterOfMyPurchaseDbModel = new EntityInsertionAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `PurchaseData` (`id`,`receipt`,`signature`,`product_id`,`token`,`price`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                // Parameters follow the column list: id, receipt, signature, product_id, token,
                // price.
                stmt.bindLong(1, value.id);
                // Each text field is bound as SQL NULL when null, because bindString does not
                // accept a null value.
                if (value.receipt == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.receipt);
                }
                if (value.signature == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.signature);
                }
                if (value.product_id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.product_id);
                }
                if (value.token == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.token);
                }
                if (value.price == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.price);
                }
            }
        };
        // Delete adapter uses only the id, so an object read from the table deletes exactly its
        // row and an object with an unknown id removes nothing.
        this.__deletionAdapterOfMyPurchaseDbModel = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PurchaseData` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Update adapter replaces all columns of the row found by the object's id; OR ABORT turns
        // a constraint violation into an exception instead of overwriting another row.
        this.__updateAdapterOfMyPurchaseDbModel = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PurchaseData` SET `id` = ?,`receipt` = ?,`signature` = ?,`product_id` = ?,`token` = ?,`price` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                stmt.bindLong(1, value.id);
                if (value.receipt == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.receipt);
                }
                if (value.signature == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.signature);
                }
                if (value.product_id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.product_id);
                }
                if (value.token == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.token);
                }
                if (value.price == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.price);
                }
                // The seventh parameter is the id again, this time for the WHERE clause.
                stmt.bindLong(7, value.id);
            }
        };
        // Delete-all statement; created but not kept.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM PurchaseData";
            }
        };
    }

    @Override
    public void deleteAll(List<PurchaseRecord> myPurchaseDbModelList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once per record inside this transaction, so either
            // all removals commit or, on an exception, none do.
            this.__deletionAdapterOfMyPurchaseDbModel.handleMultiple(myPurchaseDbModelList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(PurchaseRecord myPurchaseDbModel) {
        // Room check that throws when this blocking call is made from within a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Same statement as deleteAll, for a single record, with its own transaction.
            this.__deletionAdapterOfMyPurchaseDbModel.handle(myPurchaseDbModel);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<PurchaseRecord> getAll() {
        // The query has no bind parameters, so the count passed to acquire is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PurchaseData", 0);
        this.__db.assertNotSuspendingTransaction();
        // The cursor is read directly, with no in-memory copy, and cannot be cancelled.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            // Sized by the row count; an empty table yields an empty list.
            final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PurchaseRecord _item;
                _item = new PurchaseRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpReceipt;
                // getString returns null for a NULL column, so a field stored as NULL comes back
                // null.
                _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
                _item.receipt = _tmpReceipt;
                final String _tmpSignature;
                _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
                _item.signature = _tmpSignature;
                final String _tmpProduct_id;
                _tmpProduct_id = _cursor.getString(_cursorIndexOfProductId);
                _item.product_id = _tmpProduct_id;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                _item.token = _tmpToken;
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                _item.price = _tmpPrice;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on both return and exception, so the cursor is closed and the query goes back
            // to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insertAndReturnIds(List<PurchaseRecord> myPurchaseDbModel) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one id per record in list order, with -1 where OR IGNORE skipped a record.
            // For example, inserting records A and B where B clashes returns [id of A, -1], which
            // is still two entries long.
            long[] _result = this.__insertionAdapterOfMyPurchaseDbModel.insertAndReturnIdsArray(myPurchaseDbModel);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public PurchaseRecord getByProductId(String productId) {
        // upsertAll calls this for every input to decide between update and insert.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PurchaseData WHERE product_id = ?", 1);
        // A null product id binds NULL, and product_id = NULL is never true in SQLite, so the
        // lookup finds nothing and upsertAll queues that record for insert.
        if (productId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, productId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final PurchaseRecord _result;
            // Only the first matching row is returned. If several rows share the product id, which
            // one comes first is up to SQLite, since the query has no ORDER BY. No match gives
            // null.
            if (_cursor.moveToFirst()) {
                _result = new PurchaseRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpReceipt;
                _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
                _result.receipt = _tmpReceipt;
                final String _tmpSignature;
                _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
                _result.signature = _tmpSignature;
                final String _tmpProduct_id;
                _tmpProduct_id = _cursor.getString(_cursorIndexOfProductId);
                _result.product_id = _tmpProduct_id;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                _result.token = _tmpToken;
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                _result.price = _tmpPrice;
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
    public PurchaseRecord getByToken(String token) {
        // Same single-row lookup as getByProductId, but keyed on token; upsertAll does not use it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PurchaseData WHERE token = ?", 1);
        if (token == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, token);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "receipt");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final PurchaseRecord _result;
            if (_cursor.moveToFirst()) {
                _result = new PurchaseRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpReceipt;
                _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
                _result.receipt = _tmpReceipt;
                final String _tmpSignature;
                _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
                _result.signature = _tmpSignature;
                final String _tmpProduct_id;
                _tmpProduct_id = _cursor.getString(_cursorIndexOfProductId);
                _result.product_id = _tmpProduct_id;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                _result.token = _tmpToken;
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                _result.price = _tmpPrice;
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
    public int update(PurchaseRecord myPurchaseDbModel) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the count of rows changed, 1 when the id exists and 0 when it does
            // not; upsertAll treats 0 as a failed write.
            _total += this.__updateAdapterOfMyPurchaseDbModel.handle(myPurchaseDbModel);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public boolean upsertAll(PurchaseRecord... productList) {
        // Outer transaction for the inherited upsert: the update and insert calls open nested
        // transactions, so nothing commits until this one ends, and an exception in any step rolls
        // back every update and insert made so far. A false result is still committed.
        this.__db.beginTransaction();
        try {
            boolean _result = super.upsertAll(productList);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }
}
