package cn.rendanor.sckjy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.bean.TeamItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.UiUtils;
import cn.rendanor.sckjy.utils.Urls;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows one achievement (name, summary and HTML introduction), fetched by the "id" extra of the
 * launching intent. "from" names the opener: "achFrg" (home and the achievement list) or "search".
 */
public class AchievementActivity extends AppCompatActivity {
    Context mContext;
    TextView tvName, tvContent;
    private WebView wvIntroduction;

    private ImageView ivBack;
    private OkHttpUtil okHttpUtil;
    private Intent intent;
    final static String TAG = AchievementActivity.class.getName();

    /**
     * HomeFragment enables its achievement list again only when this code comes back, so every
     * way out of this screen returns it.
     */
    private final static int RESULTCODE_ACHIEVEMENT = 2;

    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        // Views are bound before the request starts, because the callback writes into them.
        initView();
        intent = getIntent();
        Log.d(TAG, "onCreate: from " + intent.getStringExtra("from"));
        okHttpUtil.getDataAsynFromNet(Urls.getACHIEVEMENT(intent.getStringExtra("id")), callBack);
    }

    /**
     * Views are only touched inside runnables posted to uiHandler, which runs on the main looper.
     */
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // "abstract" is renamed so the summary maps onto TeamItem's content field, as the
            // achievement lists do.
            String text = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            final TeamItem item;
            try {
                item = new Gson().fromJson(text, TeamItem.class);
            } catch (Exception e) {
                uiHandler.post(() -> tvName.setText(getResources().getString(R.string.no_data)));
                return;
            }
            // Without an introduction there is no record to show: only the name field says so.
            if (item != null && item.getIntroduction() != null) {
                uiHandler.post(() -> {
                    tvName.setText(item.getName());
                    tvContent.setText(item.getContent());
                    loadContent(item.getIntroduction());
                });
            } else {
                uiHandler.post(() -> tvName.setText(getResources().getString(R.string.no_data)));
            }
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "failed: 网络加载失败");
            uiHandler.post(() -> tvName.setText(getResources().getString(R.string.no_data)));
        }
    };

    /**
     * Wraps the fragment in a bare html/body document, as OrgdetailActivity does.
     */
    final void loadContent(String content) {
        content = "<html><body>" + content + "</body></html>";
        wvIntroduction.loadDataWithBaseURL("", content, "text/html", "UTF-8", "about:blank");
        wvIntroduction.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private void initView() {
        ivBack = findViewById(R.id.back_btn);
        tvName = findViewById(R.id.tv_ach_name);
        tvContent = findViewById(R.id.tv_ach_content);
        wvIntroduction = findViewById(R.id.wv_ach_introduction);
        ivBack.setOnClickListener(v -> goBack());
        TextView tvMenu = findViewById(R.id.tv_menu);
        tvMenu.setText(UiUtils.index2Menu(1));
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Returns RESULTCODE_ACHIEVEMENT (2) with "enable" = true added to the launching intent.
     */
    private void goBack() {
        setResult(RESULTCODE_ACHIEVEMENT, intent.putExtra("enable", true));
        finish();
    }
}
