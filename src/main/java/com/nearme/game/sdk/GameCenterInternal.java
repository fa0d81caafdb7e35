/*
 * Sends numbered API requests from the game's main process to a game-service plugin that runs as a
 * bound service, and opens plugin screens through ProxyActivity. The constructor hooks activity
 * lifecycle events, installs the plugin and binds the service. onServiceConnected then sends the
 * 7001 init request, and a successful reply sets initialized and replays any parked resume or
 * pause request. sendRequest and doStartPluginActivity run on the shared executor, blocking on
 * bindLock until a service is bound and on initLock until init succeeds or times out, and they
 * report code 1010 when either fails. Replies come back on replyMessenger and are matched by seq
 * to the callbacks map, where 1001 means success and 2001 tears everything down and exits.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.game.sdk.common.instrument.HookUtil;
import com.nearme.game.sdk.common.instrument.ProxyInstrumentation;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.util.AppUtil;
import com.nearme.game.sdk.common.util.GCExecutor;
import com.nearme.game.sdk.common.util.IOUtil;
import com.nearme.game.sdk.common.util.LongSparseArray;
import com.nearme.game.sdk.common.util.MainThreadHandler;
import com.nearme.game.sdk.component.proxy.ExitActivity;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.plugin.framework.LogUtils;
import com.nearme.plugin.framework.PluginLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对外提供的进程内api类
 */
public abstract class GameCenterInternal {

	/** 用于后台任务执行 */
	private static GCExecutor executor = new GCExecutor();
	/** 请求结果回调对象 */
	private static LongSparseArray<ApiCallback> callbacks = new LongSparseArray<ApiCallback>();
	/** 忽略初始化请求列表 */
	private static List<Integer> initIgnoreList = new ArrayList<Integer>();
	static {
		/** 初始化接口不需要检查是否初始化接口 */
		initIgnoreList.add(7001);
		// Codes in this list skip the wait for initialization; 7001 is the init request itself, so
		// making it wait for its own reply would only end at the timeout.
		initIgnoreList.add(7015);
	}
	/** 单机游戏支持的API */
	private static List<Integer> singleGameCodes = new ArrayList<Integer>();

	static {
		// When the settings mark a single game, sendRequest throws for any code not in this list,
		// on the caller's thread, before anything reaches the executor.
		singleGameCodes.add(7001);
		singleGameCodes.add(7003);
		singleGameCodes.add(7008);
		singleGameCodes.add(7011);
		singleGameCodes.add(7012);
		singleGameCodes.add(7022);
		singleGameCodes.add(7013);
		singleGameCodes.add(7009);
		singleGameCodes.add(7010);
		singleGameCodes.add(7015);
		singleGameCodes.add(7016);
		singleGameCodes.add(7017);
		singleGameCodes.add(7018);
		singleGameCodes.add(7021);
		singleGameCodes.add(7023);
		singleGameCodes.add(7024);
		singleGameCodes.add(7025);
		singleGameCodes.add(7026);
	}

	/**
	 * Null until onServiceConnected, and set back to null on disconnect, binder death or a failed
	 * send; workers test it before and after waiting on bindLock.
	 */
	private Messenger serviceMessenger;
	/**
	 * Replaced by the settings' debug flag in initSdk and passed to the plugin service as
	 * LOG_ENABLE.
	 */
	private boolean debugEnabled = true;
	/**
	 * True means the next bindRetryTask run may rebind once; false means that retry is used up, so
	 * the next run gives up and wakes the waiters.
	 */
	private AtomicBoolean bindRetryFlag = new AtomicBoolean(true);

	/** 服务端是否初始化 */
	private boolean initialized = false;

	/** 初始化完成前未处理的请求 */
	private int pendingRequestCode = Integer.MIN_VALUE;

