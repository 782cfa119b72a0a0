package e.a.a.a.store.model;

public class PurchaseRecord {

    public int id;

    public String orderId;

    public String productId;

    public String purchaseToken;

    public String purchaseTime;

    public String price;
}
