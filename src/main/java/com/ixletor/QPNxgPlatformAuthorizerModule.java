/*
 * Bridges a platform authorizer to React Native JavaScript, which supplies user authorization
 * tokens. initWithConfig builds the authorizer with this module as its listener, and it must
 * succeed before ensureAuthorization can do anything but reject. When the authorizer asks for a
 * token, fetchUserAuthorizationToken stores its callback under an integer ID and emits an event
 * carrying that ID. JavaScript answers through completeUserAuthTokenFetch, which looks up the ID
 * and delivers the token or error. The pending-callback map is shared between these paths and is
 * only touched while holding the module's lock.
 */
package com.ixletor;

import converters.BookmarkConverters;

import android.util.ArrayMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.ixletor.vstb7.platform.UserAuthorizationData;
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData;

import authorizer.Config;
import authorizer.PlatformAuthorizer;
import authorizer.UserAuthorizationListener;
import callbacks.Callback;
import errors.Error;
import logging.Logger;

import java.util.ArrayList;
import java.util.Map;

@Instrumented
public class QPNxgPlatformAuthorizerModule extends ReactContextBaseJavaModule implements UserAuthorizationListener {

  private static final String MODULE_NAME = "QPNxgPlatformAuthorizer";

  private static final String PLATFORM_AUTH_EVENT_NAME_FETCH_USER_AUTH_TOKEN = "fetchUserAuthorizationToken";

  private final ReactApplicationContext reactContext;
  /**
   * Callbacks waiting for a JavaScript reply, keyed by the ID sent in the event; guarded by
   * synchronized(this).
   */
  private final ArrayMap<Integer, Callback> pendingUserAuthCallbacks;


  public QPNxgPlatformAuthorizerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    pendingUserAuthCallbacks = new ArrayMap<>();
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * Drops entries whose stored callback is null, so they do not keep their IDs pending.
   */
  private void cleanupDisposedCallbacks() {
    LogInstrumentation.i(MODULE_NAME, "cleanupDisposedCallbacks");

    synchronized (this) {
      // Keys are collected first and removed afterwards, because removing while iterating the
      // entry set would break the iteration.
      ArrayList<Integer> dead = new ArrayList<>();
      for (Map.Entry<Integer, Callback> entry : this.pendingUserAuthCallbacks.entrySet()) {
        if (entry.getValue() == null) {
          dead.add(entry.getKey());
        }
      }

      for (Integer callbackID : dead) {
        this.pendingUserAuthCallbacks.remove(callbackID);
      }
    }
  }

  /**
   * Called from JavaScript with the ID from the fetch event; the promise always resolves, even
   * when the ID is unknown.
   */
  @ReactMethod
  private void completeUserAuthTokenFetch(int callbackID, String userAuth, ReadableMap error, Promise promise) {
    LogInstrumentation.v(MODULE_NAME, String.format("completeUserAuthTokenFetch callbackID?: %d userAuth?: %s, error: %s", callbackID, userAuth != null, BookmarkConverters.toError(error) != null));
    Callback callback;
    synchronized (this) {
      // Removing under the lock means a duplicate reply for the same ID finds nothing and only
      // logs a warning; the callback itself runs outside the lock.
      callback = this.pendingUserAuthCallbacks.remove(callbackID);
    }

    if(callback == null){
      LogInstrumentation.w(MODULE_NAME, "no callback found for ID: " + callbackID);
    } else {
      callback.onResult(new UserAuthorizationData(userAuth), BookmarkConverters.toError(error));
      LogInstrumentation.i(MODULE_NAME, "cleared pending callback");

    }

    promise.resolve(null);
    this.cleanupDisposedCallbacks();
  }