	/** 服务绑定监听 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Clears initialized because a newly bound service has not seen the init request, then
		// wakes bind waiters, re-arms the retry, sends init and watches for binder death.
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			LogUtils.log("GCInternal", "onServiceConnected service = " + service);
			serviceMessenger = new Messenger(service);
			// 服务绑定后重置初始化标识
			initialized = false;
			// Waiters re-check serviceMessenger after waking, and it is already set above, so they
			// go on to send.
			synchronized (bindLock) {
				LogUtils.log("GCInternal", "onServiceConnected release lock.");
				bindLock.notifyAll();
			}
			bindRetryFlag.set(true);
			// The messenger is set first, so the init worker does not wait on bindLock, and 7001
			// is in initIgnoreList, so it does not wait on initLock either.
			requestInit();
			try {
				service.linkToDeath(new ServiceDeathRecipient(), 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Only the messenger is cleared; the next sendRequest then waits on bindLock and schedules
		// a retry.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			LogUtils.log("GCInternal", "onServiceDisconnected.");
			serviceMessenger = null;
		}
	};

	/** 重试绑定服务任务 */
	private Runnable bindRetryTask = new Runnable() {

		// Posted 1 s after a worker starts waiting. First run with the flag true: the flag goes
		// false, the service is rebound and the task runs again 1 s later. If a connection arrives
		// in between, the flag is true again and the messenger is set, so the run does nothing. If
		// still unbound, it wakes the waiters, which fail with 1010, and resets the flag.
		@Override
		public void run() {
			synchronized (bindLock) {
				if (serviceMessenger == null) {
					if (bindRetryFlag.compareAndSet(true, false)) {
						LogUtils.log("GCInternal", "retry bind service.");
						bindApiService(mContext);
						mHandler.postDelayed(this, 1000);
					} else {
						LogUtils.log("GCInternal", "waitService time out after retry release lock.");
						bindLock.notifyAll();
						bindRetryFlag.set(true);
					}
				}
			}
		}
	};

	/** 初始化超时任务 */
	private Runnable initTimeoutTask = new Runnable() {

		// Posted 5 s after a worker starts waiting for init; if init has not succeeded by then, it
		// wakes every waiter, and each sees initialized false and fails with 1010.
		@Override
		public void run() {
			synchronized (initLock) {
				if (!initialized) {
					LogUtils.log("GCInternal", "do init timeout release lock.");
					initLock.notifyAll();
				}
			}
		}
	};

