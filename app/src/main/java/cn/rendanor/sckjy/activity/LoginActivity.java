/*
 * A login screen: the button checks both fields, hashes the password with CommonUtils.shaEncrypt
 * and posts a JSON body of username and password through the shared OkHttpUtil. The answer is
 * handled in a NetCallBack, and every toast, the save of the user and the finish are handed to
 * uiHandler so they run on the main looper. Only an answer holding a token stores the user and the
 * login flag before closing; the back button finishes without setting any result, so the caller
 * sees the default cancel result.
 */
package cn.rendanor.sckjy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.UserSp;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 名称: 登录界面
 * Posts the user name and the SHA-1 of the password; a token in the answer saves the user and
 * closes the screen with RESULT_OK, otherwise the server's message is shown.
 */
public class LoginActivity extends AppCompatActivity {
    static final String TAG = LoginActivity.class.getName();
    Context mContext;
    private EditText etName, etPassword;
    private OkHttpUtil okHttpUtil;
    /**
     * The network callbacks pass all toast, preference and finish work to this handler, which runs
     * it on the main looper.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        TextView tvMenu = findViewById(R.id.tv_menu);
        tvMenu.setText(R.string.user_login);
        etName = findViewById(R.id.et_login_name);
        etPassword = findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        // The name is trimmed, so a name of only spaces counts as empty, while the password is
        // hashed exactly as typed, spaces included.
        String name = etName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An empty field sends nothing.
        if ("".equals(name) || "".equals(password)) {
            ToastUtil.showDefaultToast(mContext, getString(R.string.user_login_empty));
            return;
        }
        // The hash, not the typed password, is both sent to the server and later kept in UserSp.
        String pwd = CommonUtils.shaEncrypt(password);
        JsonObject json = new JsonObject();
        json.addProperty("username", name);
        json.addProperty("password", pwd);
        okHttpUtil.postDataAsynToNet(Urls.getLOGIN(), json.toString(), new NetCallBack() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String res = response.body().string();
                JsonObject answer;
                try {
                    // A body that is not a JSON object, such as an HTML error page, throws here
                    // and shows the general net_fail toast instead of a server message.
                    answer = JsonParser.parseString(res).getAsJsonObject();
                } catch (Exception e) {
                    uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getString(R.string.net_fail)));
                    return;
                }
                // A wrong pair answers {"message": ...} without a token.
                if (!answer.has("token")) {
                    // The server's message is shown as it is; an answer with neither token nor
                    // message falls back to the net_fail text.
                    String message = answer.has("message") ? answer.get("message").getAsString() : getString(R.string.net_fail);
                    uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, message));
                    return;
                }
                // The answer's name is the person's name, shown on the user tab.
                UserSp user = new UserSp(answer.get("name").getAsString(), pwd, answer.get("user_id").getAsInt(),
                        answer.get("token").getAsString());
                // The user and the login flag are written before setResult and finish, so the
                // caller is answered only after both are stored.
                uiHandler.post(() -> {
                    CommonUtils.saveUser2SharedPreferences(mContext, user);
                    CommonUtils.saveLoginStatus(mContext, true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                // A transport failure such as no connection or a timeout shows no_net, kept apart
                // from net_fail, which is used for answers that cannot be read.
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getString(R.string.no_net)));
            }
        });
    }
}
