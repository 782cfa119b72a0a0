/*
 * processPurchases fills every field except id; ConsumeAction finds and deletes a row by its
 * token.
 */
package e.a.a.a.store.model;

/**
 * A row of the PurchaseData table: a purchase that the server has not yet verified.
 */
public class PurchaseRecord {

    public int id;

    public String receipt;

    public String product_id;

    public String signature;

    public String token;

    public String price;
}
