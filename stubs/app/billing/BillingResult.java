// Part of the store billing stand-in (the store's billing service can't be had here).
package app.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == OK;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
