/*
 * Callbacks from InAppBillingSupporter, each given the SKU id that was purchased or found owned.
 */
package torlaza.pro.erecorder;

public interface InAppBillingSupporterListener {
    void purchased(String sku_id);
    void inventoryChecked(String sku_id);
}
