/*
 * Holds a pack id, an integer pack capacity and a material code prefix.
 */
package jp.co.draredex.novelchan.data.net;

public class BillingMaterialPackBuyResponse {

    public String packId;

    public int packCapacity;

    public String materialCodePrefix;
}
