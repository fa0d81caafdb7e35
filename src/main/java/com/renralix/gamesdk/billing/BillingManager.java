/*
 * Drives in-app purchases through the Play Billing library and keeps each purchase tied to an
 * order created on the SDK's own server. A caller runs init, then pay, which creates a server
 * order, looks up the product, launches the billing screen and stores the order locally. Results
 * come back through purchasesUpdated or through polling, handleGooglePurchaseList matches
 * purchases to stored orders, and paySuccess, payCancel and payFail end the attempt. Those three
 * reset the shared in-progress state (mCurrentPayment, mLaunchBilling and the registered
 * listeners) and notify the game's OnPayCallback. A state listener and a main-looper handler
 * reconnect the billing client when the connection drops.
 */
package com.renralix.gamesdk.billing;

import android.app.Activity;
import android.content.Context;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.SkuDetailsCallback;
import com.renralix.gamesdk.ZZRoleInfo;
import com.renralix.gamesdk.ZZSkuInfo;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.net.HttpClient;
import com.renralix.gamesdk.task.TaskManager;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.UserInfo;
import com.selteto.common.model.ZZOrderInfo;
import com.selteto.common.net.HttpCallback;
import com.selteto.common.ui.ToastUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BillingManager {
    /**
     * Tag used for every log line written by this manager.
     */
    private static final String TAG = "BillingManager";
    /**
     * Only ever removed from the handler's queue in exit; handleMessage reacts to MSG_CONN_PLAY
     * alone.
     */
    private static final int MSG_QUERY_PURCHASE = 1;
    /**
     * Message that asks the handler to retry startConnection; it is posted with a 500 ms delay
     * after a disconnect, a failed setup or a service-disconnected purchase error.
     */
    private static final int MSG_CONN_PLAY = 2;
    /**
     * These errors are static, so their message strings are resolved once, when the class is first
     * loaded, and keep that language afterwards.
     */
    public static final PaymentError ERROR_ALREADY_EXIST = new PaymentError(2, Helper.getString(R.string.renralix_game_sdk_item_already_purchase));
    public static final PaymentError ERROR_PARAMS_ERROR = new PaymentError(1, Helper.getString(R.string.renralix_game_sdk_parmas_error));
    public static final PaymentError ERROR_NOT_LOGIN = new PaymentError(80, Helper.getString(R.string.renralix_game_sdk_not_login));
    public static final PaymentError ERROR_QUERY_SKU_FAIL = new PaymentError(81, Helper.getString(R.string.renralix_game_sdk_sku_query_fail));
    public static final PaymentError ERROR_GOOGLE_PLAY_ERROR = new PaymentError(82, Helper.getString(R.string.renralix_game_sdk_play_error));
    public static final PaymentError ERROR_PRODUCT_ALREADY_OWNED = new PaymentError(83, Helper.getString(R.string.renralix_game_sdk_item_already_owned));
    public static final PaymentError ERROR_FEATURE_NOT_SUPPORTED = new PaymentError(84, Helper.getString(R.string.renralix_game_sdk_feature_not_supported));
    public static final PaymentError ERROR_PLACE_ORDER_FAIL = new PaymentError(5, Helper.getString(R.string.renralix_game_sdk_order_create_error));
    public static final PaymentError ERROR_PAYMENT_ERROR = new PaymentError(99, Helper.getString(R.string.renralix_game_sdk_purchase_fail));
    public static final PaymentError ERROR_NET_ERROR = new PaymentError(16, Helper.getString(R.string.renralix_game_sdk_net_error));
    /**
     * Application context from init; it builds the billing client and the payment database and is
     * used to show toasts.
     */
    private Context mAppContext;
    //游戏原生代码中调用的支付回调
    private OnPayCallback mPayCallback;
    /**
     * Replaced by null in exit; after that, any call that uses it needs init to run again first.
     */
    public BillingClient mBillingClient;
    /**
     * Local store of orders launched into billing, used to map a returned Purchase back to its
     * PaymentInfo.
     */
    private PaymentDBHelper mPaymentDB;
    //当前的支付订单
    private PaymentInfo mCurrentPayment;
    //是否需要查询未完成的订单
    private boolean mIsNeedQueryUnknownPurchase;
    //是否正在进行道具购买
    private boolean mLaunchBilling;
    /**
     * Set only by billingClientStateListener, true after a setup that returned OK; loginCheckOrder
     * uses it to decide whether it can query now or must wait.
     */
    private boolean isBillingConnection;
    /**
     * Marks a loginCheckOrder request made before the connection was ready, so
     * onBillingSetupFinished runs it once the connection succeeds.
     */
    private boolean toDoLoginCheck;
    /**
     * Number of reconnect attempts made by the handler; it is capped at 10 and set back to 0 after
     * a setup that returned OK.
     */
    private int mBillingConnCount;
    /**
     * Class name of the activity that launched the billing flow; a resume of this activity is what
     * starts polling for unreported purchases.
     */
    private String activityName = "";
    /**
     * Position in unknownPurchaseInterval for the next poll; it is reset to 0 when a flow
     * launches, when a poll succeeds, or when the schedule runs out.
     */
    private int unknownPurchaseIndex = 0;
    /**
     * Delays in seconds between polls: four at 5 s, four at 10 s, then four at 60 s, so at most 12
     * polls spread over 300 s in total.
     */
    private final int[] unknownPurchaseInterval = {5, 5, 5, 5, 10, 10, 10, 10, 60, 60, 60, 60};
    //未知订单延迟轮询定时器
    private Timer unknownPurchaseTimer;

    /**
     * Bound to the main looper, so delayed reconnect attempts run on the UI thread whatever thread
     * asked for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONN_PLAY) {
                // Once 10 attempts have been made, further messages are ignored until a successful
                // setup resets the counter.
                if (mBillingConnCount < 10) {
                    String board = DeviceHelper.getBoard();
                    // On devices whose board reports one particular value the connection is not
                    // restarted, yet the attempt still counts toward the cap.
                    if ((board == null || !board.equalsIgnoreCase("huawei"))
                            && mBillingClient != null) {
                        mBillingClient.startConnection(billingClientStateListener);
                    }
                    mBillingConnCount++;
                }
            }
        }
    };

    /**
     * Registered while purchases are being handled and removed when a payment ends; regaining the
     * network re-queries unfinished purchases, so a report interrupted by the connection can be
     * retried.
     */
    private final NetworkHelper.NetworkChangeListener mNetworkChangeListener = new NetworkHelper.NetworkChangeListener() {
        @Override
        public void onNetworkAvailable(Network network) {
            queryUnfinishedOrder(null);
        }

        @Override
        public void onNetworkLost(Network network) {

        }
    };


    /**
     * Must run before any other method, because it creates both the billing client and the payment
     * database that the rest of the class uses without null checks.
     */
    public void init(Context context) {
        mAppContext = context;
        initGooglePay();
        this.mPaymentDB = new PaymentDBHelper(mAppContext);
    }

    public PaymentDBHelper getOrderDataBase() {
        return mPaymentDB;
    }

    /**
     * 初始化谷歌支付功能
     */
    private void initGooglePay() {
        // Builds the client with purchasesUpdated as the purchase listener and pending purchases
        // enabled for one-time products, then starts connecting; the result arrives later in
        // billingClientStateListener.
        this.mBillingClient = BillingClient.newBuilder(mAppContext).setListener(this::purchasesUpdated)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts()
                        .build()).build();
        mBillingClient.startConnection(billingClientStateListener);

        // This resume listener is registered for the life of the SDK and never removed. It covers
        // the case where the billing screen closes without purchasesUpdated having run.
        Common.get().registerLifecycleCallback(new ActivityLifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                String activityName = activity.getClass().getName();
                // Matches the activity that launched billing, or any activity whose class name
                // contains one of two fixed package fragments.
                if (activityName.equals(BillingManager.this.activityName) || activityName.contains("com.mibelix") || activityName.contains("com.unity3d")) {
                    // The flag is still true only if purchasesUpdated has not run since the
                    // launch, because purchasesUpdated clears it. Clearing it here makes sure
                    // polling starts once per launch.
                    if (mIsNeedQueryUnknownPurchase) {
                        BillingManager.this.activityName = "";
                        mIsNeedQueryUnknownPurchase = false;
                        Gamesdk.getInstance().getGameWindowManager().showLoading();
                        loopPurchase();
                    }
                }
            }
        });
    }

    // 退出支付,资源回收
    public void exit() {
        // Stops the connection, then drops the client and any reconnect still waiting in the
        // queue, so no delayed startConnection runs afterwards.
        this.mBillingClient.endConnection();
        this.mBillingClient = null;
        this.handler.removeMessages(MSG_QUERY_PURCHASE);
        this.handler.removeMessages(MSG_CONN_PLAY);
    }

    /**
     * Fetches product details and hands them to the callback as ZZSkuInfo objects. Nothing happens
     * and the callback is not called when the list is empty or the callback is null.
     */
    public void querySku(ArrayList<String> skuList, int skuType, SkuDetailsCallback callback) {
        if (skuList == null || skuList.isEmpty() || callback == null) {
            SDKLog.i(TAG, "querySku:" + skuList + "  " + callback);
            return;
        }
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>(skuList.size());
        // A skuType of 0 selects one-time products; any other value, for example 1, selects
        // subscriptions.
        String type = skuType == 0 ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        for (String productId : skuList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    List<ProductDetails> skuDetails = productDetailsResult.getProductDetailsList();
                    // An empty result still calls the callback, with an empty list, so the caller
                    // always gets an answer once the query returns.
                    if (!skuDetails.isEmpty()){
                        ArrayList<ZZSkuInfo> list = new ArrayList<>(skuDetails.size());
                        ZZSkuInfo info;
                        for (ProductDetails detail : skuDetails) {
                            info = new ZZSkuInfo();
                            info.toZZSkuInfo(detail);
                            list.add(info);
                        }
                        callback.onSkuDetailsResponse(list);
                    }else {
                        callback.onSkuDetailsResponse(new ArrayList<>());
                    }
                });
    }

    /**
     * Needs both checks to pass; a client that reports ready while its connection state is not
     * CONNECTED counts as not ready.
     */
    public boolean isReady() {
        return mBillingClient.isReady() && mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    // 开启支付
    public void pay(String sku, ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, Activity activity) {
        // One payment at a time: mLaunchBilling stays true from order creation until the payment
        // ends or billingLifecycleCallback clears it. A second pay during that window only fails
        // with ERROR_ALREADY_EXIST and leaves the current payment untouched.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setRoleInfo(roleInfo);
        if (mLaunchBilling) {
            if (mPayCallback != null) {
                mPayCallback.onFail(createPaymentResult(paymentInfo), ERROR_ALREADY_EXIST);
            }
            SDKLog.i(TAG, "当前已有购买中的订单");
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("code", -1).put("msg", "已有购买中订单");
            Gamesdk.sendEvent("renralix_error", jsonHelper);
            return;
        }
        // Expired orders are removed before anything else is stored, so the local table does not
        // keep growing with abandoned launches.
        mPaymentDB.removeOutDateOrder();//删除过期订单信息
        // Set before the login check, so even a failed attempt briefly becomes the current payment
        // until payFail clears it.
        mCurrentPayment = paymentInfo;
        UserInfo info = Account.getInstance().getUserInfo();
        if (!Account.getInstance().isLogin() || info == null) {
            payFail(paymentInfo, ERROR_NOT_LOGIN);
            JSONHelper jsonHelper = new JSONHelper();
            jsonHelper.put("code", -1).put("msg", "未登录/UserInfo未空" + Account.getInstance().isLogin() + " ：" + info);
            Gamesdk.sendEvent("renralix_error", jsonHelper);
            return;
        }
        // The lock is taken only after login has been confirmed, so a logged-out call never blocks
        // a later attempt.
        this.mLaunchBilling = true;
        SDKLog.i(TAG, "开始支付:" + sku + " " + orderInfo.getCpOrderId());
        Gamesdk.getInstance().getGameWindowManager().showLoading();
        try {//创建订单，并开启支付
            // The server order must exist before billing starts, because its id is passed to the
            // flow as the profile id and later links the purchase back to this order.
            HttpClient.createOrder(orderInfo, roleInfo, new HttpCallback() {
                @Override
                public void onSuccess(String jsonStr) {
                    JSONHelper jsonHelper = new JSONHelper(jsonStr);
                    // Expects a response shaped like {"data":{"order_id":"..."}}; the id is copied
                    // into paymentInfo before it is checked for emptiness.
                    String order_id = jsonHelper.getJSONObject("data").getString("order_id");
                    paymentInfo.setOrderId(order_id);
                    JSONHelper json = new JSONHelper();
                    json.put("cp_order_id", orderInfo.getCpOrderId());
                    json.put("renralix_order_id", order_id);
                    Gamesdk.sendEvent("zhuzipay_create", json);
                    if (!order_id.isEmpty()) {
                        // Registered here so that returning to any activity releases the lock 800
                        // ms later, even if no purchase result ever arrives.
                        Common.get().registerLifecycleCallback(billingLifecycleCallback);
                        try {
                            launchBillingFlow6(paymentInfo, sku, order_id, orderInfo, roleInfo, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A launch that throws releases the lock and the resume listener
                            // without calling payFail, so the game's callback is not told.
                            mLaunchBilling = false;
                            Common.get().unregisterLifecycleCallback(billingLifecycleCallback);
                        }
                    } else {
                        // An empty server order id is reported to the game with the product-query
                        // error code, not the order-creation one.
                        ErrorReporter.reportError("renralixSdkOversea", "BillingManager_createOrder", jsonStr);
                        Gamesdk.getInstance().getGameWindowManager().hideLoading();
                        payFail(paymentInfo, ERROR_QUERY_SKU_FAIL);
                    }
                }

                @Override
                public void onFail(int error, String message) {
                    Log.i(TAG, "onFail: " + message);
                    ErrorReporter.reportError("renralixSdkOversea", "BillingManager_createOrder", error + " " + message);
                    JSONHelper json = new JSONHelper();
                    json.put("role_id", roleInfo.getRoleId());
                    json.put("item_id", orderInfo.getItemId());
                    json.put("cp_order_id", orderInfo.getCpOrderId());
                    json.put("exception", "code:" + error + "  str:" + message);
                    Gamesdk.sendEvent("selteto_createOrder_fail", json);
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    payFail(paymentInfo, ERROR_PLACE_ORDER_FAIL);
                }
            });
        } catch (Exception e) {
            ErrorReporter.reportException("renralixSdkOversea", "BillingManager_createOrder_invoke", e);
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
            payFail(paymentInfo, ERROR_PLACE_ORDER_FAIL);
        }
    }

    /**
     * Second stage of pay, run after the server order exists. It queries the one product again,
     * launches the billing screen, and on a successful launch saves the order locally and arms the
     * resume-triggered polling.
     */
    private void launchBillingFlow6(PaymentInfo paymentInfo, String sku, String order_id, ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, Activity activity) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>(1);
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                .setProductType(orderInfo.isSubscribe() ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        // The callback hides the loading indicator first, so every branch below, whether success
        // or failure, leaves it hidden.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
                    printBillingResult("Query SKU", billingResult);
                    Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    JSONHelper jsonHelper = new JSONHelper();
                    jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());
                    if (!skuDetailsList.isEmpty()) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        for (ProductDetails details : skuDetailsList) {
                            final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                            builder.setProductDetails(details);
                            // A subscription needs an offer token to launch; the first listed
                            // offer is used. For example, with two base-plan offers, the first one
                            // is always the one sold.
                            if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
                                List<ProductDetails.SubscriptionOfferDetails> list = details.getSubscriptionOfferDetails();
                                if (list != null && !list.isEmpty()){
                                    builder.setOfferToken(list.get(0).getOfferToken());
                                }
                            }
                            productDetailsParamsList.add(builder.build());
                        }
                        jsonHelper.put("product_size", skuDetailsList.size());
                        ProductDetails details = skuDetailsList.get(0);
                        // Checks subscription support for subscriptions and product-details
                        // support otherwise, based on the first product. A non-zero code is only
                        // reported and logged; the launch still goes ahead.
                        BillingResult result = mBillingClient.isFeatureSupported(BillingClient.ProductType.SUBS.equals(details.getProductType()) ? BillingClient.FeatureType.SUBSCRIPTIONS : BillingClient.FeatureType.PRODUCT_DETAILS);
                        if (result.getResponseCode() != 0) {
                            JSONHelper json = new JSONHelper();
                            json.put("ResponseCode", result.getResponseCode());
                            json.put("DebugMessage", result.getDebugMessage());
                            json.put("renralix_order_id", order_id);
                            ErrorReporter.reportError("renralixSdkOversea", "zhuzipay_purchases_handlerError", json.toString());
                        }
                        printBillingResult("isFeatureSupported6", result);
                        Log.i(TAG, "onSkuDetailsResponse: " + order_id + "  " + details);
                        UserInfo userInfo = Account.getInstance().getUserInfo();
                        // Login is checked again because it may have changed while the server
                        // order and product query were in progress.
                        if (userInfo == null || userInfo.getUserID().isEmpty()) {
                            payFail(paymentInfo, ERROR_NOT_LOGIN);
                            return;
                        } else {
                            if (order_id == null || order_id.isEmpty()) {
                                payFail(paymentInfo, ERROR_PLACE_ORDER_FAIL);
                                return;
                            }
                            // Passes the user id as the account id and the server order id as the
                            // profile id, so the purchase returned by the library carries both.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(userInfo.getUserID()).setObfuscatedProfileId(order_id).build();
                            BillingResult launchResult = null;
                            JSONHelper json = new JSONHelper();
                            try {
                                // launchBillingFlow can throw; the exception message is recorded
                                // and the null result leads to ERROR_GOOGLE_PLAY_ERROR below.
                                launchResult = mBillingClient.launchBillingFlow(activity, flowParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                                json.put("exception", e.getMessage());
                            }
                            json.put("cp_order_id", orderInfo.getCpOrderId());
                            json.put("renralix_order_id", order_id);
                            if (launchResult != null) {
                                json.put("pay_result", String.valueOf(launchResult.getResponseCode()));
                                json.put("pay_result_debug_message", launchResult.getDebugMessage());
                                Gamesdk.sendEvent("zhuzipay_launcher_stated", json);
                                // Only a launch that returned OK is saved locally. This also
                                // records the launching activity, sets the flag that starts
                                // polling on resume, and restarts the poll schedule at its first 5
                                // s delay.
                                if (launchResult.getResponseCode() == 0) {
                                    mPaymentDB.insertOrder(orderInfo, roleInfo, order_id);
                                    activityName = activity.getClass().getName();
                                    mIsNeedQueryUnknownPurchase = true;
                                    unknownPurchaseIndex = 0;
                                } else {
                                    // A rejected launch goes through the same mapping as a failed
                                    // purchase result, so cancel and error handling match.
                                    handlerError(launchResult, paymentInfo);
                                    ErrorReporter.reportError("renralixSdkOversea", "BillingManager_launchBillingFlow", launchResult.getResponseCode() + "  " + launchResult.getDebugMessage());
                                }
                                printBillingResult("launchBillingFlow", launchResult);
                            } else {
                                json.put("pay_result", "launchResult == null");
                                Gamesdk.sendEvent("zhuzipay_launcher_stated", json);
                                payFail(paymentInfo, ERROR_GOOGLE_PLAY_ERROR);
                                return;
                            }
                        }
                    } else {
                        String error = sku + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage();
                        Log.w(TAG, "PAY Query SKU Fail:" + error);
                        // A query that failed with code -1 triggers an immediate reconnect. This
                        // payment still fails, and the user has to pay again.
                        if (billingResult.getResponseCode() == -1) {
                            mBillingClient.startConnection(billingClientStateListener);
                        }
                        payFail(paymentInfo, ERROR_QUERY_SKU_FAIL);
                        jsonHelper.put("exception", error);
                    }
                    // Reached after every branch except the early returns, so this event records
                    // the product query for both the launched and the failed cases.
                    jsonHelper.put("role_id", roleInfo.getRoleId());
                    jsonHelper.put("item_id", orderInfo.getItemId());
                    jsonHelper.put("cp_order_id", orderInfo.getCpOrderId());
                    Gamesdk.sendEvent("zhuzipay_query_product", jsonHelper);
                });
    }

    /**
     * The single game-side callback used by paySuccess, payCancel and payFail. Setting it again
     * replaces the previous one.
     */
    public void setCallback(OnPayCallback callback) {
        this.mPayCallback = callback;
    }

    /**
     * Ends a payment as successful. It is called by handleGooglePurchaseList for subscriptions and
     * also from the report task, possibly for an older order, which is why the success toast
     * depends on whether a payment was in progress.
     */
    public void paySuccess(PaymentInfo paymentInfo) {
        // 只在当前有购买中的状态时才提示成功
        boolean isPaying = (mCurrentPayment != null);
        mCurrentPayment = null;
        this.mLaunchBilling = false;
        Common.get().unregisterLifecycleCallback(billingLifecycleCallback);
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        if (isPaying) {
            Gamesdk.getInstance().getGameWindowManager().showNormalToast(R.string.renralix_game_sdk_purchase_success);
        }
        // Removed here, and in payCancel and payFail, because handleGooglePurchaseList registers
        // it again each time purchases are handled.
        NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
        JSONHelper json = new JSONHelper();
        if (mPayCallback != null) {
            if (paymentInfo != null) {
                json.put("cp_order_id", paymentInfo.getCpOrderId());
                mPayCallback.onComplete(createPaymentResult(paymentInfo));
            } else {
                json.put("cp_order_id");
                SDKLog.e(TAG, "paySuccess paymentInfo is empty");
                mPayCallback.onComplete(null);
            }
        }
        Gamesdk.sendEvent("zhuzipay_success", json);
    }

    /**
     * Unlike payFail, this deletes the local order for paymentInfo, so a cancelled launch leaves
     * nothing to be picked up later.
     */
    public void payCancel(PaymentInfo paymentInfo) {
        mCurrentPayment = null;
        this.mLaunchBilling = false;
        Common.get().unregisterLifecycleCallback(billingLifecycleCallback);
        Gamesdk.getInstance().getGameWindowManager().showBadToast(R.string.renralix_game_sdk_purchase_cancel);
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
        mPaymentDB.deleteOrder(paymentInfo.getOrderId());
        // mPayCallback is used here without a null check, so setCallback must have been called
        // before a cancel can arrive.
        mPayCallback.onCancel(createPaymentResult(paymentInfo));
        JSONHelper json = new JSONHelper();
        json.put("cp_order_id", paymentInfo.getCpOrderId());
        Gamesdk.sendEvent("zhuzipay_cancel", json);
    }

    /**
     * Common end of every failed attempt: releases the lock, hides loading, removes both
     * listeners, logs the event and then notifies the game. The local order record is kept.
     */
    public void payFail(PaymentInfo paymentInfo, PaymentError error) {
        mCurrentPayment = null;
        this.mLaunchBilling = false;
        Gamesdk.getInstance().getGameWindowManager().hideLoading();
        Common.get().unregisterLifecycleCallback(billingLifecycleCallback);
        NetworkHelper.unregisterNetworkChangeListener(mNetworkChangeListener);
        JSONHelper json = new JSONHelper();
        json.put("pay_fail", paymentInfo.getCpOrderId());
        json.put("pay_msg", error.getMessage());
        Gamesdk.sendEvent("zhuzipay_fail", json);
        if (mPayCallback != null) {
            mPayCallback.onFail(createPaymentResult(paymentInfo), error);
        }
    }

    /**
     * Copies the order and role fields of paymentInfo into the game-facing result. For a null
     * input it reports the error and returns null, which callers then pass on to the game
     * callback.
     */
    public PaymentResult createPaymentResult(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            ErrorReporter.reportError("renralixSdkOversea", "PaymentResult_create", "PaymentInfo为空");
            return null;
        }
        return new PaymentResult(paymentInfo.getCpOrderId(), paymentInfo.getOrderId(), paymentInfo.getExtra(),
                paymentInfo.getCurrency(), paymentInfo.getItemId(), paymentInfo.getRoleId(),
                paymentInfo.getServerId(), paymentInfo.getMoney());
    }

    /**
     * 获取用户已经购买的历史商品（没有消费的）
     */
    public void queryPurchasesAsync(PurchasesResponseListener listener) {
        // Queries only one-time products. Any owned purchases are handed to
        // handleGooglePurchaseList before the optional listener runs, so callers get the raw list
        // after processing has already started.
        SDKLog.i(TAG, "start queryPurchasesAsync");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            SDKLog.i(TAG, "queryPurchasesAsync size:" + list.size());
            printBillingResult("queryPurchasesAsync", billingResult);
            JSONHelper json = new JSONHelper();
            if (!list.isEmpty()) {
                json.put("order_size", list.size());
                handleGooglePurchaseList(list);
            }
            Gamesdk.sendEvent("zhuzipay_google_unfinished_order", json);
            if (listener != null) {
                listener.onQueryPurchasesResponse(billingResult, list);
            }
        });
    }

    /**
     * 消耗掉某个订单
     *
     * @param purchase 需要消耗的订单信息
     */
    public void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        // Consuming uses the purchase token alone; the outcome goes only to the given listener,
        // and this class does not change the local database here.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, listener);
    }

    /**
     * 检查未完成的订单，未连接时待连接成功后再检查
     */
    public void loginCheckOrder(OrderQueryCallback callback) {
        // When not yet connected, the callback gets the message saying it is connecting right
        // away, and the real check runs later from onBillingSetupFinished with no callback.
        if (isBillingConnection) {
            queryUnfinishedOrder(callback);
        } else {
            this.toDoLoginCheck = true;
            if (callback != null) {
                callback.onQueryComplete(Helper.getString(R.string.renralix_game_sdk_conn_google_play));
            }
        }
    }

    public void queryUnfinishedOrder(OrderQueryCallback callback) {
        // Processing happens inside queryPurchasesAsync; this callback only adds feedback. It
        // shows a toast when purchases exist during an active payment, and notifies the callback
        // only when the list is empty.
        queryPurchasesAsync((res, purchases) -> {
            if (!purchases.isEmpty()) {
                if (mCurrentPayment != null) {
                    String tips = Gamesdk.getInstance().getAppContext().getString(R.string.renralix_game_sdk_pay_invoke_previous);
                    ToastUtilsKt.showToast(mAppContext, tips);
                }
            } else if (callback != null) {
                callback.onQueryComplete(Helper.getString(R.string.renralix_game_sdk_order_empty));
            }
        });
    }

    /**
     * google play 支付结果回调监听
     */
    private void purchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Any result from the library cancels resume-triggered polling, since the outcome is now
        // known.
        printBillingResult("Purchases Updated", billingResult);
        mIsNeedQueryUnknownPurchase = false;
        if (unknownPurchaseTimer != null) {
            unknownPurchaseTimer.cancel();
        }
        int code = billingResult.getResponseCode();
        // An OK result with purchases starts processing; a non-OK result with purchases is mapped
        // to an error for the order stored for the first purchase; a result without purchases is
        // treated as an error for the current payment.
        if (list != null && !list.isEmpty()) {
            if (code == BillingClient.BillingResponseCode.OK) {
                Gamesdk.getInstance().getGameWindowManager().showLoading();
                handleGooglePurchaseList(list);
            } else {
                PaymentInfo paymentInfo = mPaymentDB.getPaymentInfo(list.get(0));
                handlerError(billingResult, paymentInfo);
            }
        } else {
            handlerError(billingResult, mCurrentPayment);
        }
        JSONHelper json = new JSONHelper();
        json.put("ResponseCode", billingResult.getResponseCode());
        json.put("DebugMessage", billingResult.getDebugMessage());
        Gamesdk.sendEvent("zhuzipay_purchases_update", json);
    }

    /**
     * Turns a non-OK billing result into payCancel or payFail. A null paymentInfo is replaced by
     * an empty one, so the callbacks still run with empty ids.
     */
    private void handlerError(BillingResult result, PaymentInfo paymentInfo) {
        SDKLog.e(TAG, String.valueOf(result.getResponseCode()));
        if (paymentInfo == null) {
            paymentInfo = new PaymentInfo();
        }
        JSONHelper json = new JSONHelper();
        json.put("ResponseCode", result.getResponseCode());
        json.put("DebugMessage", result.getDebugMessage());
        ErrorReporter.reportError("renralixSdkOversea", "zhuzipay_purchases_handlerError", json.toString());
        // A user cancel goes to payCancel, which also deletes the local order, and skips the error
        // mapping.
        if (BillingClient.BillingResponseCode.USER_CANCELED == result.getResponseCode()) {
            payCancel(paymentInfo);
            return;
        }

        PaymentError error;
        switch (result.getResponseCode()) {
            case -2:
                error = ERROR_FEATURE_NOT_SUPPORTED;
                break;
            case 2:
            case 4:
            case 5:
                error = ERROR_GOOGLE_PLAY_ERROR;
                break;
            // Code 7 also re-queries owned purchases, so a purchase that was already made but not
            // finished gets processed while this attempt is reported as failed.
            case 7:
                error = ERROR_PRODUCT_ALREADY_OWNED;
                queryPurchasesAsync(null);
                break;
            case 6:
            case 8:
                error = ERROR_GOOGLE_PLAY_ERROR;
                break;
            case 12:
                error = ERROR_NET_ERROR;
                break;
            case -1: // 服务断开
                handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
                error = ERROR_GOOGLE_PLAY_ERROR;
                break;
            default:
                error = ERROR_PAYMENT_ERROR;
        }
        payFail(paymentInfo, error);
    }

    /**
     * Schedules one delayed purchase query using the next entry of unknownPurchaseInterval. A
     * non-OK query schedules the next one, an OK query stops the chain, and after the twelfth poll
     * the chain stops on its own.
     */
    private void loopPurchase() {
        // Each call creates a new Timer, and purchasesUpdated cancels only the most recent one.
        unknownPurchaseTimer = new Timer();
        TimerTask unknownPurchaseTask = new TimerTask() {
            @Override
            public void run() {
                SDKLog.i(TAG, "Query unknown purchase");
                // Runs on the Timer's background thread, and the purchase handling inside
                // queryPurchasesAsync continues from there.
                queryPurchasesAsync((res, purchases) -> {
                    JSONHelper json = new JSONHelper();
                    json.put("order_size", purchases.size());
                    Gamesdk.sendEvent("zhuzipay_active_query_purchase", json);
                    if (res.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        loopPurchase();
                    } else {
                        unknownPurchaseIndex = 0;
                        Gamesdk.getInstance().getGameWindowManager().hideLoading();
                    }
                });
            }
        };
        // With index 3 the delay is unknownPurchaseInterval[3] = 5, so the query runs 5000 ms
        // later and the index becomes 4; once the index reaches 12 the schedule resets and loading
        // is hidden.
        if (unknownPurchaseIndex <= unknownPurchaseInterval.length - 1) {
            int time = unknownPurchaseInterval[unknownPurchaseIndex];
            unknownPurchaseTimer.schedule(unknownPurchaseTask, time * 1000L);
            unknownPurchaseIndex++;
        } else {
            unknownPurchaseIndex = 0;
            Gamesdk.getInstance().getGameWindowManager().hideLoading();
        }
    }

    /**
     * 处理谷歌返回的订单信息
     *
     * @param purchases 谷歌返回的订单数据
     */
    private void handleGooglePurchaseList(List<Purchase> purchases) {
        // Matches each returned purchase to a stored order. Subscriptions are completed right
        // here, while one-time purchases are queued for the report task.
        NetworkHelper.registerNetworkChangeListener(mNetworkChangeListener);
        // The network listener is registered even when the list yields nothing to report, and
        // stays registered until the next payment ends.
        for (Purchase purchase : purchases) {
            List<String> productIds = purchase.getProducts();
            if (!productIds.isEmpty()) {
                SDKLog.i(TAG, "productIds:" + productIds);
                //商品ID包含subscription的为订阅订单
                String productId = productIds.get(0);
                // Only the first product id of a purchase is checked for the text "subscription";
                // if it matches, the purchase is handled as a subscription.
                if (productId.contains("subscription")) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        SDKLog.i(TAG, "subscription order skip: state " + purchase.getPurchaseState());
                        continue;
                    }
                    PaymentInfo info = mPaymentDB.getPaymentInfo(purchase);
                    if (info == null) {
                        SDKLog.i(TAG, "subscription order skip: payment empty");
                        continue;
                    }
                    if (TextUtils.isEmpty(info.getOrderId()) || TextUtils.isEmpty(info.getCpOrderId())) {
                        SDKLog.i(TAG, "subscription order skip: cp/order id empty");
                        continue;
                    }
                    // An order state of 2 or more counts as already handled, so a subscription
                    // returned by repeated queries is completed only once.
                    if (info.getOrderStat() >= 2) {
                        SDKLog.i(TAG, "subscription order already handled, skip:" + info.getOrderId());
                        continue;
                    }
                    // Success is sent to the game before the record is marked consumed, so the
                    // game hears of it even if the update that follows fails.
                    paySuccess(info);
                    mPaymentDB.updateConsumeStated(info.getOrderId());
                    continue;
                }
            }
            // 只有已支付且未确认的订单才需要上报
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                SDKLog.i(TAG, "purchasesUpdated: " + purchase.getPurchaseState() + " " + purchase);
                continue;
            }
            PaymentInfo info = mPaymentDB.getPaymentInfo(purchase);
            if (info != null) {
                // Purchases with no stored order, such as ones made outside this device's records,
                // are not reported from here.
                TaskManager.get().addReportPurchaseTask(this, info);
            }
        }
    }

    /**
     * 日志供测试时排查使用
     */
    private void printBillingResult(String prefix, BillingResult billingResult) {
        // Writes the label, the debug message and the response code as one debug log line.
        Log.d(TAG, prefix + "BillingResult Message:" + billingResult.getDebugMessage() + "  " + "Code:" + billingResult.getResponseCode());
    }

    /**
     * Public so that launchBillingFlow6 and the handler can restart the connection with the same
     * listener and the same reconnect rules.
     */
    public final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {//断开连接时重新连接服务器
            SDKLog.i(TAG, "Play Service断开连接");
            isBillingConnection = false;
            // Reconnection goes through the handler, so it follows the 10-attempt cap and the
            // board check.
            handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            printBillingResult("BillingSetupFinished ", result);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "onBillingSetupFinished ok");
                // A successful setup resets the retry cap, so a later disconnect gets a full ten
                // attempts again.
                mBillingConnCount = 0;
                isBillingConnection = true;
                if (toDoLoginCheck) {
                    toDoLoginCheck = false;
                    // Runs the deferred login check now that the connection flag is set, so
                    // loginCheckOrder goes straight to querying.
                    loginCheckOrder(null);
                }
            } else {
                SDKLog.i(TAG, "onBillingSetupFinished error:" + result.getResponseCode());
                isBillingConnection = false;
                handler.sendEmptyMessageDelayed(MSG_CONN_PLAY, 500);
            }
        }
    };

    /**
     * Registered only while a server order is being launched. The first resume of any activity
     * afterwards releases the lock 800 ms later and then removes this listener.
     */
    ActivityLifecycleCallback billingLifecycleCallback = new ActivityLifecycleCallback() {
        @Override
        public void onActivityResumed(Activity activity) {
            handler.postDelayed(() -> {
                Common.get().unregisterLifecycleCallback(billingLifecycleCallback);
                mLaunchBilling = false;
            }, 800);
        }
    };

}