	/**
	 * The application context from the constructor, used for rebinding, toasts, unbinding and the
	 * exit screen.
	 */
	protected Context mContext;
	/** 用于在UI线程执行对应任务 */
	protected final Handler mHandler;
	/** 设置参数 */
	protected GameCenterSettings mGameCenterSettings;
	/** 所有客户端请求必须设置此Messenger */
	private Messenger replyMessenger = new Messenger(new MainThreadHandler() {

		// Runs on the main thread for every reply from the service, and for results from plugin
		// activities that got this messenger as key_messager. handleResult runs before the
		// callback, so exit code 2001 takes effect first. The callback is removed after it fires,
		// so a second reply with the same seq finds nothing.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Bundle) {
				Bundle bundle = (Bundle) msg.obj;
				Serializable result = bundle.getSerializable("result");
				if (result == null) {
					return;
				}
				if (result instanceof ApiResult) {
					ApiResult apiResult = (ApiResult) result;

					handleResult(apiResult);
					ApiCallback callback = null;
					if (null != callbacks) {
						callback = (ApiCallback) callbacks.get(apiResult.seq);
					}

					LogUtils.log("GCInternal", "finish handle request, callback is null? " + (callback == null));
					if (callback != null) {
						// 1001 is the only code treated as success; every other code goes to
						// onFailure with the service's message.
						if (1001 == apiResult.resultCode) {
							callback.onSuccess(apiResult.resultMsg);
						} else {
							callback.onFailure(apiResult.resultMsg, apiResult.resultCode);
						}
						callbacks.remove(apiResult.seq);
					}
					LogUtils.log("GCInternal", "finish handle request " + apiResult.requestCode);
				}
			}
		}
	});

	/** 通过APIService绑定锁 */
	private final byte[] bindLock = new byte[0];

	/** 初始化锁 */
	private final byte[] initLock = new byte[0];

	/**
	 * The lifecycle hook is installed first, and mContext and mHandler are assigned before
	 * initSdk, because binding and the retry and timeout tasks all use them.
	 */
	protected GameCenterInternal(Context context, GameCenterSettings gameCenterSettings) {
		LogUtils.log("GCInternal", "Hook init.");
		HookUtil.init(context, new InstrumentationCallback() {

			@Override
			public void onActivityStop(Activity act) {

			}

			@Override
			public void onActivityStart(Activity act) {

			}

			@Override
			public void onActivityResume(Activity act) {
				// Lifecycle events of ProxyActivity are skipped; only other activities report
				// resume (7016) and pause (7017).
				if (act instanceof ProxyActivity) {
					return;
				}
				GameCenterInternal.this.onResume(act);
				LogUtils.log("GCInternal", "onActivityResume::" + act);
			}

			@Override
			public void onActivityPause(Activity act) {
				if (act instanceof ProxyActivity) {
					return;
				}
				GameCenterInternal.this.onPause();
				LogUtils.log("GCInternal", "onActivityPause::" + act);
			}

			@Override
			public void onActivityDestroy(Activity act) {

			}

			@Override
			public void onActivityCreate(Activity act) {

			}
		});

		// Keeping the application context means this long-lived instance does not hold on to the
		// caller's activity.
		mContext = context.getApplicationContext();
		mGameCenterSettings = gameCenterSettings;
		// Message what 1 carries {callback, ApiResult} from postCallbackResult, so local failures
		// reach the callback on the main thread with the same 1001 split as service replies.
		mHandler = new MainThreadHandler() {

			@Override
			public void handleMessage(Message msg) {
				if (1 == msg.what) {
					if (msg.obj != null) {
						if (msg.obj instanceof Object[]) {
							Object[] args = (Object[]) msg.obj;
							ApiCallback callback = (ApiCallback) args[0];
							ApiResult result = (ApiResult) args[1];
							if (callback != null && result != null) {
								if (1001 != result.resultCode) {
									callback.onFailure(result.resultMsg, result.resultCode);
								} else {
									callback.onSuccess(result.resultMsg);
								}
							}
						}
					}
				}
			}
		};
		initSdk(context, gameCenterSettings);
	}

	/**
	 * 初始化sdk
	 */
	private void initSdk(Context context, GameCenterSettings gameCenterSettings) {
		// Must run before installPlugin so logging is set up for the rest of init.
		debugEnabled = gameCenterSettings.isDebugModel;
		LogUtils.logInit(debugEnabled, "GameCenterSDK");
		// 安装插件 so
		int installStatus = PluginLoader.installPlugin(context, "oppo_game_service.so", "oppo_game_service_209003.so", true);

		// An install error aborts construction with a RuntimeException.
		if (PluginLoader.STATUS_ERROR == installStatus) {
			throw new RuntimeException("install game service failed!");
		}
		ApplicationInfo info = context.getApplicationInfo();
		// Only the process whose name equals the package name, the main process, may initialize;
		// any other process throws.
		if (!info.packageName.equals(AppUtil.getCurrentProcessName(context))) {
			throw new RuntimeException("请参照接入文档只能在游戏主进程中调用init操作!");
		}
		// When the loader reports STATUS_INSTALLED, the running SDK plugin process is ended before
		// the bind below.
		if (PluginLoader.STATUS_INSTALLED == installStatus) {
			// 重新安装，杀掉sdk进程
			AppUtil.exitSdkPluginProcess(context);
			LogUtils.log("GCInternal", "PluginLoader.INSTALL_STATUS_REINSTALL");
		}
		bindApiService(context);
	}

	/**
	 * Binds the local ProxyApiService, naming the plugin file and the service class to launch
	 * inside it; BIND_AUTO_CREATE starts the service if needed, and the outcome arrives at
	 * serviceConnection.
	 */
	private void bindApiService(Context context) {
		LogUtils.log("GCInternal", "bindApiService");
		Intent intent = new Intent(context, ProxyApiService.class);
		intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
		intent.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.service.ApiPluginService");
		intent.putExtra("PARAM_COMM_ACT_NAME", ProxyActivity.class.getName());
		intent.putExtra("LOG_ENABLE", debugEnabled);
		intent.putExtra("LOG_TAG", "GameCenterSDK");
		// 绑定服务
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * unbindService throws IllegalArgumentException for a connection that is not registered; it is
	 * swallowed and printed only in debug mode.
	 */
	private void unbindApiService(){
		if(mContext != null && serviceConnection != null){
			try{
				mContext.unbindService(serviceConnection);
			} catch(IllegalArgumentException exp){
				if(LogUtils.sDebug){
                    exp.printStackTrace();
                }
			}
		}
	}

	/**
	 * Success wakes the waiters with initialized set. Failure also wakes them, so they fail with
	 * 1010 at once instead of after the 5 s timeout, and shows a toast.
	 */
	private void requestInit() {
		doApiRequest(7001, mGameCenterSettings, new ApiCallback() {

			@Override
			public void onSuccess(String obj) {
				synchronized (initLock) {
					initialized = true;
					initLock.notifyAll();
				}
				LogUtils.log("GCInternal", "init success.");
				// Integer.MIN_VALUE marks the slot as empty.
				if (Integer.MIN_VALUE == pendingRequestCode) {
					return;
				}
				// Replayed after initialized is set, so doApiRequest sends it instead of parking
				// it again.
				doApiRequest(pendingRequestCode);
				pendingRequestCode = Integer.MIN_VALUE;
			}

			@Override
			public void onFailure(String msg, int resultCode) {
				synchronized (initLock) {
					initLock.notifyAll();
				}
				Toast.makeText(mContext, "init failed : " + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***************************
	 * Abstract Methods *
	 ***************************/

	/**
	 * 获取对应API调用的目标Activty
	 * @param requestCode
	 * @return
	 */
	protected abstract String getTargetComponent(int requestCode);

	/*************************
	 * Private Methods *
	 ************************/

	void doApiRequest(int requestCode) {
		// The overloads fill in null; null params leave request.params unset, and a null callback
		// means no seq is registered.
		doApiRequest(requestCode, null, null);
	}

	void doApiRequest(int requestCode, ApiCallback callback) {
		doApiRequest(requestCode, null, callback);
	}

	/**
	 * 执行API核心调用
	 */
	void doApiRequest(int requestCode, Object params) {
		doApiRequest(requestCode, params, null);
	}

	/**
	 * 执行API核心调用
	 */
	void doApiRequest(int requestCode, Object params, ApiCallback callback) {
		// Resume or pause before init is parked in a single slot rather than sent. Example: pause
		// (7017) then resume (7016) before init succeeds leaves only 7016, which is replayed after
		// init.
		if (!initialized && (7016 == requestCode || 7017 == requestCode)) {
			LogUtils.log("GCInternal", "receive resume or pause before init accomplish, request is " + requestCode);
			pendingRequestCode = requestCode;
			return;
		}
		ApiRequest request = new ApiRequest();
		request.requestCode = requestCode;
		if (params != null) {
			// Parameters cross the process boundary as serialized bytes.
			request.params = IOUtil.ObjectToByte(params);
		}
		sendRequest(request, callback);
	}

	/**
	 * 执行启动ProxyActvitiy
	 */
	void doStartPluginActivity(final Context context, final int requestCode, final ApiCallback apiCallback) {
		// Runs on the executor because the init wait below can block for up to 5 s; unlike
		// sendRequest, it does not wait for the service binding.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String targetComponent = getTargetComponent(requestCode);
				// 考虑退出接口没有初始化的情况，如果还没初始化，应该多等待一下。
				LogUtils.log("GCInternal", "::doStartPluginActivity");
				if (!initialized && !initIgnoreList.contains(requestCode)) {
					LogUtils.log("GCInternal", "::doStartPluginActivity:!intialized&&!initCheckIgnoreList.contains(requestCode)");
					try {
						synchronized (initLock) {
							if (!initialized) {
								LogUtils.log("GCInternal", "::doStartPluginActivity:intialized = " + initialized);
								// Same timeout as in sendRequest: if init has not finished after 5
								// s, the waiter wakes and fails with 1010.
								mHandler.postDelayed(initTimeoutTask, 5000);
								initLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!initialized) {
						String errorMsg = "start " + targetComponent + " failed, for init not accomplished.";
						if (apiCallback != null) {
							postCallbackResult(apiCallback, errorMsg, 1010);
						}
						LogUtils.log("GCInternal", errorMsg);
						return;
					}
				}
				Intent intent = new Intent(context, ProxyActivity.class);
				intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
				intent.putExtra("LAUNCH_COMPONENT", getActivityComponent(targetComponent));
				if (apiCallback != null) {
					// Same seq formula as sendRequest: current millis plus the callback's hash
					// code. The plugin screen gets the seq, code and replyMessenger so its result
					// reaches handleMessage and this stored callback.
					long callbackSeq = System.currentTimeMillis() + apiCallback.hashCode();
					intent.putExtra("key_seq", callbackSeq);
					intent.putExtra("key_request_code", requestCode);
					intent.putExtra("key_messager", replyMessenger);
					if (null != callbacks) {
						callbacks.put(callbackSeq, apiCallback);
					}
				}
				if (!(context instanceof Activity)) {
					// A context that is not an activity needs NEW_TASK to start an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				LogUtils.log("GCInternal", "::doStartPluginActivity context = " + context);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 获取插件中Activity组合类名
	 * @param targetComponent
	 * @return
	 */
	private String getActivityComponent(String targetComponent) {
		// A target name returned by getTargetComponent is prefixed with the plugin's activity
		// package.
		return "com.nearme.game.service.ui.activity." + targetComponent;
	}

	/**
	 * The single-game check throws on the caller's thread; everything after it is queued on the
	 * executor.
	 */
	private void sendRequest(final ApiRequest request, final ApiCallback apiCallback) {
		LogUtils.log("GCInternal", "receive request " + request.requestCode);
		if (mGameCenterSettings.isSingleGame && !singleGameCodes.contains(request.requestCode)) {
			throw new RuntimeException("单机游戏请勿调用登录、支付、退出引导之外的其他接口, requestCode = " + request.requestCode);
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				LogUtils.log("GCInternal", "begin send request " + request.requestCode);
				// 等待服务绑定
				if (serviceMessenger == null) {
					try {
						synchronized (bindLock) {
							if (serviceMessenger == null) {
								// The retry is scheduled before waiting; the wait ends either at
								// onServiceConnected or when the retry task gives up.
								mHandler.postDelayed(bindRetryTask, 1000);
								bindLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Still null after waking means the retry gave up.
				if (serviceMessenger == null) {
					LogUtils.log("GCInternal", "failed send request " + request.requestCode + " for service is null.");
					if (apiCallback != null) {
						postCallbackResult(apiCallback, "failed for service is null.", 1010);
					}
					return;
				}

				// Same init wait as in doStartPluginActivity, except that codes in initIgnoreList
				// go straight through.
				if (!initialized && !initIgnoreList.contains(request.requestCode)) {
					try {
						synchronized (initLock) {
							if (!initialized) {
								mHandler.postDelayed(initTimeoutTask, 5000);
								initLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!initialized) {
						LogUtils.log("GCInternal", "failed send request " + request.requestCode + " for init not accomplished.");
						if (apiCallback != null) {
							postCallbackResult(apiCallback, "failed for init not accomplished.", 1010);
						}
						return;
					}
				}
				// The callback is registered before sending, so even a fast reply finds it.
				if (apiCallback != null) {
					request.seq = System.currentTimeMillis() + apiCallback.hashCode();
					callbacks.put(request.seq, apiCallback);
				}
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putSerializable("requst", request);
				msg.obj = bundle;
				// Replies go to replyMessenger, which matches them by seq.
				msg.replyTo = replyMessenger;
				try {
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					LogUtils.log("GCInternal", "send PRC request error:" + e.getMessage());
					if (apiCallback != null) {
						postCallbackResult(apiCallback, "failed for RemoteException.", 1010);
						callbacks.remove(request.seq);
					}
					try{
						unbindApiService();
					} catch(Exception exp){
						serviceMessenger = null;
					}
					serviceMessenger = null;
					return;
				} catch (NullPointerException e) {
					LogUtils.log("GCInternal", "failed send request " + request.requestCode + " for service is null.");
					if (apiCallback != null) {
						postCallbackResult(apiCallback, "failed for service is null.", 1010);
					}
					return;
				}
				LogUtils.log("GCInternal", "finish send request " + request.requestCode);
			}
		});
	}

	/**
	 * Local failures skip replyMessenger and the callbacks map and reach the callback through
	 * mHandler message 1 on the main thread.
	 */
	private void postCallbackResult(ApiCallback callback, String msg, int resultCode) {
		Object[] args = new Object[2];
		args[0] = callback;
		ApiResult result = new ApiResult();
		result.resultCode = resultCode;
		result.resultMsg = msg;
		args[1] = result;
		Message msgPost = mHandler.obtainMessage(1);
		msgPost.obj = args;
		mHandler.sendMessage(msgPost);
	}

	private void handleResult(ApiResult result) {
		// Code 2001 from the service tears down the SDK, finishes the game's activities, shows
		// ExitActivity and only then tells the app's exit callback.
		if (result.resultCode == 2001) {
			destroy();
			ProxyInstrumentation.finishGameActivities();
			startExitActivity();
			LogUtils.log("GCInternal", "solveServerInvoke :: RESULT_CODE_EXIT_GAME");
			if (mAppExitCallback != null) {
				mAppExitCallback.exitGame();
			}
		}
	}

	/**
	 * Cancels the pending retry and timeout tasks, drops the registered callbacks without calling
	 * them, unbinds if bound and ends the plugin process.
	 */
	synchronized void destroy() {
		mHandler.removeCallbacks(bindRetryTask);
		mHandler.removeCallbacks(initTimeoutTask);
		callbacks.clear();
		if (mContext != null) {
			if (serviceMessenger != null) {
				unbindApiService();
			}
			AppUtil.exitSdkPluginProcess(mContext);
		}
	}

	/**
	 * NEW_TASK is needed because mContext is the application context; any failure to start the
	 * screen is printed and ignored.
	 */
	private void startExitActivity() {
		try {
			Intent intent = new Intent();
			intent.putExtra("PARAM_START_PLUGIN_INTERNAL_ACTIVITIE", true);
			intent.setClass(mContext, ExitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (mContext != null) {
				mContext.startActivity(intent);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only the first non-proxy activity resumed is kept, as a weak reference that does not keep
	 * the activity alive.
	 */
	void onResume(Activity act) {
		if (gameHomeAct == null) {
			gameHomeAct = new WeakReference<Activity>(act);
		}
		doApiRequest(7016);
	}

	void onPause() {
		doApiRequest(7017);
	}

	/**
	 * A new recipient is linked on each connection, so lastDeathTime starts at 0 and the first
	 * death passes the time check. Every death updates the time. Example: deaths at 0, 500 and
	 * 1600 ms rebind at 0 and at 1600, since 1600 − 500 ≥ 1000. No rebind happens while the game
	 * is not in the foreground.
	 */
	final class ServiceDeathRecipient implements IBinder.DeathRecipient {
		private long lastDeathTime;

		@Override
		public void binderDied() {
			long nowTime = System.currentTimeMillis();
			if (((nowTime - lastDeathTime) >= 1000) && AppUtil.isGameForground(mContext)) {
				LogUtils.log("GCInternal", "::ChildProcessStatusListener:binderDied");
				bindApiService(mContext);
				serviceMessenger = null;
				lastDeathTime = nowTime;
			} else {
				lastDeathTime = nowTime;
			}
		}
	}

	/**
	 * Filled by onResume with the first resumed game activity.
	 */
	protected WeakReference<Activity> gameHomeAct;
	/**
	 * Called last when the service sends 2001; skipped while null.
	 */
	protected GameExitCallback mAppExitCallback;
}
