/*
 * Queries which premium products the user owns and syncs the stored premium flag with the result,
 * without starting any purchase. It follows the same steps as BuyTask: doInBackground starts
 * billing setup, chains an inventory query and polls until a callback sets queryDone.
 * onPostExecute then reports the outcome on the UI thread and disposes the client.
 */
package app.billing;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;

public class RestoreTask extends BackgroundTask {

    private MainActivity activity;
    /**
     * Volatile because billing callbacks set these flags while the worker thread polls them and
     * the UI thread reads them afterwards.
     */
    private volatile boolean queryDone = false;
    private volatile boolean failed = false;
    private volatile boolean owned = false;
    private ProgressDialog progressDialog;
    private BillingClient helper;

    public RestoreTask(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    private BillingClient.InventoryListener runInBackground() {
        return new BillingClient.InventoryListener() {
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                if (!result.isSuccess()) {
                    queryDone = true;
                    failed = true;
                } else {
                    // Either the in-app or the subscription product counts as owned.
                    owned = inventory.getPurchase(ProductIds.getInAppSku()) != null
                            || inventory.getPurchase(ProductIds.getSubscriptionSku()) != null;
                    queryDone = true;
                    failed = false;
                }
            }
        };
    }

    @Override
    protected void doInBackground() {
        // Blocks the shared worker thread, checking every 100 ms, until setup fails or the
        // inventory query reports.
        postResult();
        // wait until the billing setup and inventory query have finished
        while (!queryDone) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }

    private void postResult() {
        helper = new BillingClient(activity, ProductIds.getBase64Key());
        helper.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    queryDone = true;
                    failed = true;
                    return;
                }
                helper.queryInventoryAsync(runInBackground());
            }
        });
    }

    @Override
    protected void onPostExecute() {
        progressDialog.cancel();
        // Unlike BuyTask, a successful query that finds nothing owned clears premium; a failed
        // query leaves the stored flag unchanged.
        if (failed) {
            Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_LONG).show();
        } else if (!owned) {
            AppPrefs.setPremium(activity, false);
            Toast.makeText(activity, R.string.purchase_msg_no_items, Toast.LENGTH_LONG).show();
            activity.refreshAdBadge();
        } else {
            AppPrefs.setPremium(activity, true);
            Toast.makeText(activity, R.string.purchase_msg_recovered, Toast.LENGTH_LONG).show();
            activity.refreshAdBadge();
        }
        // The client is disposed on every outcome, since no purchase follows a restore.
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    @Override
    protected void onPreExecute() {
        String msg = activity.getResources().getString(R.string.msg_loading);
        progressDialog = ProgressDialog.show(activity, "", msg, true);
        progressDialog.show();
    }
}
