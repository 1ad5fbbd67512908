/*
 * Shows either the service text or the privacy text in an HtmlTextView, chosen by the "type"
 * extra: 9, which is also the default, picks service, and any other value picks privacy. Both
 * texts come from one request to the contacts URL and are cut out of the raw body by searching for
 * fixed markers rather than by parsing JSON, then passed through CommonUtils.unicode2chinese. A
 * failed request, or a cut that goes out of range, shows a fixed error heading instead.
 */
package cn.rendanor.sckjy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.UiUtils;
import cn.rendanor.sckjy.utils.Urls;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class ServiceActivity extends AppCompatActivity {
    private Intent intent;
    private ImageView ivBack;
    private OkHttpUtil okHttpUtil;
    private Context mContext;
    private final static int FW_BACK = 9;
    Handler uihandler = new Handler(Looper.getMainLooper());
    HtmlTextView htmlTextView;

    /**
     * Also feeds the title lookup in UiUtils.index2Menu.
     */
    Integer type = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        okHttpUtil = OkHttpUtil.getInstance();
        mContext = this;
        intent = getIntent();
        type = intent.getIntExtra("type",9);
        initView();

    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        ivBack = findViewById(R.id.back_btn);
        ivBack.setOnClickListener(v -> {
            // Returns result code 9 with the intent this screen was started with.
            setResult(FW_BACK, intent);
            finish();
        });

        TextView tvMenu =  findViewById(R.id.tv_menu);
        String name = UiUtils.index2Menu(type);

        tvMenu.setText(name);

        htmlTextView = findViewById(R.id.html_text);
        String url = Urls.getCONTACTS();
        okHttpUtil.getDataAsynFromNet(url, new NetCallBack() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String text = response.body().string();
                String service;
                String privacy;
                try {
                    // The service text runs from just after its marker to three characters before
                    // the next marker. A missing end marker gives -1, the end index becomes
                    // negative and substring throws into the catch.
                    int pos1 = text.indexOf("\"service\",\"value\":\"");
                    int pos2 = text.indexOf("{\"id\":13");
                    service = text.substring(pos1+"\"service\",\"value\":\"".length(),pos2-3);

                    pos1 = text.indexOf("\"privacy\",\"value\":\"");
                    pos2 = text.length();
                    // The privacy text runs from just after its marker to three characters before
                    // the end of the body.
                    privacy = text.substring(pos1+"\"privacy\",\"value\":\"".length(),pos2-3);
                } catch (Exception e) {
                    uihandler.post(() -> htmlTextView.setHtml("<h1>网络错误，获取失败</h1>"));
                    return;
                }

                // unicode2chinese runs after the cut, so the markers are matched against the raw
                // body.
                service = CommonUtils.unicode2chinese(service);
                privacy = CommonUtils.unicode2chinese(privacy);

                String finalService = service;

                String finalPrivacy = privacy;
                // type is compared as text, so only the value 9 selects the service text.
                if("9".equals(String.valueOf(type))){
                    uihandler.post(() -> htmlTextView.setHtml(finalService));
                }else {
                    uihandler.post(() -> htmlTextView.setHtml(finalPrivacy));
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                uihandler.post(() -> htmlTextView.setHtml("<h1>网络错误，获取失败</h1>"));
            }
        });
    }
}
