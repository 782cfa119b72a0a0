/*
 * Plain data holder with public fields and no behavior; unset fields stay zero or null.
 */
package e.a.a.a.store.model;

/**
 * A row of the DlNovelMaterial table: a material file that a downloaded novel uses.
 */
public class PurchaseStatus {

    public int type;

    public int novel_id;

    public String material_code;
    public int id;

    public int version;
}
