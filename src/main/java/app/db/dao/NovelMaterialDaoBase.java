/*
 * Declares the reads and writes for stored novel material rows and composes two operations from
 * them. deleteByNovelId feeds a lookup into a bulk delete. upsertAll looks up each input by novel
 * id, type and code, updates a match in place and batches the rest into one insert.
 */
package app.db.dao;

import e.a.a.a.store.model.PurchaseStatus;

import java.util.ArrayList;
import java.util.List;

public abstract class NovelMaterialDaoBase {

    public abstract long[] insertAndReturnIds(List<PurchaseStatus> dbListModels);

    public abstract void delete(List<PurchaseStatus> dbListModels);

    public abstract List<PurchaseStatus> getByNovelId(int novelId);

    public abstract List<PurchaseStatus> getByTypeAndCode(int type, String code);

    public abstract PurchaseStatus getByNovelTypeAndCode(int novelId, int type, String code);

    public abstract int update(PurchaseStatus dbListModel);

    /**
     * Deletes by the ids the lookup returned; a novel with no rows leads to an empty delete.
     */
    public void deleteByNovelId(int novelId) {
        delete(getByNovelId(novelId));
    }

    // Updates the version of rows that already exist and inserts the rest; false if any write failed.
    public boolean upsertAll(PurchaseStatus... dbListModels) {
        List<PurchaseStatus> mInsertList = new ArrayList<>();
        boolean isAllSuccess = true;
        for (PurchaseStatus dbListModel : dbListModels) {
            PurchaseStatus conflictModel = getByNovelTypeAndCode(dbListModel.novel_id, dbListModel.type, dbListModel.material_code);
            if (conflictModel != null) {
                // Only version is copied, so the update still finds the stored row by its own id.
                conflictModel.version = dbListModel.version;
                int updateCount = update(conflictModel);
                System.out.println(updateCount);
                if (updateCount == 0) {
                    isAllSuccess = false;
                }
            } else {
                mInsertList.add(dbListModel);
            }
        }
        if (mInsertList.size() > 0) {
            long[] insertIds = insertAndReturnIds(mInsertList);
            System.out.println(insertIds);
            if (mInsertList.size() != insertIds.length) {
                isAllSuccess = false;
            }
        }
        return isAllSuccess;
    }
}
