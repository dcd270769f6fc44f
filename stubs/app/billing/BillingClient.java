// Stand-in for the store billing service, which can't be had here. Setup succeeds, the inventory
// holds only what a test put there with addOwnedPurchase, and a purchase answers unpaid with a
// message on the main thread. Every call answers its listener.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static final List<String> owned = new ArrayList<String>();

    private boolean disposed;

    public BillingClient(Context context, String base64Key) {
    }

    /** For tests only: the store then reports this product as owned. */
    public static synchronized void addOwnedPurchase(String sku) {
        owned.add(sku);
    }

    public static synchronized void clearOwnedPurchases() {
        owned.clear();
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        Inventory inventory = new Inventory();
        synchronized (BillingClient.class) {
            for (String sku : owned)
                inventory.addPurchase(new Purchase(sku));
        }
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String payload,
                                   final PurchaseListener listener, String extraData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new BillingResult(BillingResult.ITEM_UNAVAILABLE,
                        "Purchases are not available: no store on this device."), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return !disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
