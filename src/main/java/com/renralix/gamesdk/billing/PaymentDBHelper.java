/*
 * Keeps a local SQLite record of in-app orders so each one can be followed from creation, through
 * a Play Billing purchase and consumption, to server reporting. insertOrder writes a row in state
 * 0 when an order is placed. updatePurchase moves it to 1 with the purchase signature and JSON,
 * then updateConsumeStated moves it to 2 and updateReportStated to 3. queryConsume and queryReport
 * return the rows waiting for their next step, and getPaymentInfo matches a Purchase back to its
 * row or inserts one when none exists. Every query turns its cursor into PaymentInfo objects
 * through iterator, and all methods share the one database this helper opens.
 */
package com.renralix.gamesdk.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.ZZRoleInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.model.ZZOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * order数据库操作类
 */
public class PaymentDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PaymentDBHelper";
    private static final String TB_NAME = "OrderInfo";
    private static final int VERSION = 1;
    /**
     * OrderStat values move upward one step at a time through the update methods; queryConsume and
     * queryReport match them as the literal strings "1" and "2", and removeOutDateOrder matches
     * "0".
     */
    public static final int ORDER_STAT_CREATE = 0;      //创建
    public static final int ORDER_STAT_PURCHASED = 1;   //购买返回
    public static final int ORDER_STAT_CONSUMED = 2;    //消耗完成
    public static final int ORDER_STAT_REPORTED = 3;    //上报成功


    /**
     * Column names are shared by onCreate, the writes and iterator; an existing database keeps its
     * old columns if one is renamed, because onCreate runs only when the file is first created.
     */
    public static final String KEY_ORDER_ID = "OrderId";
    public static final String KEY_CP_ORDER_ID = "CpOrderId";
    public static final String KEY_EXTRA_DATA = "ExtraData";
    public static final String KEY_ROLE_ID = "RoleId";
    public static final String KEY_CURRENCY = "Currency";
    public static final String KEY_ITEM_ID = "ItemId";
    public static final String KEY_MONEY = "Money";
    public static final String KEY_ORDER_STATED = "OrderStat";
    public static final String KEY_PURCHASE_SIGNATURE = "PurchaseSignature";
    public static final String KEY_PURCHASE_ORIGINAL_JSON = "PurchaseOriginalJson";
    public static final String KEY_PURCHASE_DATE = "PurchaseDate";
    public static final String KEY_SERVER_ID = "ServiceId";

    /**
     * zzOrder.db is opened lazily, and the table is created on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public PaymentDBHelper(Context context) {
        super(context, "zzOrder.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // OrderId is the primary key, so each local order ID has at most one row; PurchaseDate
        // holds epoch milliseconds from either the clock or the purchase time.
        String strSQL = "create table "
                + TB_NAME + " ("
                + KEY_ORDER_ID + " text primary key, "
                + KEY_CP_ORDER_ID + " text, "
                + KEY_CURRENCY + " text, "
                + KEY_ITEM_ID + " text, "
                + KEY_MONEY + " integer, "
                + KEY_ROLE_ID + " text, "
                + KEY_SERVER_ID + " text, "
                + KEY_EXTRA_DATA + " text, "
                + KEY_PURCHASE_SIGNATURE + " text, "
                + KEY_PURCHASE_ORIGINAL_JSON + " text, "
                + KEY_ORDER_STATED + " integer, "
                + KEY_PURCHASE_DATE + " integer "
                + ")";
        db.execSQL(strSQL);
    }

    /**
     * With VERSION at 1 there is no older schema, so nothing is migrated here.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    /**
     * Stores a newly placed order under the local ID ggOrderId in state 0, with an empty signature
     * and JSON for updatePurchase to fill. The current time goes into PurchaseDate, which
     * removeOutDateOrder later uses to expire the row if it is never purchased.
     */
    public void insertOrder(ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, String ggOrderId){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, ggOrderId);
            values.put(KEY_CP_ORDER_ID, orderInfo.getCpOrderId());
            values.put(KEY_EXTRA_DATA, orderInfo.getCustom());
            values.put(KEY_CURRENCY, orderInfo.getCurrency());
            values.put(KEY_ITEM_ID, orderInfo.getItemId());
            values.put(KEY_MONEY, orderInfo.getMoney());
            values.put(KEY_ROLE_ID, roleInfo.getRoleId());
            values.put(KEY_SERVER_ID, roleInfo.getServerId());
            values.put(KEY_PURCHASE_SIGNATURE, "");
            values.put(KEY_PURCHASE_ORIGINAL_JSON, "");
            values.put(KEY_ORDER_STATED, ORDER_STAT_CREATE);
            values.put(KEY_PURCHASE_DATE, System.currentTimeMillis());
            getWritableDatabase().insert(TB_NAME, null, values);
        }catch (SQLiteConstraintException e){
            // A constraint exception is reported with the CP order ID; neither this nor the
            // general branch rethrows, so the caller carries on either way.
            e.printStackTrace();
            ErrorReporter.reportError("renralixSdkOversea", "PaymentDBHelper_insertOrder", "订单重复保存:" + orderInfo.getCpOrderId());
        }catch (Exception e){
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_insertOrder", e);
        }
    }

    public void updatePurchase(Purchase purchase){
        if(purchase.getAccountIdentifiers() != null){
            try {
                String cpOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                ContentValues values = new ContentValues();
                values.put(KEY_ORDER_STATED, ORDER_STAT_PURCHASED);
                values.put(KEY_PURCHASE_SIGNATURE, purchase.getSignature());
                values.put(KEY_PURCHASE_ORIGINAL_JSON, purchase.getOriginalJson());
                getWritableDatabase().update(TB_NAME, values, KEY_ORDER_ID + " = ?", new String[]{cpOrderId});
            }catch (Exception e){
                e.printStackTrace();
                ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updatePurchase", e);
            }
        } else {
            ErrorReporter.reportError("renralixSdkOversea", "PaymentDBHelper_updatePurchase", "getAccountIdentifiers为空：" + purchase.getOriginalJson());
        }
    }

    /**
     * Sets state 2 on the row whose OrderId column equals the argument; unmatched calls change
     * nothing, and errors are reported rather than thrown.
     */
    public void updateConsumeStated(String purchaseSignature){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_STATED, ORDER_STAT_CONSUMED);
            getWritableDatabase().update(TB_NAME, values, KEY_ORDER_ID + " = ?", new String[]{purchaseSignature});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updateConsumeStated", e);
        }
    }

    /**
     * Matches the CpOrderId column, not OrderId, so every row sharing that CP order ID moves to
     * state 3 at once.
     */
    public void updateReportStated(String ggOrderId){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_STATED, ORDER_STAT_REPORTED);
            getWritableDatabase().update(TB_NAME, values, KEY_CP_ORDER_ID + " = ?", new String[]{ggOrderId});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updateReportStated", e);
        }
    }

    //删除四天前的未完成订单
    public void removeOutDateOrder() {
        // The cutoff is now minus 48 × 1000 × 60 × 60 × 2 = 345,600,000 ms, which is 96 hours or
        // four days; the product fits in an int before it is subtracted from the long.
        final String timeOut = Long.toString(System.currentTimeMillis() - (48 * 1000 * 60 * 60 * 2));
        // Only rows still in state 0, created but never purchased, are deleted; rows in later
        // states are kept however old they are.
        getWritableDatabase().delete(TB_NAME, KEY_ORDER_STATED + " = ? and " + KEY_PURCHASE_DATE + " < ?", new String[]{"0", timeOut});
    }

    /**
     * Matches the OrderId column, not CpOrderId, and logs the ID before deleting.
     */
    public void deleteOrder(String cpOrderId) {
        try {
            SDKLog.i(TAG, "deleteOrder:" + cpOrderId);
            getWritableDatabase().delete(TB_NAME, KEY_ORDER_ID + " = ?", new String[]{cpOrderId});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_deleteOrder", e);
        }
    }

    /**
     * iterator copies every row out before the cursor is closed, so the returned objects don't
     * depend on it.
     */
    public List<PaymentInfo> queryAll() {
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, null, null, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        return mPaymentInfos;
    }

    public List<PaymentInfo> queryConsume(){
        // State 1: purchased, not yet consumed.
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_STATED + " = ?", new String[]{"1"}, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        return mPaymentInfos;
    }

    public List<PaymentInfo> queryReport(){
        // State 2: consumed, not yet reported.
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_STATED + " = ?", new String[]{"2"}, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        return mPaymentInfos;
    }

    /**
     * Matches only rows that already hold this signature, from updatePurchase or getPaymentInfo;
     * rows straight from insertOrder hold an empty string and never match.
     */
    public List<PaymentInfo> queryByPurchase(Purchase purchase) {
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_PURCHASE_SIGNATURE + " = ?", new String[]{purchase.getSignature()}, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        return mPaymentInfos;
    }

    /**
     * Returns the single row for this primary key, or null when there is none.
     */
    public PaymentInfo queryByOrderId(String orderId){
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_ID + " = ?", new String[]{orderId}, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        if(mPaymentInfos.size() > 0){
            return mPaymentInfos.get(0);
        }
        return null;
    }

    public PaymentInfo getPaymentInfo(Purchase purchase){
        PaymentInfo paymentInfo = new PaymentInfo();
        String cpOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_ID + " = ?", new String[]{cpOrderId}, null, null, null);
        ArrayList<PaymentInfo> mPaymentInfos = iterator(cursor);
        cursor.close();
        if(mPaymentInfos.size() > 0){
            PaymentInfo tmpInfo = mPaymentInfos.get(0);
            tmpInfo.setPurchase(purchase);
            return tmpInfo;
        }else {//直购订单
            String ggOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            try {
                JSONObject purchaseJson = new JSONObject(purchase.getOriginalJson());
                String itemId = purchaseJson.getString("productId");
                Long purchaseData = purchase.getPurchaseTime();
                ContentValues values = new ContentValues();
                values.put(KEY_ORDER_ID, ggOrderId);
                values.put(KEY_ITEM_ID, itemId);
                values.put(KEY_CP_ORDER_ID, "");
                values.put(KEY_EXTRA_DATA, "");
                values.put(KEY_ROLE_ID, "");
                values.put(KEY_SERVER_ID, "");
                values.put(KEY_CURRENCY, "USD");
                values.put(KEY_MONEY, 99);
                values.put(KEY_ORDER_STATED, ORDER_STAT_PURCHASED);
                values.put(KEY_PURCHASE_SIGNATURE, purchase.getSignature());
                values.put(KEY_PURCHASE_ORIGINAL_JSON, purchase.getOriginalJson());
                values.put(KEY_PURCHASE_DATE, purchaseData);
                // Inserting makes the direct purchase visible to queryConsume; the returned object
                // is filled by hand rather than read back.
                getWritableDatabase().insert(TB_NAME, null, values);
                paymentInfo.setOrderId(ggOrderId);
                paymentInfo.setItemId(itemId);
                paymentInfo.setMoney(99);
                paymentInfo.setCurrency("USD");
                paymentInfo.setOrderStat(PaymentDBHelper.ORDER_STAT_PURCHASED);
                paymentInfo.setPurchaseSignature(purchase.getSignature());
                paymentInfo.setPurchaseOriginalJson(purchase.getOriginalJson());
                paymentInfo.setPurchaseDate(purchaseData);
                paymentInfo.setPurchase(purchase);
                return paymentInfo;
            } catch (JSONException ignored) { }
        }
        return null;
    }

    /**
     * Copies each cursor row into a new PaymentInfo and skips any column the cursor lacks, where
     * getColumnIndex gives -1. The signature is set before the JSON, so the JSON setter rebuilds
     * the Purchase once both are non-empty. A row is dropped when an earlier row is equal, and
     * equality compares only cpOrderId. For example, two direct purchases that both have an empty
     * CpOrderId come back as one object. An empty cursor gives an empty list, and the caller
     * closes the cursor.
     */
    public ArrayList<PaymentInfo> iterator(Cursor cursor) {
        ArrayList<PaymentInfo> mPaymentInfos = new ArrayList<>();
        if (cursor.moveToFirst()){
            do {
                PaymentInfo paymentInfo = new PaymentInfo();
                int cpOrderIdIndex = cursor.getColumnIndex(KEY_CP_ORDER_ID);
                if(cpOrderIdIndex >= 0){
                    paymentInfo.setCpOrderId(cursor.getString(cpOrderIdIndex));
                }
                int extraDataIndex = cursor.getColumnIndex(KEY_EXTRA_DATA);
                if(extraDataIndex >= 0){
                    paymentInfo.setExtra(cursor.getString(extraDataIndex));
                }
                int orderIdIndex = cursor.getColumnIndex(KEY_ORDER_ID);
                if(orderIdIndex >= 0){
                    paymentInfo.setOrderId(cursor.getString(orderIdIndex));
                }
                int currencyIndex = cursor.getColumnIndex(KEY_CURRENCY);
                if(currencyIndex >= 0){
                    paymentInfo.setCurrency(cursor.getString(currencyIndex));
                }
                int itemIdIndex = cursor.getColumnIndex(KEY_ITEM_ID);
                if(itemIdIndex >= 0){
                    paymentInfo.setItemId(cursor.getString(itemIdIndex));
                }
                int moneyIndex = cursor.getColumnIndex(KEY_MONEY);
                if(moneyIndex >= 0){
                    paymentInfo.setMoney(cursor.getInt(moneyIndex));
                }
                int roleIdIndex = cursor.getColumnIndex(KEY_ROLE_ID);
                if(roleIdIndex >= 0){
                    paymentInfo.setRoleId(cursor.getString(roleIdIndex));
                }
                int serviceIndex = cursor.getColumnIndex(KEY_SERVER_ID);
                if(serviceIndex >= 0){
                    paymentInfo.setServerId(cursor.getString(serviceIndex));
                }
                int purchaseSignatureIndex = cursor.getColumnIndex(KEY_PURCHASE_SIGNATURE);
                if(purchaseSignatureIndex >= 0){
                    paymentInfo.setPurchaseSignature(cursor.getString(purchaseSignatureIndex));
                }
                int purchaseOriginalJsonIndex = cursor.getColumnIndex(KEY_PURCHASE_ORIGINAL_JSON);
                if(purchaseOriginalJsonIndex >= 0){
                    paymentInfo.setPurchaseOriginalJson(cursor.getString(purchaseOriginalJsonIndex));
                }
                int orderStatedIndex = cursor.getColumnIndex(KEY_ORDER_STATED);
                if(orderStatedIndex >= 0){
                    paymentInfo.setOrderStat(cursor.getInt(orderStatedIndex));
                }
                int purchaseDateIndex = cursor.getColumnIndex(KEY_PURCHASE_DATE);
                if(purchaseDateIndex >= 0){
                    paymentInfo.setPurchaseDate(cursor.getLong(purchaseDateIndex));
                }
                if(!mPaymentInfos.contains(paymentInfo)){
                    mPaymentInfos.add(paymentInfo);
                }
            } while (cursor.moveToNext());
        }
        return mPaymentInfos;
    }

}
