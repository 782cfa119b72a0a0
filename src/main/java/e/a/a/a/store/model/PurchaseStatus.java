package e.a.a.a.store.model;

public class PurchaseStatus {

    public int state;

    public int flags;

    public String label;
    public int count;

    public int version;
}
