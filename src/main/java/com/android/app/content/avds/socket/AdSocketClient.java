/*
 * Fetches the ad configuration for one ad type and position over a framed TCP protocol, and falls
 * back to a locally cached configuration when the server can't be reached or sends no SDK ads in
 * time. connect2 opens the socket on the caller's thread, then starts four handler threads. The
 * read thread blocks in listenServer, the manager thread reacts to the handshake and to control
 * frames, the write thread sends the new_session request, and the timer thread enforces the pull
 * timeout. Ad entries are parsed into the shared sdkAdList and apiAdList. Each list reaches the
 * listener at most once, and after both the timer is cancelled and the socket closed. setAdType,
 * setAdPosition and setListener must be called before connect2, and destroy stops the threads.
 */
package com.android.app.content.avds.socket;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.stat.names.AdCodeNames;
import com.android.app.content.avds.splash.AdStatHelper;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.NetworkInfoUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.melsanor.dzang.GameUtil;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSocketClient {

  /**
   * Grows as the client learns context: connect2 appends the type and position, and parseSessionId
   * appends the server's tag, so a second connect2 call appends them again.
   */
  private String logTag = "AdSocketClient";

  private Context appContext = null;

  private Handler readHandler;
  private Handler writeHandler;
  private Handler managerHandler;
  private Handler timerHandler;

  /**
   * Default endpoint, replaced in connect2 when SocketSettings holds an address in ip:port form.
   */
  private String serverIp = "203.0.113.10";
  private int serverPort = 8080;

  /**
   * Becomes true only after the server's two-byte "ok" handshake. It switches listenServer from
   * reading the handshake to reading framed messages, and isConnectedSuccess also checks it.
   */
  private boolean connectServerSuccess = false;

  private String sessionId = "";
  private String adTag = "";
  private String pullType = "";
  public String protocolVersion = "v0";
  /**
   * Session tuning values. The defaults hold only until parseSessionId overwrites them with optInt
   * results, so a session without pool_num sets poolNum to 0, not 15.
   */
  private int parallelNum = 0;
  private int poolNum = 15;
  private int poolTimeout = 7500;
  private String strategy = "";
  private String batchId = "";
  private String probeId = "";

  private String adType = "";
  private String adPosition = "";
  private int adTypeCode = 0;

  /**
   * Kept so that disconnect can close it, which makes the reader thread's pending readFully fail
   * and end the loop.
   */
  private InputStream inputStream;

  /**
   * Set by disconnect. The reader loop checks it before each read, then exits and notifies
   * onDisconnected.
   */
  private boolean disconnected = false;

  private long createTime = 0L;

  private long pullStartTime;

  /**
   * Filled by parseAdSetting from live ad messages or from the cache. The listener receives these
   * same list instances, not copies.
   */
  private List<ParallelAdBean> sdkAdList = new ArrayList<>();
  private List<ParallelAdBean> apiAdList = new ArrayList<>();

  private Socket socket = null;

  /**
   * Counts attempts across the recursive trySocketConnect calls. Nothing resets it, so this
   * instance gets at most three attempts in total.
   */
  private int connectTryCount = 0;

  private AdSocketListener listener;

  /**
   * One-shot guards, so that each done handler delivers its list once even when a server signal,
   * the timeout and the cache fallback all fire.
   */
  private boolean hasHandleAdSdkDone;
  private boolean hasHandleAdApiDone;
  private CacheConfigStore cacheConfig;
  private boolean useCacheConfig;
  /**
   * Message of the last failed connect attempt, added to the connect-failure report.
   */
  private String connectErrorMsg;

  /**
   * True once checkCacheConfig has loaded a cache, either after a failed connect or on timeout.
   */
  public boolean isUseCacheConfig() {
    return useCacheConfig;
  }

  /**
   * Returns the live list, which the reader thread may still be appending to.
   */
  public List<ParallelAdBean> getApiAdList() {
    return apiAdList;
  }

  /**
   * Empty until parseSessionId reads a non-empty session_id. buildRequestBody sends this value, so
   * the first request carries an empty id.
   */
  public String getSessionId() {
    return sessionId;
  }

  private void setSessionId(String session_id) {
    this.sessionId = session_id;
  }

  public String getAdType() {
    return adType;
  }

  /**
   * Must be set before connect2: it is appended to the log tag, sent in the request body, and used
   * as a cache key.
   */
  public void setAdType(String adType) {
    this.adType = adType;
  }

  public String getAdPosition() {
    return adPosition;
  }

  public void setAdPosition(String adPosition) {
    this.adPosition = adPosition;
  }


  private int getAdTypeCode() {
    return adTypeCode;
  }

  /**
   * Used only to name the type in the missing-configuration statistic.
   */
  public void setAdTypeCode(int adTypeCode) {
    this.adTypeCode = adTypeCode;
  }

  public String getAdTag() {
    return adTag;
  }

  public String getPullType() {
    return pullType;
  }

  public int getParallelNum() {
    return parallelNum;
  }

  public int getPoolNum() {
    return poolNum;
  }

  public int getPoolTimeout() {
    return poolTimeout;
  }

  public String getStrategy() {
    return strategy;
  }

  public String getBatchId() {
    return batchId;
  }

  public String getProbeId() {
    return probeId;
  }

  public AdSocketClient() {
    // Start point for getElapsedTime.
    createTime = System.currentTimeMillis();
  }

  /**
   * Returns true in two cases: a live connection is up and reading has started, or the connect
   * failed but a cached configuration was loaded and both done callbacks have already fired.
   * Returns false with no network, with an unusable address, or when the connect fails and no
   * cache exists. The blocking connect runs on the calling thread.
   */
  public boolean connect2(Context context) {
    logTag = logTag + "_" + adType + "_" + adPosition;

    if (!NetworkInfoUtil.isNetworkAvailable(context)) {
      Log.e(logTag, "connect: no network");
      return false;
    }
    String ipPortStr = SocketSettings.getServerAddress(context);
    if (!TextUtils.isEmpty(ipPortStr)) {
      String[] split = ipPortStr.split(":");
      if (split.length >= 2) {
        serverIp = split[0];
        if (TextUtils.isDigitsOnly(split[1])) serverPort = Integer.parseInt(split[1]);
        LogUtil.info(logTag, "from sp connect: " + serverIp + ", " + serverPort);
      }
    }

    LogUtil.info(logTag, "connect: " + serverIp + ", " + serverPort);
    // The address is used only if the IP is non-empty and the port is positive. Otherwise the bad
    // address is reported and no cache fallback is tried.
    if (!TextUtils.isEmpty(serverIp) && serverPort > 0) {

      boolean connectSuccess = trySocketConnect();

      if (socket != null && connectSuccess) {
        LogUtil.info(logTag, "\nconnect: success " +
            "\nseverIp: " + serverIp +
            "\nserverPort: " + serverPort +
            "\nsocket: " + socket +
            "\nlocalIp:" + getLocalIp(context) +
            "\nad_type: " + adType +
            "\nad_position: " + adPosition);

        // Stored before the threads start, because the reader and writer later need it for the
        // cache store and the request body.
        appContext = context.getApplicationContext();
        BiReport.newInstance().putString("da_ad_socket_connect_status", "connect_success")
            .putString("da_ad_socket_type", adType)
            .putString("da_ad_socket_position", adPosition)
            .apply("da_ad_socket_connect_result");

        createHandlers(context);

        // The reader loop blocks for the life of the connection, so it runs on its own thread and
        // connect2 can return at once.
        readHandler.post(new Runnable() {
          @Override
          public void run() {
            listenServer(socket);
          }
        });

        return true;
      } else {
        // 连接失败时尝试使用缓存配置
        Log.e(logTag, "connect: failed " + serverIp + ", " + serverPort);

        // Loads the cached session and ad entries into the fields and lists when a full SDK cache
        // exists for this type and position.
        boolean useCacheConfig = checkCacheConfig(context);

        // The failure report records whether a cache was found and, when known, the last connect
        // error.
        BiReport builder = BiReport.newInstance().putString("da_ad_socket_connect_status", "connect_failed")
                .putString("da_ad_socket_type", adType)
                .putString("da_ad_socket_position", adPosition)
                .putString("da_ad_socket_use_cache_config", useCacheConfig ? "有緩存" : "无缓存");
        if (!TextUtils.isEmpty(connectErrorMsg)) {
          builder.putString("da_ad_socket_connect_failed_msg", connectErrorMsg);
        }
        builder.apply("da_ad_socket_connect_result");

        if (useCacheConfig) {
          LogUtil.info(logTag, "connect: 连接失败，使用缓存配置");
          // The SDK handler must run first. No handler threads exist on this path, and the count
          // reaches 2 in the API handler, which checks the timer handler for null before
          // disconnecting.
          handleAdSdkDone(true, false);
          handleAdApiDone(true, false);
          return true;
        }
      }

    } else {
      Log.e(logTag, "connect: error serverIp: " + serverIp + ", serverPort: " + serverPort);
      BiReport.newInstance().putString("da_ad_socket_ip", serverIp)
          .putInt("da_ad_socket_port", serverPort)
          .putString("da_ad_socket_type", adType)
          .putString("da_ad_socket_position", adPosition)
          .apply("da_ad_socket_error_ip");

      return false;
    }

    return false;
  }

  /**
   * Uses the cache only when the SDK cache flag is set and both a session object and a non-empty
   * ad array are stored. The cached session goes through parseSessionId and each entry through
   * parseAdSetting with the cache flag set, so entries are appended to the lists but not saved
   * again. Each call replaces cacheConfig with a new store.
   */
  private boolean checkCacheConfig(Context context) {
    Log.d(logTag, "checkUseCacheConfig: ");
    cacheConfig = new CacheConfigStore(context);
    boolean hasSdkCacheConfig = cacheConfig.hasSdkCacheConfig(adType, adPosition);
    Log.d(logTag, "checkUseCacheConfig: hasSdkCacheConfig = " + hasSdkCacheConfig);

    if (hasSdkCacheConfig) {
      JSONObject newSessionMsgCache = cacheConfig.getNewSessionCache(adType, adPosition);
      JSONArray adArrayMsgCache = cacheConfig.getAdArrayCache(adType, adPosition);

      if (newSessionMsgCache != null && adArrayMsgCache != null && adArrayMsgCache.length() > 0) {
        Log.d(logTag, "checkUseCacheConfig: 有缓存配置，使用缓存配置");
        this.useCacheConfig = true;

        // Has no effect if a live new_session was already parsed, because parseSessionId acts only
        // once.
        parseSessionId(true, newSessionMsgCache);

        for (int i = 0; i < adArrayMsgCache.length(); i++) {
          JSONObject adItemCache = adArrayMsgCache.optJSONObject(i);
          parseAdSetting(true, adItemCache);
        }
        return true;
      }
    }
    return false;
  }

  private boolean trySocketConnect() {
    // Each attempt builds a new Socket with a 150 ms connect timeout and, after a failure, retries
    // itself recursively. For example, two failures and then a success return true with the count
    // at 3; three failures return false and keep the last exception's message.
    boolean connectSuccess = true;
    try {
      connectTryCount++;
      socket = new Socket();
      socket.connect(new InetSocketAddress(serverIp, serverPort), 150);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(logTag, "connect: exception: " + e.getMessage() + ", tryConnectCount = " + connectTryCount);

      if (connectTryCount < 3) {
        return trySocketConnect();
      } else {
        connectSuccess = false;
        connectErrorMsg = e.getMessage();
      }
    }
    LogUtil.info(logTag, "socketTryConnect: tryConnectCount = " + connectTryCount
        + ", connectSuccess = " + connectSuccess);
    return connectSuccess;
  }

  /** 处理服务器回传消息 */
  private void listenServer(Socket finalSocket) {
    // Reads until disconnect or a stream error. First comes the handshake, then frames made of an
    // 8-byte total length (header plus body, not counting the two length fields), an 8-byte header
    // length, the header and the body. new_session and ad messages are handled here on the reader
    // thread; every other op goes to the manager thread with the running message count in arg1.
    try {
      LogUtil.info(logTag, "listenAndPrint: " + finalSocket +
          ", connectServerSuccess = " + connectServerSuccess);
      inputStream = finalSocket.getInputStream();
      // readFully blocks until the bytes arrive, and throws EOFException once the server closes.
      DataInputStream dataIn = new DataInputStream(inputStream);

      int adSocketMsgNum = 0;

      while (true) {
        // Orderly exit point. disconnect sets the flag, and a failed frame read calls handleError,
        // which disconnects, so the next pass lands here and notifies onDisconnected.
        if (!finalSocket.isConnected() || disconnected) {
          Log.d(logTag, "listenAndPrint: while done");
          if (listener != null) {
            listener.onDisconnected();
          }
          return;
        }

        // Until the handshake succeeds, each pass reads exactly two bytes; anything other than
        // "ok" is dropped and the next two bytes are tried. A read failure here escapes to the
        // outer catch blocks and ends the reader without calling onDisconnected.
        if (!connectServerSuccess) {
          // 连接成功消息
          byte[] dataBytes = new byte[2];
          dataIn.readFully(dataBytes, 0, 2);
          String serverStr = new String(dataBytes);

          LogUtil.info(logTag, "listenAndPrint: firstServerMsg = " + serverStr);
          if (TextUtils.equals(serverStr, "ok")) {
            // The manager thread notifies the listener and then asks the write thread to send
            // new_session, so the request goes out only after the handshake.
            managerHandler.sendEmptyMessage(MSG_SOCKET_CONNECT_SUCCESS);
            connectServerSuccess = true;
            continue;
          }

        } else {
          SocketMessage adSocketMessage = new SocketMessage();

          try {
            long lenI = -1, headerLenI = -1, bodyDataLenI;

            byte[] dataBytes = new byte[8];
            dataIn.readFully(dataBytes, 0, 8);
            lenI = ByteCodec.toLong(dataBytes);
            // A zero total length consumes only its own 8 bytes, and the next pass reads the
            // following 8 bytes as a new length.
            if (lenI == 0) {
              Log.e(logTag, "listenAndPrint: lenI is zero ");
              continue;
            }
            adSocketMessage.setTotalLength(lenI);

            // headerLenI
            byte[] dataBytes2 = new byte[8];
            dataIn.readFully(dataBytes2, 0, 8);
            headerLenI = ByteCodec.toLong(dataBytes2);
            adSocketMessage.setHeaderLength(headerLenI);

            // headerDataStr
            if (headerLenI > 10 * 1024 * 1024 || headerLenI <= 0) {
              LogUtil.error(logTag, "listenAndPrint: headerLen = " + headerLenI + ", is not valid");
              handleError("headerLen is not valid " + headerLenI);
            } else {
              int intHeaderLen = (int) headerLenI;
              byte[] headerDataBytes = new byte[intHeaderLen];
              dataIn.readFully(headerDataBytes, 0, intHeaderLen);
              String headerDataStr = new String(headerDataBytes, 0, intHeaderLen);
              adSocketMessage.setHeaderData(headerDataStr.getBytes());

              // bodyDataStr
              bodyDataLenI = lenI - headerLenI;
              if (bodyDataLenI > 10 * 1024 * 1024 || bodyDataLenI < 0) {
                LogUtil.error(logTag, "listenAndPrint: bodyDataLen = " + bodyDataLenI
                    + (bodyDataLenI == 0 ? ", length is 0" : ", is not valid"));
                handleError("bodyDataLen is not valid " + bodyDataLenI);
              } else if (bodyDataLenI > 0) {
                int intBodyDataLen = (int) bodyDataLenI;
                byte[] bodyDataBytes = new byte[intBodyDataLen];
                dataIn.readFully(bodyDataBytes, 0, intBodyDataLen);
                String bodyDataStr = new String(bodyDataBytes, 0, intBodyDataLen);
                adSocketMessage.setBodyData(bodyDataStr.getBytes());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            handleError("listenAndPrint: has exception " + e.getMessage());
          }

          // Frames that failed to parse are skipped here; whether a message is valid comes from
          // SocketMessage's own flags.
          if (adSocketMessage.getTotalLength() <= 0
              || !adSocketMessage.headerValid || !adSocketMessage.bodyValid) {
            Log.e(logTag, "listenAndPrint: adSocketMsgBean is not valid");
            continue;
          }
          adSocketMsgNum++;

          JSONObject headerJson = adSocketMessage.getHeaderJson();

          String op = headerJson.optString("op");

          if (!TextUtils.equals(op, "ad")) {
            LogUtil.info(logTag, "listenAndPrint: op: " + op);
          }

          switch (op) {
            // The raw session body is kept in newSessionBodyData and saved to a new cache store
            // before parsing. Ad entries are cached only once this store exists, so ad messages
            // that arrive before new_session are not cached.
            case "new_session":
              // newSessionMsg
              newSessionBodyData = adSocketMessage.getBodyJson();
              Log.d(logTag, "listenAndPrint: currentNewSessionMsgBodyData = " + newSessionBodyData);
              cacheConfig = new CacheConfigStore(appContext);
              cacheConfig.saveNewSession(newSessionBodyData);
              parseSessionId(false, adSocketMessage.getBodyJson());
              break;
            case "ad":
              // adMsg
              parseAdSetting(false, adSocketMessage.getBodyJson());
              break;
            default:
              // Control ops such as ad_sdk_done go to the manager thread only after the reader has
              // finished parsing every earlier ad frame, so the lists are complete when the done
              // signal is handled.
              managerHandler.sendMessage(managerHandler
                  .obtainMessage(MSG_SOCKET_RECEIVE_MSG, adSocketMsgNum, 0, adSocketMessage));
              break;
          }
        }
      }

    } catch (final IOException e) {
      e.printStackTrace();
      Log.e(logTag, "listenAndPrint: has exception2 = " + e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(logTag, "listenAndPrint: has exception3 = " + e.getMessage());
    }
  }

  /**
   * Closes the connection only if the handshake completed and the socket is still connected;
   * otherwise it only logs.
   */
  private void handleError(String msg) {
    LogUtil.error(logTag, "error: " + msg);
    if (isConnectedSuccess()) {
      disconnect();
    }
  }

  /** 创建线程 */
  private void createHandlers(Context context) {
    // Starts one looper thread per role. The manager handles handshake success and forwarded
    // control frames, the read thread only hosts the blocking listenServer runnable, the write
    // thread sends new_session, and the timer thread fires the pull timeout. The timeout is armed
    // here, right after the socket connects, so it covers the handshake, the session request and
    // ad delivery.
    HandlerThread managerThread = new HandlerThread("ad-manager-handler");
    managerThread.start();
    managerHandler = new Handler(managerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case MSG_SOCKET_CONNECT_SUCCESS:
            // 连接成功
            Log.d(logTag, "handleMessage: MSG_SOCKET_CONNECT_SUCCESS");
            if (listener != null) listener.onConnectSuccess();
            writeHandler.sendEmptyMessage(MSG_WRITE_NEW_SESSION);
            break;
          case MSG_SOCKET_RECEIVE_MSG:
            LogUtil.info(logTag, "handleMessage: MSG_SOCKET_RECEIVE_MSG: msg.arg1 = " + msg.arg1);
            if (msg.obj != null) {
              handleServerMsg((SocketMessage) msg.obj);
            }
            break;
          default:
            Log.e(logTag, "handleMessage: error msg: " + msg.what);
            break;
        }
      }
    };

    HandlerThread readHandlerThread = new HandlerThread("ad-read-handler");
    readHandlerThread.start();
    readHandler = new Handler(readHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(logTag, "handleMessage: readMsgHandler: " + msg.what);
      }
    };

    HandlerThread writeHandlerThread = new HandlerThread("ad-write-handler");
    writeHandlerThread.start();
    writeHandler = new Handler(writeHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(logTag, "handleMessage: writeMsgHandler: " + msg.what);
        switch (msg.what) {
          case MSG_WRITE_NEW_SESSION:
            sendNewSessionMsg();
            break;
        }
      }
    };

    HandlerThread timerHandlerThread = new HandlerThread("ad-timer-handler");
    timerHandlerThread.start();
    timerHandler = new Handler(timerHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(logTag, "handleMessage: timerHandler: msg.what = " + msg.what);
        switch (msg.what) {
          case TIME_MSG_PULL_AD:
            handlePullAdTimeOut();
            break;
        }
      }
    };

    // The timeout in milliseconds comes from SocketSettings. pullStartTime is used only to log the
    // actual wait when the timeout fires.
    int adPullOutTime = SocketSettings.getPullAdTimeout(context);
    timerHandler.sendEmptyMessageDelayed(TIME_MSG_PULL_AD, adPullOutTime);
    pullStartTime = System.currentTimeMillis();
    Log.d(logTag, "createManagerHandler: start Time > adPullOutTime = " + adPullOutTime);
  }

  /**
   * Forces both results when the server hasn't finished in time. With no live SDK ads and a usable
   * cache, the cached ads fill the lists and the API callback gets an empty list. Otherwise
   * whatever has arrived is delivered, with the live session body parsed if that hasn't happened
   * yet. A done handler that a server signal already fired keeps its earlier result.
   */
  private void handlePullAdTimeOut() {
    Log.d(logTag, "handlePullAdTimeOut: TIME_MSG_PULL_AD 超时 = "
        + Math.abs(System.currentTimeMillis() - pullStartTime)
        + ", sdkParallelAdBeanList size = " + sdkAdList.size());

    BiReport.newInstance()
        .putString("da_ad_socket_type", adType)
        .putString("da_ad_socket_position", adPosition)
        .putString("da_ad_socket_msg_ok", connectServerSuccess ? "ok" : "no")
        .putString("da_ad_socket_session_id", newSessionBodyData == null ? "无" : "有")
        .putInt("da_ad_socket_sdk", sdkAdList.size())
        .putInt("da_ad_socket_api", apiAdList.size())
        .apply("da_ad_socket_wait_msg_time_out");

    // checkCacheConfig appends cached entries to the lists, which is why it is consulted only
    // while sdkAdList is still empty.
    if (sdkAdList.size() == 0 && checkCacheConfig(appContext)) {
      handleAdSdkDone(true, true);
      handleAdApiDone(true, true);
    } else {
      parseSessionId(false, newSessionBodyData);

      handleAdSdkDone(false, true);
      handleAdApiDone(false, true);
    }

    if (listener != null) {
      listener.onPullTimeOut();
    }
  }

  /**
   * Runs on the manager thread for ops other than new_session and ad. ad_sdk_done parses the
   * session, delivers the SDK list and commits the cache written during this session. ad_api_done
   * parses the session only when API ads came in. cancel is ignored.
   */
  private synchronized void handleServerMsg(SocketMessage adSocketMessage) {
    LogUtil.info(logTag, "handleServerMsg: = " + adSocketMessage.toString());

    if (adSocketMessage == null) {
      Log.e(logTag, "handleServerMsg: error msg");
      return;
    }

    JSONObject headerJson = adSocketMessage.getHeaderJson();

    try {
      String op = headerJson.optString("op");
      switch (op) {
        case "ad_sdk_done":
          // sdk配置下发完成信号
          parseSessionId(false, newSessionBodyData);

          handleAdSdkDone(false, false);
          if (cacheConfig != null) {
            cacheConfig.commit(adType, adPosition);
          }
          break;
        case "ad_api_done":
          // api配置下发完成信号
          if (apiAdList.size() > 0) {
            parseSessionId(false, newSessionBodyData);
          }
          handleAdApiDone(false, false);
          break;
        case "cancel":
          break;
        default:
          Log.e(logTag, "handleServerMsg: error op type");
          break;
      }

    } catch (Exception e) {
      e.printStackTrace();
      Log.e(logTag, "handleServerMsg: has exception = " + e.getMessage());
    }
  }

  /**
   * Counts completed halves. Each done handler adds one at most once, so the connection closes
   * when the count reaches 2, in whichever order the halves arrive.
   */
  private int adDoneCount = 0;
  /**
   * When isApiCache is true the listener gets an empty list instead of apiAdList; this is how both
   * cache paths report that there are no live API ads.
   */
  private synchronized void handleAdApiDone(boolean isApiCache, boolean timeOut) {
    if (hasHandleAdApiDone) {
      Log.e(logTag, "handleAdApiDone: return hasHandleAdApiDone");
      return;
    }
    hasHandleAdApiDone = true;

    adDoneCount++;
    LogUtil.info(logTag, "handleAdApiDone: ad api 配置"
        + (timeOut ? "下发超时" : (isApiCache ? "无" : "下发完成"))
        + "  apiParallelAdBeanList size = " + apiAdList.size()
        + ", adDoneCount = " + adDoneCount);

    if (listener != null) {
      listener.onApiAdList(isApiCache ? new ArrayList<>() : apiAdList);
    }

    if (adDoneCount == 2) {
      if (timerHandler != null){
        timerHandler.removeMessages(TIME_MSG_PULL_AD);
      }
      disconnect();
    }
  }

  /**
   * Always hands sdkAdList itself to the listener; the flags change only logging and statistics.
   * An empty list also reports a missing-configuration event, with names looked up from the
   * position and type codes.
   */
  private synchronized void handleAdSdkDone(boolean useCacheConfig, boolean timeOut) {
    if (hasHandleAdSdkDone) {
      Log.e(logTag, "handleAdSdkDone: return hasHandleAdSdkDone useCacheConfig: "
          + useCacheConfig + ", outTime: " + timeOut);
      return;
    }
    hasHandleAdSdkDone = true;

    adDoneCount++;
    LogUtil.info(logTag, "handleAdSdkDone: ad sdk 配置"
        + (timeOut ? "下发超时" : (useCacheConfig ? "使用缓存" : "下发完成"))
        + " sdkParallelAdBeanList size = " + sdkAdList.size()
        + ", adDoneCount = " + adDoneCount);

    if (listener != null) {
      if (sdkAdList.size() > 0) {
        BiReport.newInstance()
            .putString("da_ad_socket_type", adType)
            .putString("da_ad_socket_position", adPosition)
            .putString("da_ad_socket_use_cache_config", useCacheConfig ? "缓存配置" : "实时配置")
            .apply("da_ad_socket_load_sdk");
      } else {
        LogUtil.info(logTag, "handleAdSdkDone: ad_position = " + adPosition
            + ", ad_type_value = " + adTypeCode);
        BiReport.newInstance().putString("da_ad_position_new",
                AdCodeNames.getPositionName(AdPositionMapper.getPositionCode(adPosition)))
            .putString("da_ad_type_new", AdCodeNames.getTypeName(getAdTypeCode()))
            .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
            .putString("da_ad_pull_status", "广告配置不存在")
            .putString("da_tag", adTag)
            .apply("da_ad_event_show");
      }
      listener.onSdkAdList(sdkAdList);
    }
    if (adDoneCount == 2) {
      timerHandler.removeMessages(TIME_MSG_PULL_AD);
      disconnect();
    }
  }

  /**
   * Turns one ad entry into a ParallelAdBean. sdk entries keep the server's price and, when live
   * and a cache store exists, are saved for later fallback. api entries need an ad_plat of at
   * least 1000, and only a fill code of 1 is read further. Entries of any other ty are dropped,
   * and parse exceptions are swallowed, so one bad entry doesn't stop the reader.
   */
  private synchronized void parseAdSetting(boolean useCacheConfig, JSONObject adObj) {
    if (adObj == null) {
      return;
    }
    try {
      String adTy = adObj.optString("ty");
      int adId = adObj.optInt("id");
      String logicPlat = adObj.optString("logic_plat");
      int adPlat = adObj.optInt("ad_plat");
      String adPlatId = adObj.optString("ad_id");
      int adPrice = adObj.optInt("price");
      int adPriceType = adObj.optInt("price_type");
      int adOutTime = adObj.optInt("out_time");
      int arrIndex = adObj.optInt("sid");
      int adOkPer = adObj.optInt("ok_per");
      int isNow = adObj.optInt("is_now");

      ParallelAdBean parallelAdBean = new ParallelAdBean();
      parallelAdBean.setTag(adTag);
      parallelAdBean.setId(String.valueOf(adId));
      parallelAdBean.setLogicPlat(logicPlat);
      parallelAdBean.setAdPlat(adPlat);
      parallelAdBean.setAdId(adPlatId);
      parallelAdBean.setOut_time(adOutTime);
      parallelAdBean.setOk_per(adOkPer);
      parallelAdBean.setArrayIndex(arrIndex);
      parallelAdBean.setIs_now(isNow);


      if (TextUtils.equals(adTy, "sdk")) {
        parallelAdBean.setPrice(adPrice);
        sdkAdList.add(parallelAdBean);
        if (!useCacheConfig && cacheConfig != null) {
          cacheConfig.saveAdConfig(adObj);
        }

      } else if (TextUtils.equals(adTy, "api")) {
        if (adPlat >= 1000) {

          JSONObject apiAd = adObj.optJSONObject("ad_api_fill");
          int code = apiAd.optInt("code");
          LogUtil.debug(logTag, "parseAdSetting: api code = " + code
              + ", ad_plat = " + adPlat + ", ad_id = " + adPlatId + ", price = " + adPrice
              + ", price_type = " + adPriceType
              + ", body = " + adObj.toString());
          parallelAdBean.setCodeId(code);
          if (code == 1) {
            JSONObject data = apiAd.optJSONObject("data");
            // price_type 2 marks a competing ad, which statisticForApiAd reports with a
            // price_param of -1.
            if (adPriceType == 2) {
              parallelAdBean.setCompeteAd(true);
            }

            // Platforms 1030 through 1050 carry their payload under factoryData; the others use
            // data directly.
            if (adPlat >= 1030 && adPlat <= 1050) {
              JSONObject factoryData = data.optJSONObject("factoryData");
              parallelAdBean.setAdData(factoryData);

              // A price of -1 means the price comes from the payload: -1 with a payload price of
              // 250 gives 250, while a payload price of 0 leaves setPrice uncalled.
              if (adPrice == -1) {
                int biddingPrice = factoryData.optInt("price");
                Log.d(logTag, "parseAdSetting: biddingPrice = " + biddingPrice);
                if (biddingPrice > 0) {
                  parallelAdBean.setPrice(biddingPrice);
                }
              } else {
                parallelAdBean.setPrice(adPrice);
              }
            } else {
              parallelAdBean.setAdData(data);

              if (adPrice == -1) {
                int biddingPrice = data.optInt("price");
                Log.d(logTag, "parseAdSetting: biddingPrice = " + biddingPrice);
                if (biddingPrice > 0) {
                  parallelAdBean.setPrice(biddingPrice);
                }
              } else {
                parallelAdBean.setPrice(adPrice);
              }
            }

            // A fill is downgraded to codeId 0 if it ends up without a positive price, without
            // payload, or with neither an image nor a video, so only usable fills keep code 1.
            if (parallelAdBean.getPrice() <= 0 || parallelAdBean.getAdData() == null
                || (TextUtils.isEmpty(parallelAdBean.getAdData().optString("image"))
                && TextUtils.isEmpty(parallelAdBean.getAdData().optString("video")))) {
              parallelAdBean.setCodeId(0);
              Log.e(logTag, "parseAdSetting: load success, but error config = "
                  + parallelAdBean.getPrice() + ", adPlat = " + adPlat + ",  adId = " + adPlatId
                  + ", " + (parallelAdBean.getAdData() != null ? "image: "
                  + parallelAdBean.getAdData().optString("image")
                  + ", video: "
                  + parallelAdBean.getAdData().optString("video") : "null"));
            }
          }

          // API beans are kept whatever their code, so apiAdList also holds unfilled entries;
          // getApiHighestPriceParallelAdBean filters on codeId 1.
          apiAdList.add(parallelAdBean);

          statisticForApiAd(parallelAdBean);
        } else {
          Log.e(logTag, "parseAdSetting: error ad plat: " + adObj.toString());
        }
      } else {
        Log.e(logTag, "parseAdSetting: error type");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Reports statistics only for the splash and insert types. Every entry gets event 1000, then a
   * fill with codeId 1 gets 1001 and anything else gets 1002, all tagged with the position code
   * and is_now. Other ad types report nothing.
   */
  private void statisticForApiAd(ParallelAdBean parallelAdBean) {
    Log.d(logTag, "statisticForApiAd: " + parallelAdBean.toString());

    if (parallelAdBean == null) {
      Log.e(logTag, "statisticForApiAd: parallelAdBean is null");
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("adPlat", parallelAdBean.getAdPlat());
    map.put("adId", parallelAdBean.getAdId());

    // Competing ads send -1 as the price parameter plus the actual price in a separate key.
    if (parallelAdBean.isCompeteAd()) {
      map.put("price_param", -1);
      map.put("price", parallelAdBean.getPrice());
    } else {
      map.put("price_param", parallelAdBean.getPrice());
    }
    map.put("tag", adTag);

    switch (adType) {
      case "splash":
        AdStatHelper.getInstance().reportEvent(appContext, 1000, map,
            AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());

        if (parallelAdBean.getCodeId() == 1) {
          AdStatHelper.getInstance().reportEvent(appContext, 1001, map,
              AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());
        } else {
          AdStatHelper.getInstance().reportEvent(appContext, 1002, map,
              AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());
        }
        break;
      case "insert":
        AdStatHelper.getInstance().reportEvent(appContext, 1000, map,
            AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());

        if (parallelAdBean.getCodeId() == 1) {
          AdStatHelper.getInstance().reportEvent(appContext, 1001, map,
              AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());
        } else {
          AdStatHelper.getInstance().reportEvent(appContext, 1002, map,
              AdPositionMapper.getPositionCode(adPosition), parallelAdBean.getIs_now());
        }
        break;
    }

  }

  private boolean newSessionDone;
  /**
   * Applies the session settings once per client; later calls from the timeout, the done handlers
   * or the cache return immediately. A null body still marks the session as done, and it is
   * treated as an error that disconnects through handleError.
   */
  private synchronized void parseSessionId(boolean useCacheConfig, JSONObject dataJsonObj) {
    if (newSessionDone) {
      Log.e(logTag, "parseSessionId: new_session_done = " + newSessionDone);
      return;
    }
    newSessionDone = true;
    LogUtil.info(logTag, "parseSessionId: isCache = " + useCacheConfig
        + ", bodyDataJson = " + (dataJsonObj != null ? dataJsonObj.toString() : null)
        + ", new_session_done = " + newSessionDone);

    if (dataJsonObj != null) {
      String session_id = dataJsonObj.optString("session_id");
      if (!TextUtils.isEmpty(session_id)) {
        setSessionId(session_id);
      }

      String ad_tag = dataJsonObj.optString("tag");
      if (!TextUtils.isEmpty(ad_tag)) {
        adTag = ad_tag;
        logTag = logTag + "_" + adTag;
      } else {
        Log.e(logTag, "parseSessionId: error ad config, no adTag");
      }

      String pull_type = dataJsonObj.optString("pull_type");
      String ty = dataJsonObj.optString("ty");
      this.pullType = pull_type;
      protocolVersion = ty;
      strategy = dataJsonObj.optString("strategy");

      LogUtil.info(logTag, "parseSessionId: pull_type = " + pull_type +
          ", ty = " + ty);
      // optInt returns 0 for absent keys, so missing counts and timeouts become 0.
      parallelNum = dataJsonObj.optInt("parallel_num");

      poolNum = dataJsonObj.optInt("pool_num");
      poolTimeout = dataJsonObj.optInt("pool_time_out");

      // Only the max pull type carries batch and probe ids; parallel reads nothing extra.
      if (TextUtils.equals("max", pull_type)) {
        // ad新并行
        Log.d(logTag, "parseSessionId: ad新并行策略: " + adTag);
        batchId = dataJsonObj.optString("batch_id");
        probeId = dataJsonObj.optString("probe_id");
        LogUtil.info(logTag, "parseSessionId: parallel_num = " + parallelNum
            + ", pool_num = " + poolNum
            + ", pool_time_out = " + poolTimeout
            + ", strategy = " + strategy
            + ", batch_id = " + batchId
            + ", probe_id = " + probeId);
      } else if (TextUtils.equals("parallel", pull_type)) {
        // ad老并行
        Log.d(logTag, "parseSessionId: ad老并行策略: " + adTag);

      }


      if (listener != null) {
        listener.onSessionParsed();
      }
    } else {
      handleError("parseSessionId no sessionId");
    }
  }

  /**
   * Last new_session body from the server. It stays null until one arrives, which the timeout
   * statistics report as absent.
   */
  private JSONObject newSessionBodyData;

  /** 发送会话信息 */
  private void sendNewSessionMsg() {
    // Frames the request the same way the reader expects frames: total length of header plus body,
    // header length, header JSON, body JSON. Runs on the write thread after the handshake, and
    // send errors are only logged.
    Log.d(logTag, "sendMsgToSeverForSessionId: ");
    try {
      JSONObject headerData = new JSONObject();
      headerData.put("version", 1);
      headerData.put("op", "new_session");

      JSONObject bodyData = buildRequestBody(appContext);

      byte[] messageBytes;

      byte[] dataBytesLen;
      byte[] dataBytesHeaderLen;
      byte[] dataBytesHeader;
      byte[] dataBytesBodyData;

      dataBytesHeader = headerData.toString().getBytes();
      dataBytesBodyData = bodyData.toString().getBytes();
      // With a 36-byte header and a 900-byte body, the total field holds 936 and the header field
      // holds 36.
      dataBytesHeaderLen = ByteCodec.toBytes(dataBytesHeader.length);
      dataBytesLen = ByteCodec.toBytes(dataBytesHeader.length + dataBytesBodyData.length);

      // 总长度 + 头长度 + 头 + 体
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(dataBytesLen);
      bos.write(dataBytesHeaderLen);
      bos.write(dataBytesHeader);
      bos.write(dataBytesBodyData);

      messageBytes = bos.toByteArray();

      sendBytes(socket, messageBytes);

    } catch (Exception e) {
      e.printStackTrace();
      Log.e(logTag, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
    }
  }

  public ParallelAdBean getApiHighestPriceParallelAdBean(Context context) {
    // Returns null when no factory exists for platform code 1030. Otherwise it filters a copy of
    // apiAdList down to fills with codeId 1 and returns the one that ParallelAdBean's compareTo
    // orders first, or null when nothing filled.
    AvdsFactory avdsFactory = InitFactory.initAdFactory(context, 1030);
    Log.d(logTag, "getApiHighestPriceParallelAdBean: avdsFactory = " + avdsFactory);
    if (avdsFactory == null) {
      Log.d(logTag, "getApiHighestPriceParallelAdBean: not support zm s2s ad");
      return null;
    }

    List<ParallelAdBean> tempList = new ArrayList<>(apiAdList);

    List<ParallelAdBean> highestList = new ArrayList<>();
    for (ParallelAdBean parallelAdBean : tempList) {
      if (parallelAdBean.getCodeId() == 1) {
        highestList.add(parallelAdBean);
      }
    }

    ParallelAdBean highestPriceAdParallelAdBean = null;
    if (highestList.size() > 0) {
      Collections.sort(highestList);
      highestPriceAdParallelAdBean = highestList.get(0);
    }

    Log.d(logTag, "getApiHighestPriceParallelAdBean: " + highestPriceAdParallelAdBean);
    return highestPriceAdParallelAdBean;
  }


  /** 整理配置 */
  public List<List<ParallelAdBean>> groupByArrayIndex(List<ParallelAdBean> parallelAdBeanList) {
    // Groups entries that share a sid into one inner list, keeping input order inside each group.
    // Group order follows HashMap iteration, not sid order; for example, sids 2, 1, 2 give the
    // groups [first, third] and [second].
    List<List<ParallelAdBean>> lists = new ArrayList<>();

    Log.d(logTag, "getParalleAdConfigList: ad list start");

    Map<Integer, List<ParallelAdBean>> map = new HashMap<>();

    for (ParallelAdBean parallelAdBean : parallelAdBeanList) {
      if (!map.containsKey(parallelAdBean.getArrayIndex())) {
        List<ParallelAdBean> arrayIndexList = new ArrayList<>();
        arrayIndexList.add(parallelAdBean);
        map.put(parallelAdBean.getArrayIndex(), arrayIndexList);
      } else {
        map.get(parallelAdBean.getArrayIndex()).add(parallelAdBean);
      }
    }

    Set<Integer> integerSet = map.keySet();
    for (Integer key : integerSet) {
      lists.add(map.get(key));
    }

    Log.d(logTag, "getParalleAdConfigList: lists size = " + lists.size());

    return lists;
  }

  private JSONObject buildRequestBody(Context context) {
    // Builds the new_session body from the session keys, app and channel details, device and
    // network details, installed-app lists and supported platforms. Any exception stops the
    // filling but still returns what was added so far, so the request may go out with only some
    // keys.
    JSONObject bodyData = new JSONObject();

    try {
      bodyData.put("session_id", getSessionId());
      bodyData.put("ad_ty", getAdType());
      bodyData.put("ad_pos", getAdPosition());


      bodyData.put("pkgname", context.getPackageName());
      bodyData.put("chid", DualaidApkInfoUser.getMainChId(context));
      bodyData.put("subchid", DualaidApkInfoUser.getSubChId(context));
      bodyData.put("vercode", DualaidApkInfoUser.getApkVersion(context));
      bodyData.put("vername", DualaidApkInfoUser.getApkVersionName(context));

      bodyData.put("screen_width", NetworkInfoUtil.getScreenWidth(context));
      bodyData.put("screen_height", NetworkInfoUtil.getScreenHeight(context));
      bodyData.put("model", NetworkInfoUtil.getModel());
      // phone product
      bodyData.put("product", NetworkInfoUtil.getProduct());
      bodyData.put("manufacturer", NetworkInfoUtil.getManufacturer());
      // xiaomi sony meizu
      bodyData.put("brand", NetworkInfoUtil.getBrand());
      bodyData.put("androidid", NetworkInfoUtil.getAndroidId(context));
      bodyData.put("oaid", DualaidApkInfoUser.getOAID(context));
      bodyData.put("ua", NetworkInfoUtil.getUserAgent(context));

      bodyData.put("app_list", InstalledAppInfo.getAppList(context));
      bodyData.put("pkg_list", InstalledAppInfo.getPkgList());

      bodyData.put("os_ver_code", NetworkInfoUtil.getOsVersionCode());
      bodyData.put("os_ver_name", NetworkInfoUtil.getOsVersionName());
      bodyData.put("apiVer", 5);
      bodyData.put("mac", DeviceNetInfo.getMac(context));
      bodyData.put("networktype", DeviceNetInfo.getNetworkType(context));
      bodyData.put("lang", NetworkInfoUtil.getLanguage());
      bodyData.put("density", NetworkInfoUtil.getDensity(context));
      bodyData.put("density_1", DeviceNetInfo.getScreenDensity(context));
      bodyData.put("ip", NetworkInfoUtil.getIp());
      bodyData.put("app_store_vc", DeviceNetInfo.getAppStoreVersionCode(context));
      bodyData.put("an_ip", NetworkInfoUtil.getAnIp());

      bodyData.put("open_app_times", AdConfigUtil.getLast3DaysAppLaunchCount(context));
      bodyData.put("first_ap_time", AppContextHolder.getFirstStartTime(context));
      bodyData.put("wx_login_success", AdConfigUtil.checkWxHasLoginSuccess(context));
      bodyData.put("isEmulator", NetworkInfoUtil.isEmulator(context) ? 1 : 0);
      try {
        bodyData.put("cpu_cores", Runtime.getRuntime().availableProcessors());
      } catch (Throwable e) {
        e.printStackTrace();
      }

      // 设备不支持的平台不加入
      String supportPlat = AdConfigUtil.getSupportPlat(context);
      if (!TextUtils.isEmpty(supportPlat)) {
        JSONArray supportPlatArr = new JSONArray();
        JSONArray supportPlatJsonArr = new JSONArray(supportPlat);
        for (int i = 0; i < supportPlatJsonArr.length(); i++) {
          JSONObject jsonItem = supportPlatJsonArr.optJSONObject(i);
          int adPlat = jsonItem.optInt("AdPlat");
          if (jsonItem.optInt(adType, 0) > 0) {
            supportPlatArr.put(adPlat);
          }
        }
        bodyData.put("support_ad_plat", supportPlatArr);
      } else {
        Log.e(logTag, "getBodyJson: supportPlat is empty");
      }

      bodyData.put("support_bidding_plat", new JSONArray(AdConfigUtil.getSupportBiddingPlat()));

      // Lists only market apps that are installed, shown by a positive version code; the key is
      // left out when none are installed.
      JSONArray marketArray = new JSONArray();
      for (String packageName : com.melsanor.dzang.config.MarketConstants.MARKET_PACKAGES) {
        int vc = GameUtil.getAppVersionCode(context, packageName);
        if (vc > 0) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put(packageName, vc);
          marketArray.put(jsonObject);
        }
      }
      if (marketArray.length() > 0) {
        bodyData.put("market_version", marketArray);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bodyData;
  }

  private String getLocalIp(Context context) {
    return null;
  }

  public boolean isConnectedSuccess() {
    // Requires the handshake as well as a connected socket. Socket.isConnected stays true after
    // close, so it is connectServerSuccess, cleared by disconnect, that turns this false
    // afterwards.
    boolean connectSuccessTemp = socket != null && socket.isConnected() && connectServerSuccess;
    Log.d(logTag, "isConnectedSuccess: " + connectSuccessTemp + ", " + connectServerSuccess);
    return connectSuccessTemp;
  }

  public void disconnect() {
    // Can run more than once: the flag is set each time, and the socket is closed only if it is
    // still open. Closing makes the reader's blocked readFully throw, which leads the loop to its
    // exit. The handler threads keep running; destroy stops them.
    LogUtil.info(logTag, "disconnect: " + disconnected);

    disconnected = true;

    if (socket != null) {
      try {
        if (!socket.isClosed()) {
          socket.close();
          LogUtil.info(logTag, "disconnect: success " + serverIp + ", " + serverPort);
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(logTag, "disconnect: socket close exception: " + e.getMessage());
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
          Log.e(logTag, "disconnect: inputStream close exception: " + e.getMessage());
        }
      }

      connectServerSuccess = false;
    }
  }



  private void sendBytes(Socket socket, byte[] bytes) {
    // Writes the whole frame to the socket's stream. An IOException is printed and otherwise
    // ignored, so the caller isn't told that the request was lost.
    try {
      OutputStream outputStream = socket.getOutputStream();
      outputStream.write(bytes);
      LogUtil.info(logTag, "sendMsgToSever: end");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void destroy() {
    // Closes the connection and drops the listener, so later callbacks find no listener. It then
    // clears each handler's pending work and quits its looper, which also cancels a pending
    // timeout. Handlers whose threads were never created, because connect2 never reached
    // createHandlers, are skipped.
    Log.d(logTag, "destroy: ");

    disconnect();

    setListener(null);

    if (readHandler != null) {
      readHandler.removeCallbacksAndMessages(null);
      readHandler.getLooper().quit();
    }

    if (writeHandler != null) {
      writeHandler.removeCallbacksAndMessages(null);
      writeHandler.getLooper().quit();
    }

    if (managerHandler != null) {
      managerHandler.removeCallbacksAndMessages(null);
      managerHandler.getLooper().quit();
    }

    if (timerHandler != null) {
      timerHandler.removeCallbacksAndMessages(null);
      timerHandler.getLooper().quit();
    }


  }

  /* handler静态参数 */
  private static final int MSG_SOCKET_CONNECT_SUCCESS = 100;
  /**
   * Manager-thread codes: the handshake code signals success, and this one carries a control frame
   * in obj.
   */
  private static final int MSG_SOCKET_RECEIVE_MSG = 101;

  /**
   * Write-thread code that triggers sendNewSessionMsg.
   */
  private static final int MSG_WRITE_NEW_SESSION = 1000;

  /**
   * Timer-thread code for the pull timeout, removed once both done handlers have run.
   */
  private static final int TIME_MSG_PULL_AD = 10000;

  /**
   * Callbacks arrive on different threads. onConnectSuccess fires on the manager thread,
   * onPullTimeOut on the timer thread and onDisconnected on the reader thread. The list and
   * session callbacks fire on whichever thread completes that step, including the caller of
   * connect2 on the cache fallback.
   */
  public interface AdSocketListener {
    void onConnectSuccess();

    void onSessionParsed();

    void onPullTimeOut();

    void onDisconnected();

    void onApiAdList(List<ParallelAdBean> apiAdList);

    void onSdkAdList(List<ParallelAdBean> sdkParallelAdBeanList);
  }

  public void setListener(AdSocketListener listener) {
    this.listener = listener;
  }

  public long getElapsedTime() {
    // Milliseconds since construction; abs keeps the value non-negative if the wall clock moves
    // back.
    return Math.abs(System.currentTimeMillis() - createTime);
  }

  @Override
  public String toString() {
    // Snapshot of the connection and session state for logs; the pool settings are not included.
    return "AdSocketClient{" +
            "TAG='" + logTag + '\'' +
            ", connectServerSuccess=" + connectServerSuccess +
            ", session_id='" + sessionId + '\'' +
            ", ad_tag='" + adTag + '\'' +
            ", pull_type='" + pullType + '\'' +
            ", parallel_num=" + parallelNum +
            ", strategy='" + strategy + '\'' +
            ", batch_id='" + batchId + '\'' +
            ", probe_id='" + probeId + '\'' +
            ", ad_type='" + adType + '\'' +
            ", ad_position='" + adPosition + '\'' +
            ", useCacheConfig='" + useCacheConfig + '\'' +
            ", disconnect=" + disconnected +
            ", socket=" + socket +
            '}';
  }
}
