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
import cn.rendanor.sckjy.fragment.bean.CaseItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.Urls;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows one article (title, date and HTML content) of /api/article/<id>, where the id is the
 * "id" String extra. Cases, news and policies all open it.
 */
public class CasedetailActivity extends AppCompatActivity {
    Context mContext;
    TextView tvTitle, tvDate;
    private WebView wvContent;

    private ImageView ivBack;
    private OkHttpUtil okHttpUtil;
    private Intent intent;
    final static String TAG = CasedetailActivity.class.getName();

    private final static int RESULTCODE_CASE = 1;

    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casedetail);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        // Views are bound before the request starts, because the callback writes into them.
        initView();
        intent = getIntent();
        int id = Integer.parseInt(intent.getStringExtra("id"));
        okHttpUtil.getDataAsynFromNet(Urls.getCASEDETAIL(id), callBack);
    }

    /**
     * Views are only touched inside runnables posted to uiHandler, which runs on the main looper.
     * The detail carries its HTML under "content" already, so the body is not renamed.
     */
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            String text = response.body().string();
            final CaseItem item;
            try {
                item = new Gson().fromJson(text, CaseItem.class);
            } catch (Exception e) {
                uiHandler.post(() -> tvTitle.setText(getResources().getString(R.string.no_data)));
                return;
            }
            // Without content there is no article to show: only the title field says so.
            if (item != null && item.getContent() != null) {
                uiHandler.post(() -> {
                    tvTitle.setText(item.getTitle());
                    tvDate.setText(item.getCreated_at());
                    loadContent(item.getContent());
                });
            } else {
                uiHandler.post(() -> tvTitle.setText(getResources().getString(R.string.no_data)));
            }
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "failed: 网络加载失败");
            uiHandler.post(() -> tvTitle.setText(getResources().getString(R.string.no_data)));
        }
    };

    /**
     * Wraps the fragment in a bare html/body document, as OrgdetailActivity does.
     */
    final void loadContent(String content) {
        content = "<html><body>" + content + "</body></html>";
        wvContent.loadDataWithBaseURL("", content, "text/html", "UTF-8", "about:blank");
        wvContent.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private void initView() {
        ivBack = findViewById(R.id.back_btn);
        tvTitle = findViewById(R.id.tv_case_detail_title);
        tvDate = findViewById(R.id.tv_case_detail_date);
        wvContent = findViewById(R.id.wv_case_detail_content);
        ivBack.setOnClickListener(v -> {
            // Back returns RESULTCODE_CASE (1) with the launching intent; the callers ignore it.
            setResult(RESULTCODE_CASE, intent);
            finish();
        });
        TextView tvMenu = findViewById(R.id.tv_menu);
        tvMenu.setText(getResources().getString(R.string.article_detail));
    }
}
