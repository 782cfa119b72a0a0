/*
 * Declares the stored purchase record operations and builds an upsert from them that matches
 * records by product id. When a stored record has the same product id as an input, the input's
 * receipt, signature and price are written over it, and the record keeps its own id, product id
 * and token. Inputs with no match are gathered and inserted in one batch at the end.
 */
package app.db.dao;

import e.a.a.a.store.model.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class PurchaseDataDaoBase {

    public abstract void deleteAll(List<PurchaseRecord> myPurchaseDbModelList);

    public abstract void delete(PurchaseRecord myPurchaseDbModel);

    public abstract PurchaseRecord getByProductId(String productId);

    public abstract PurchaseRecord getByToken(String token);

    public abstract int update(PurchaseRecord myPurchaseDbModel);

    public abstract long[] insertAndReturnIds(List<PurchaseRecord> myPurchaseDbModel);

    public abstract List<PurchaseRecord> getAll();

    // Updates rows that already exist for a product id and inserts the rest; false if any write failed.
    public boolean upsertAll(PurchaseRecord... productList) {
        List<PurchaseRecord> mInsertList = new ArrayList<>();
        boolean isAllSuccess = true;

        // An empty argument list skips both the loop and the insert and returns true.
        for (PurchaseRecord myPurchaseDbModel : productList) {
            PurchaseRecord conflictModel = getByProductId(myPurchaseDbModel.product_id);
            if (conflictModel != null) {
                conflictModel.receipt = myPurchaseDbModel.receipt;
                conflictModel.signature = myPurchaseDbModel.signature;
                conflictModel.price = myPurchaseDbModel.price;
                int updateCount = update(conflictModel);
                System.out.println(updateCount);
                if (updateCount == 0) {
                    isAllSuccess = false;
                }
            } else {
                mInsertList.add(myPurchaseDbModel);
            }
        }

        if (mInsertList.size() > 0) {
            // The insert runs only after every lookup, so two inputs with the same unseen product
            // id are both queued for insert.
            long[] insertIds = insertAndReturnIds(mInsertList);
            System.out.println(insertIds);
            if (mInsertList.size() != insertIds.length) {
                isAllSuccess = false;
            }
        }

        return isAllSuccess;
    }
}
