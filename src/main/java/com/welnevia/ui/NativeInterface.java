/*
 * Routes messages from the native communication layer and from Java callers to per-module
 * DataReceiver handlers, and sends results back to Unity or to a UI listener. The singleton's
 * constructor starts native communication and registers a listener that reposts each native
 * message onto the main-thread handler. The receiver map is built lazily on first dispatch, and
 * some receivers are loaded by class name and skipped if loading fails. String messages are
 * dispatched by the argument module, then by a module named inside the JSON payload, then certain
 * warmup events are also sent to role_choose, with tracing for network, role_choose and
 * gift_video.
 */
package com.welnevia.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welnevia.datareceiver.AudioTranslateDataReceiver;
import com.welnevia.datareceiver.CameraDataReceiver;
import com.welnevia.datareceiver.DataReceiver;
import com.welnevia.datareceiver.DnsDataReceiver;
import com.welnevia.datareceiver.GiftVideoDataReceiver;
import com.welnevia.datareceiver.ImageVideoPick;
import com.welnevia.datareceiver.NotifyDataReceiver;
import com.welnevia.datareceiver.OtherDataReceiver;
import com.welnevia.datareceiver.RoleChooseDataReceiver;
import com.welnevia.datareceiver.SharedDataReceiver;
import com.welnevia.debug.RoleChooseTrace;
import com.welnevia.gateway.AccountReceiver;
import com.welnevia.jni.MassNative;
import com.welnevia.mediapipe.MediaPipeDataReceiver;
import com.welnevia.ui.input.InputDataReceiver;
import com.welnevia.ui.input.NavigationBarHeightReceiver;
import com.welnevia.yt.YoutubeDownloadReceiver;
import com.unity3d.player.UnityPlayer;
import com.selteto.common.BambooTask;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.net.NetworkDiagnosisTrace;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NativeInterface {

    private static final String TAG = "NativeInterface";
    /**
     * Unity GameObject that receives nativeCallback messages; while it is null, sendDataToUnity
     * falls back to uiDataListener.
     */
    public String gameObject;
    public UIDataListener uiDataListener;
    /**
     * Created eagerly, so MassNative communication starts when this class is first initialized.
     */
    public static NativeInterface nativeInterface = new NativeInterface();
    /**
     * Keyed by each receiver's moduleName(); stays null until addDataReceiver runs, and a later
     * receiver with the same name replaces an earlier one.
     */
    private HashMap<String, DataReceiver> dataReceiverMap;
    /**
     * Both receiveData paths post their work to this handler, so their lazy map creation and
     * dispatch run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NativeInterface(){
        int interval = 500;
        int initStated = MassNative.initCommunication(interval, 0);
        // A nonzero status is only logged; construction continues and the message listener is
        // still registered.
        if (initStated != 0) {
            Log.e(TAG, "NativeInterface initStated: " + initStated);
        }
        // Each native message is posted to the main looper instead of being handled on the calling
        // thread, then routed through the three-argument receiveData.
        MassNative.setMessageListener((module, data, any) -> handler.post(() -> receiveData(module, data, any)));
    }

    public void setGameObject(String gameObject){
        this.gameObject = gameObject;
    }

    /**
     * Builds the map once; later calls do nothing while it is non-null.
     */
    public void addDataReceiver(){
        if (dataReceiverMap == null) {
            dataReceiverMap = new HashMap<>();
            DataReceiver dataReceiver = new InputDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(),dataReceiver);
            dataReceiver = new SharedDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(),dataReceiver);
            dataReceiver = new NotifyDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(),dataReceiver);
            dataReceiver = new DnsDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(),dataReceiver);
            dataReceiver = new YoutubeDownloadReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(),dataReceiver);
            dataReceiver = new AccountReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);

            dataReceiver = new ImageVideoPick();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            dataReceiver = new GiftVideoDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            dataReceiver = new RoleChooseDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);

            dataReceiver = new OtherDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            dataReceiver = new MediaPipeDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);

            dataReceiver = new NavigationBarHeightReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);

            dataReceiver = new CameraDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            //地图
            dataReceiver = toDataReceiver("com.welnevia.ui.map.MapDataReceiver");
            if (dataReceiver != null){
                dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            }
            //帖子
            dataReceiver = toDataReceiver("com.welnevia.ui.post.PostDataReceiver");
            if (dataReceiver != null){
                dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            }
            dataReceiver = toDataReceiver("com.welnevia.ui.post.VideoFlowManager");
            if (dataReceiver != null){
                dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            }
            //message
            dataReceiver = toDataReceiver("com.welnevia.messagenew.bridge.ChatNewDataReceiver");
            if (dataReceiver != null){
                dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            }
            //home
            dataReceiver = toDataReceiver("com.welnevia.home.HomeDataReceiver");
            if (dataReceiver != null){
                dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
            }
            dataReceiver = new AudioTranslateDataReceiver();
            dataReceiverMap.put(dataReceiver.moduleName(), dataReceiver);
        }
    }

    /**
     * Path for native messages with a byte payload: any must be non-null because its length is
     * logged. Each receiver whose moduleName() matches ignoring case gets receiver(content, any);
     * unlike the string path, there is no payload-module fallback.
     */
    public void receiveData(String module, String content, byte[] any){
        SDKLog.e(TAG, module  + " " + content + " " + any.length);
        if (dataReceiverMap == null) {
            addDataReceiver();
        }

        dataReceiverMap.forEach((key, value) -> {
            if (value.moduleName().equalsIgnoreCase(module)) value.receiver(content, any);
        });

    }

    /**
     * The work is queued on the main handler, so the caller returns before dispatch happens.
     * Steps: read the payload module and event, dispatch by argument module, retry by payload
     * module, force warmup events to role_choose, then trace the outcome.
     */
    public void receiveData(String module, String content) {
        handler.post(() -> {
            SDKLog.e(TAG, module + " " + content);
            if(dataReceiverMap == null){
                addDataReceiver();
            }
            String payloadModule = getPayloadModule(content);
            String payloadEvent = getPayloadEvent(content);
            boolean roleChooseWarmupEvent = isRoleChooseWarmupEvent(payloadEvent);
            if ("network".equals(module) || "network".equals(payloadModule)) {
                NetworkDiagnosisTrace.trace("native_receive", "argModule=" + module + ", payloadModule=" + payloadModule + ", data=" + safePreview(content));
            }
            if ("role_choose".equals(module) || "role_choose".equals(payloadModule)) {
                RoleChooseTrace.trace("native_receive", "argModule=" + module + ", payloadModule=" + payloadModule + ", payloadEvent=" + payloadEvent + ", data=" + safePreview(content));
            }

            boolean dispatched = dispatchToReceiver(module, content);
            boolean matchedByPayloadFallback = false;
            // Retried only when the first dispatch failed and the payload names a different
            // module; for example module "ui" with payload {"moudle":"role_choose"} is delivered
            // to role_choose here.
            if (!dispatched && payloadModule != null && !payloadModule.equals(module)) {
                SDKLog.i(TAG, "fallback dispatch by payload module=" + payloadModule + ", original module=" + module);
                dispatched = dispatchToReceiver(payloadModule, content);
                // Records that role_choose already got this message through the fallback, so the
                // warmup step below does not deliver it twice.
                matchedByPayloadFallback = dispatched && "role_choose".equalsIgnoreCase(payloadModule);
            }
            // Warmup events go to role_choose whenever the argument module is not role_choose,
            // even if another receiver already handled them; module "home" with event
            // "AddEvent_Complete" reaches both home and role_choose.
            if (roleChooseWarmupEvent && !"role_choose".equalsIgnoreCase(module) && !matchedByPayloadFallback) {
                if (dispatchToReceiver("role_choose", content)) {
                    SDKLog.i(TAG, "force dispatch warmup event to role_choose, original module=" + module + ", payloadEvent=" + payloadEvent);
                    RoleChooseTrace.trace("native_force_dispatch", "event=" + payloadEvent + ", argModule=" + module + ", payloadModule=" + payloadModule);
                }
            }
            if ("network".equals(module) || "network".equals(payloadModule)) {
                // The result covers only the argument-module and payload-fallback dispatches, not
                // the forced warmup dispatch.
                String result = dispatched ? "native_dispatch_ok" : "native_dispatch_fail";
                NetworkDiagnosisTrace.trace(result, "argModule=" + module + ", payloadModule=" + payloadModule + ", hasNetworkReceiver=" + (dataReceiverMap != null && dataReceiverMap.containsKey("network")));
            }
            if ("role_choose".equals(module) || "role_choose".equals(payloadModule)) {
                String result = dispatched ? "native_dispatch_ok" : "native_dispatch_fail";
                RoleChooseTrace.trace(result, "argModule=" + module + ", payloadModule=" + payloadModule + ", hasRoleChooseReceiver=" + (dataReceiverMap != null && dataReceiverMap.containsKey("role_choose")));
            }
            if (("gift_video".equals(module) || "gift_video".equals(payloadModule)) && !dispatched) {
                SDKLog.e("GiftVideoNative", "no DataReceiver matched for module=gift_video, original module=" + module + ", payloadModule=" + payloadModule);
            }
        });

    }

    /**
     * Exact key lookup first, then a case-insensitive scan of keys. Returns false for a null map,
     * a null or empty module, or no match, and true once receiver(content) has been called.
     */
    private boolean dispatchToReceiver(String module, String content) {
        if (dataReceiverMap == null || module == null || module.isEmpty()) {
            return false;
        }
        DataReceiver dataReceiver = dataReceiverMap.get(module);
        if (dataReceiver == null) {
            // fall back to a case-insensitive match on the module name
            for(Map.Entry<String, DataReceiver> entry : dataReceiverMap.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(module)) {
                    dataReceiver = entry.getValue();
                    break;
                }
            }
        }
        if (dataReceiver == null) {
            return false;
        }
        // Exact comparison, so a gift_video receiver found only through the case-insensitive scan
        // is dispatched without this log line.
        if ("gift_video".equals(module)) {
            SDKLog.i("GiftVideoNative", "dispatch to DataReceiver=" + dataReceiver.getClass().getSimpleName());
        }
        dataReceiver.receiver(content);
        return true;
    }

    /**
     * Reads "moudle" first, then "module"; an empty value counts as absent, and any exception
     * while parsing returns null.
     */
    private String getPayloadModule(String content) {
        try {
            JSONHelper jsonObject = new JSONHelper(content);
            String payloadModule = jsonObject.getString("moudle");
            if (payloadModule == null || payloadModule.isEmpty()) {
                payloadModule = jsonObject.getString("module");
            }
            return payloadModule == null || payloadModule.isEmpty() ? null : payloadModule;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Checks data.event, event, data.action, action, data.cmd, cmd, data.type, type in that order
     * and returns the first non-empty value. If reading the data object throws, the whole lookup
     * returns null without trying the top-level keys; if all are empty, the last value read is
     * returned, which may be an empty string.
     */
    private String getPayloadEvent(String content) {
        try {
            JSONHelper jsonObject = new JSONHelper(content);
            JSONHelper data = jsonObject.getJSONObject("data");
            String event = data.getString("event");
            if (event == null || event.isEmpty()) {
                event = jsonObject.getString("event");
            }
            if (event == null || event.isEmpty()) {
                event = data.getString("action");
            }
            if (event == null || event.isEmpty()) {
                event = jsonObject.getString("action");
            }
            if (event == null || event.isEmpty()) {
                event = data.getString("cmd");
            }
            if (event == null || event.isEmpty()) {
                event = jsonObject.getString("cmd");
            }
            if (event == null || event.isEmpty()) {
                event = data.getString("type");
            }
            if (event == null || event.isEmpty()) {
                event = jsonObject.getString("type");
            }
            return event;
        } catch (Exception ignore) {
            return null;
        }
    }

    private boolean isRoleChooseWarmupEvent(String event) {
        if (event == null) {
            return false;
        }
        // Locale.ROOT keeps case mapping independent of the device locale, and trimming lets "
        // AddEvent_Complete " match.
        String normalized = event.trim().toLowerCase(Locale.ROOT);
        return "addevent_complete".equals(normalized) || "role_choose_customize_preload_ready".equals(normalized);
    }

    /**
     * Case-sensitive exact key match with no lazy initialization, so the map must already exist
     * through addDataReceiver or a dispatch.
     */
    public DataReceiver getDataReceiver(String moduleName){
        Set<Map.Entry<String, DataReceiver>> entries = dataReceiverMap.entrySet();
        for (Map.Entry<String, DataReceiver> entry : entries){
            if (entry.getKey().equals(moduleName)){
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Receives outgoing data when no Unity game object is set.
     */
    public interface UIDataListener{
        void onReceiver(String content);
    }

    /**
     * With gameObject set, the send is handed to BambooTask as a task calling nativeCallback;
     * otherwise it goes synchronously to uiDataListener, and with neither target the data is
     * dropped.
     */
    public void sendDataToUnity(String data){
        SDKLog.i(TAG, "sendDataToUnity: " + gameObject + "   " + data);
        String payloadModule = getPayloadModule(data);
        String payloadEvent = getPayloadEvent(data);
        // Tracing is on when the payload module equals role_choose, either exactly or after
        // trimming.
        boolean traceRoleChoose = "role_choose".equals(payloadModule) || "role_choose".equals(payloadModule == null ? null : payloadModule.trim());
        if (traceRoleChoose) {
            RoleChooseTrace.trace("native_send_unity", "event=" + payloadEvent + ", gameObjectEmpty=" + (gameObject == null || gameObject.isEmpty()) + ", hasUiDataListener=" + (uiDataListener != null) + ", payload=" + safePreview(data));
        }
        if (gameObject != null) {
            // The lambda reads the gameObject field when the task runs, so a setGameObject call
            // made before then changes the target.
            BambooTask.addATask(() -> {
                UnityPlayer.UnitySendMessage(gameObject, "nativeCallback", data);
                if (traceRoleChoose) {
                    RoleChooseTrace.trace("native_send_unity_dispatch", "event=" + payloadEvent + ", path=UnitySendMessage");
                }
            });
        } else if (uiDataListener != null) {
            uiDataListener.onReceiver(data);
            if (traceRoleChoose) {
                RoleChooseTrace.trace("native_send_unity_dispatch", "event=" + payloadEvent + ", path=uiDataListener");
            }
        } else if (traceRoleChoose) {
            RoleChooseTrace.trace("native_send_unity_dispatch", "event=" + payloadEvent + ", path=drop_no_target");
        }
    }

    /**
     * Requires an accessible no-argument constructor; any Exception, such as
     * ClassNotFoundException or ClassCastException, is printed and null is returned.
     */
    private DataReceiver toDataReceiver(String className){
        try {
            Class<?> clazz = Class.forName(className);
            return (DataReceiver) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Caps trace text at 1200 characters: a 1500-character message becomes its first 1200
     * characters plus "...(truncated)", and null becomes "".
     */
    private String safePreview(String content) {
        if (content == null) {
            return "";
        }
        if (content.length() <= 1200) {
            return content;
        }
        return content.substring(0, 1200) + "...(truncated)";
    }
}
