package app.billing;

/**
 * The store's product ids and the request code of the billing flow. The store's public key is not
 * part of this source, so getBase64Key answers empty.
 */
public class ProductIds {
    public static String getInAppSku() {
        return "jump_pro";
    }

    public static String getSubscriptionSku() {
        return "jump_pro_subscription";
    }

    public static String getPayload() {
        return "";
    }

    public static int getRequestCode() {
        // The billing flow's result comes back with this code, which is how it is matched.
        return 10001;
    }

    public static String getBase64Key() {
        return "";
    }
}
