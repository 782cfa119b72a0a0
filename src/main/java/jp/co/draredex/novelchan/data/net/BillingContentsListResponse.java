/*
 * Plain holder for an item's id, name and price, all kept as strings.
 */
package jp.co.draredex.novelchan.data.net;

public class BillingContentsListResponse {

    public String id;

    public String name;

    public String price;

}
