/*
 * Parses one product's JSON description, keeping the raw text, which toString shows, and the
 * product id.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String productId;
    String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException here; a missing productId becomes an empty string
        // through optString.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        String type = o.optString("type");
        String price = o.optString("price");
        String title = o.optString("title");
        String description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
