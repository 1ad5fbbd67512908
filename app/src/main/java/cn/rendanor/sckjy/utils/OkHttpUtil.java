package cn.rendanor.sckjy.utils;

import android.util.Log;

import cn.rendanor.sckjy.utils.CallBack.NetCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具类：整个应用共用一个OkHttpClient，所有请求都是异步的。
 * The callbacks run on OkHttp's thread (see CallBack.NetCallBack).
 */
public class OkHttpUtil {
    static final String TAG = OkHttpUtil.class.getName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Lazily created on first getInstance call. The constructor is private, so this is the only
     * instance.
     */
    private static OkHttpUtil okHttpUtil;
    private final OkHttpClient client;

    public static OkHttpUtil getInstance() {
        if (okHttpUtil == null) {
            okHttpUtil = new OkHttpUtil();
        }
        return okHttpUtil;
    }

    private OkHttpUtil() {
        client = new OkHttpClient();
    }

    //    异步GET请求
    public void getDataAsynFromNet(String url, NetCallBack callBack) {
        enqueue(url, null, null, callBack);
    }

    //    带token的异步GET请求，token放在请求头Authorization里
    public void getDataAsynFromNet(String url, String token, NetCallBack callBack) {
        enqueue(url, token, null, callBack);
    }

    //    异步POST请求，json作为请求体（登录）
    public void postDataAsynToNet(String url, String json, NetCallBack callBack) {
        enqueue(url, null, RequestBody.create(json, JSON), callBack);
    }

    /**
     * A body makes it a POST, otherwise a GET. A null or malformed url (e.g.
     * Urls.getINSTITUTION(null)) can't become a request: it is reported to failed() like a
     * transport error, also on OkHttp's thread, with a null call.
     */
    private void enqueue(String url, String token, RequestBody body, NetCallBack callBack) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.d(TAG, "enqueue: 无效的地址 " + url);
            IOException error = new IOException("invalid url: " + url, e);
            client.dispatcher().executorService().execute(() -> callBack.failed(null, error));
            return;
        }
        if (token != null) {
            builder.header("Authorization", token);
        }
        if (body != null) {
            builder.post(body);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is not checked: 4xx/5xx answers go to success as well.
                callBack.success(call, response);
            }
        });
    }
}
