/* Stand-in for the Google Play billing service (the Play Store app behind the real
   com.android.billingclient:billing client), which can't be reached here. It takes the real
   client's place (a test build's BillingClient.Builder returns it): the catalogue and the account's
   purchases live in memory, answers come on the main thread like the real client's, and the
   purchase sheet answers "cancelled" (unpaid) unless a test's own call armed a payment. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The catalogue, the owned purchases and the paid flag are static, so every instance and every
 * test call share them, and the methods that touch them take the class lock; the client built last
 * becomes current. Answers are posted to the main-thread Handler, so a caller on the main thread
 * sees an answer only after its own call has returned.
 */
public class PlayBillingStandIn extends BillingClient {
    /** The store's products by id, as Play describes them. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    /** The account's purchases not consumed yet, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int orderCount;
    private static PlayBillingStandIn current;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    public PlayBillingStandIn(PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    public static PlayBillingStandIn getCurrent() {
        return current;
    }

    /** A one-time product in the store's catalogue. */
    public static synchronized void addProduct(String productId, String name, long priceAmountMicros,
                                               String priceCurrencyCode, String formattedPrice) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId).put("type", ProductType.INAPP).put("name", name)
                    .put("title", name).put("description", name)
                    .put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", priceAmountMicros)
                            .put("priceCurrencyCode", priceCurrencyCode).put("formattedPrice", formattedPrice));
            CATALOGUE.put(productId, json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next purchase sheet is paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /**
     * A purchase the account already made (paid, not acknowledged), as one left behind when the
     * app stopped before delivering it.
     */
    public static synchronized Purchase addOwnedPurchase(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            orderCount++;
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + orderCount).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("quantity", 1).put("acknowledged", false)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("obfuscatedProfileId", obfuscatedProfileId);
            // The signature is a made-up string rather than one signed by Play, so checking it
            // against the app's public key fails.
            Purchase purchase = new Purchase(json.toString(), "signature-" + token);
            OWNED.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Consumes a purchase the way the game's server does, through Play's server API; false when
     * the account doesn't own it (any more).
     */
    public static synchronized boolean consumeOnServer(String purchaseToken) {
        return OWNED.remove(purchaseToken) != null;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    /** Empties the store and the account, for a fresh test. */
    public static synchronized void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        nextPurchasePaid = false;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Connects at once and always reports OK, unlike the real client, which has to bind to the
        // Play Store service and can report a failure.
        connectionState = ConnectionState.CONNECTED;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Only subscriptions and product details are reported as supported, whatever the device;
        // the real client answers each feature from the installed Play Store.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (isReady()) {
            code = BillingResponseCode.OK;
            synchronized (PlayBillingStandIn.class) {
                for (Object item : params.zza()) {
                    QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) item;
                    String json = CATALOGUE.get(product.zza());
                    try {
                        if (json != null && new JSONObject(json).getString("type").equals(product.zzb())) {
                            found.add(new ProductDetails(json));
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        BillingResult billingResult = result(code, "");
        mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult,
                QueryProductDetailsResult.create(found, Collections.emptyList())));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "");
        }
        ProductDetails details = ((BillingFlowParams.ProductDetailsParams) params.zzk().get(0)).zza();
        boolean paid;
        synchronized (PlayBillingStandIn.class) {
            paid = nextPurchasePaid;
            nextPurchasePaid = false;
        }
        if (paid) {
            Purchase purchase = addOwnedPurchase(details.getProductId(), params.zze(), params.zzf());
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        // Subscriptions always come back empty, since only one-time products are kept here.
        if (ProductType.INAPP.equals(params.zza())) {
            purchases.addAll(getOwnedPurchases());
        }
        BillingResult billingResult = result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, isReady() ? purchases : new ArrayList<>()));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase consumed;
        synchronized (PlayBillingStandIn.class) {
            // Consumes without checking the connection, unlike the real client, which answers
            // SERVICE_DISCONNECTED when it isn't connected.
            consumed = OWNED.remove(params.getPurchaseToken());
        }
        BillingResult billingResult = result(consumed != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // The real client acknowledges the purchase here; this stub throws instead, as do all the
        // other calls below it.
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener dialogListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener dialogListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener detailsListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener detailsListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener availabilityListener) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener availabilityListener) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