  /**
   * Wraps the authorizer's callback-based ensureAuthorization in a promise, rejecting at once if
   * no authorizer instance exists.
   */
  @ReactMethod
  private void ensureAuthorization(Promise promise){
    LogInstrumentation.v(MODULE_NAME, "ensurAuthorization");

    PlatformAuthorizer platformAuthorizer = PlatformAuthorizer.Companion.getInstance();
    if(platformAuthorizer == null){
      promise.reject(new IllegalStateException("PlatformAuthorizer not configured yet"));
      return;
    }

    LogInstrumentation.v(MODULE_NAME, "ensurAuthorization: invoked");
    platformAuthorizer.ensureAuthorization(new Callback() {
      @Override
      public void onResult(Object result, Object failure) {
        onFetchResult((AuthorizationData) result, (Error) failure);
      }

      public void onFetchResult(AuthorizationData authorizationData, Error error) {
        if (authorizationData != null) {
          promise.resolve(BookmarkConverters.fromAuthorizationData(authorizationData));
          LogInstrumentation.i(MODULE_NAME, "fetch success");
        } else {
          // Failure is any null authorization result, reported with code "-1" and the converted
          // error text.
          promise.reject("-1", BookmarkConverters.describeError(error));
          LogInstrumentation.i(MODULE_NAME, "fetch failed with error: " + error);
        }
      }
    });
  }

  private void sendEvent(ReactContext reactContext,
                         String eventName,
                         WritableMap params) {
    LogInstrumentation.v(MODULE_NAME, "sendEvent: " + eventName);
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Clears the authorizer's configuration if one exists, and resolves either way.
   */
  @ReactMethod
  public void dispose(Promise promise) {
    PlatformAuthorizer platformAuthorizer = PlatformAuthorizer.Companion.getInstance();
    if (platformAuthorizer != null) {
      LogInstrumentation.v(MODULE_NAME, "clearConfig");
      platformAuthorizer.clearConfig();
    }
    promise.resolve(null);
  }

  @ReactMethod
  public void isConfigured(Promise promise) {
    boolean configured = PlatformAuthorizer.Companion.getInstance() != null;
    LogInstrumentation.i(MODULE_NAME, "configured? " + configured);
    promise.resolve(configured);
  }

  /**
   * Listener hook called by the authorizer; the event is emitted inside the lock so the ID is
   * registered before JavaScript can reply to it.
   */
  @Override
  public void fetchUserAuthorizationToken(Callback callback) {
    LogInstrumentation.v(MODULE_NAME, "===fetchUserAuthorizationToken===");

    synchronized (this) {
      // new ID is one past the last pending key, or 0 when nothing is pending
      int callbackID = 0;
      if (pendingUserAuthCallbacks.size() != 0) {
        // ArrayMap orders keys by hash, which for an Integer is its value, so the last key is the
        // highest: with IDs 0 and 1 pending the new ID is 2, and once all complete the next one is
        // 0 again.
        callbackID = pendingUserAuthCallbacks.keyAt(pendingUserAuthCallbacks.size() - 1) + 1;
      }
      pendingUserAuthCallbacks.put(callbackID, callback);

      // More than one entry means several token fetches are outstanding at once, which is logged
      // but allowed.
      if(pendingUserAuthCallbacks.size() > 1){
        LogInstrumentation.w(MODULE_NAME, "Current Parallel UserAuth Token fetch: " + pendingUserAuthCallbacks.size());
      }
      WritableMap params = BookmarkConverters.callbackIdParams(callbackID);
      sendEvent(reactContext, PLATFORM_AUTH_EVENT_NAME_FETCH_USER_AUTH_TOKEN, params);

    }
  }


  /**
   * Applies the log configuration first, so the setup steps after it log under that configuration.
   */
  @ReactMethod
  public void initWithConfig(ReadableMap config, boolean enableLogging, ReadableMap logConfig, Promise promise) {
    if(logConfig != null){
      Logger.setConfig(BookmarkConverters.toLogConfig(logConfig));
    }

    LogInstrumentation.v(MODULE_NAME, "setConfig");

    Config cfg = BookmarkConverters.toConfig(config);

    LogInstrumentation.v(MODULE_NAME, String.format("config = %s, %s, %s", cfg.getEndpointUrl(), cfg.getClientId(), cfg.getScope()));


    // Only one authorizer may exist; a second call without dispose rejects rather than replacing
    // it.
    if(PlatformAuthorizer.Companion.getInstance() != null){
      promise.reject(new IllegalStateException("platformAuthorizer already configured"));
    } else {
      // Passing this as listener routes the authorizer's token requests to
      // fetchUserAuthorizationToken.
      new PlatformAuthorizer.Builder().config(cfg).loggingEnabled(enableLogging).listener(this).build(reactContext.getApplicationContext());
      promise.resolve(null);
    }
  }
}
