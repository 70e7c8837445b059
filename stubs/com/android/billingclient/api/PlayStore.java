// Stand-in for the Play Store of this device, which the Billing library stand-in talks to: a catalogue of products,
// the purchases owned here and their history. Tests and the example set it up; it is unpaid until a test's own call
// to setPaying(true), and it answers every query with SERVICE_UNAVAILABLE while setAvailable(false) holds.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean available = true;
    private static boolean paying = false;
    private static int orderCount = 0;

    private PlayStore() {
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        history.clear();
        available = true;
        paying = false;
    }

    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized void setPaying(boolean isPaying) {
        paying = isPaying;
    }

    // type is BillingClient.SkuType.INAPP or SUBS; the periods are ISO 8601 ("P1M", "P3D"), "" where there is none.
    public static synchronized void addProduct(String id, String type, String price, long priceAmountMicros, String priceCurrencyCode,
                                               String title, String description, String subscriptionPeriod, String freeTrialPeriod) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", id)
                    .put("type", type)
                    .put("price", price)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode)
                    .put("title", title)
                    .put("description", description)
                    .put("subscriptionPeriod", subscriptionPeriod)
                    .put("freeTrialPeriod", freeTrialPeriod);
            catalogue.put(id, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // A purchase of a catalogue product made earlier or on another device: owned here and in the history.
    public static synchronized Purchase addOwnedPurchase(Context context, String sku, String orderId, long purchaseTime) {
        Purchase purchase = makePurchase(context.getPackageName(), sku, orderId, purchaseTime);
        owned.add(purchase);
        history.add(purchase);
        return purchase;
    }

    public static synchronized Purchase getOwnedPurchase(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    // What the validation server stand-in asks: is there an owned purchase of this product, type and token.
    public static synchronized boolean holds(String sku, String type, String token) {
        Purchase purchase = getOwnedPurchase(sku);
        return (purchase != null) && purchase.getPurchaseToken().equals(token) && type.equalsIgnoreCase(typeOf(sku));
    }

    static synchronized boolean isAvailable() {
        return available;
    }

    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> result = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if ((details != null) && type.equals(typeOf(sku))) {
                result.add(details);
            }
        }
        return result;
    }

    static synchronized List<Purchase> ownedOf(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (type.equals(typeOf(purchase.getSku()))) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized List<PurchaseHistoryRecord> historyOf(String type) {
        List<PurchaseHistoryRecord> result = new ArrayList<>();
        try {
            for (Purchase purchase : history) {
                if (type.equals(typeOf(purchase.getSku()))) {
                    result.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    // The billing flow's outcome: the response code, and the new purchase where the store paid.
    static synchronized BillingResult launch(String packageName, String sku, List<Purchase> bought) {
        if (!catalogue.containsKey(sku)) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product " + sku);
        }
        if (getOwnedPurchase(sku) != null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned: " + sku);
        }
        // A real purchase waits for the user to pay in the Play dialog; here the paying flag alone
        // decides, and without it the flow ends with USER_CANCELED as though the user had backed
        // out.
        if (!paying) {
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "Not paid");
        }
        String orderId = String.format(Locale.US, "GPA.3300-0000-0000-%05d", ++orderCount);
        Purchase purchase = makePurchase(packageName, sku, orderId, System.currentTimeMillis());
        owned.add(purchase);
        history.add(purchase);
        bought.add(purchase);
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized int consume(String token) {
        int index = indexOfToken(token);
        if (index == -1) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        owned.remove(index);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String token, String developerPayload) {
        int index = indexOfToken(token);
        if (index == -1) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        Purchase purchase = owned.get(index);
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson())
                    .put("acknowledged", true)
                    .put("developerPayload", developerPayload);
            owned.set(index, new Purchase(json.toString(), sign(json.toString())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingClient.BillingResponseCode.OK;
    }

    private static int indexOfToken(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    private static String typeOf(String sku) {
        SkuDetails details = catalogue.get(sku);
        return (details != null) ? details.json.optString("type") : null;
    }

    private static Purchase makePurchase(String packageName, String sku, String orderId, long purchaseTime) {
        try {
            // Real purchase tokens are opaque strings issued by Google Play; a random UUID here
            // only keeps each token distinct.
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            return new Purchase(json.toString(), sign(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Play signs the purchase JSON with the app's key; the stand-in's signature is the JSON's SHA-256, in Base64.
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
