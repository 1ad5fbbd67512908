package cn.rendanor.sckjy.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holder of the network callback that OkHttpUtil takes.
 */
public class CallBack {

    /**
     * Both methods run on OkHttp's thread, so views must be touched through a Handler of the main
     * looper. success gets every HTTP answer, whatever its status, with the body not yet read;
     * failed gets only transport errors (no connection, timeout, a URL that can't be used).
     */
    public interface NetCallBack {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
