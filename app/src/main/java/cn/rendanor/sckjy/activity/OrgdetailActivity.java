/*
 * Shows one institution's details. onCreate binds the views, turns the "id" extra into a request
 * URL and starts an asynchronous fetch, whose callback parses the JSON into a TeamItem. View
 * updates are posted through uiHandler, which runs them on the main looper. Optional fields that
 * are empty, "null" or missing keep the text from the layout. The introduction is rendered as HTML
 * in a WebView, and tapping the website line opens the address in an outside viewer.
 */
package cn.rendanor.sckjy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class OrgdetailActivity extends AppCompatActivity {
    Context mContext;
    ImageView ivIcon;
    TextView tvName,tvAddress,tvCode,tvUrl,tvEmail;
    private WebView wvContent;

    private ImageView ivBack;
    private OkHttpUtil okHttpUtil;
    private Intent intent;
    final static  String TAG = OrgdetailActivity.class.getName();

    /**
     * Result code the back button hands back, together with an "enable" extra set to true.
     */
    private final static int RESULTCODE_TEAM = 5;

    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgdetail);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        // initView must run before the fetch starts, since the callback writes to the views it
        // looks up.
        initView();
        // getUrl on the next line and the back button both read intent, so it is set before
        // either.
        intent = getIntent();
        bindData(getUrl());
    }

    private void bindData(String url) {
        okHttpUtil.getDataAsynFromNet(url, callBack);
    }

    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            final TeamItem item;
            TeamItem bean = null;
            // The body is read once here; a parse error in the next step shows no_data in the name
            // field and nothing else.
            String text = response.body().string();
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(text,TeamItem.class);
            }catch (Exception e){
                uiHandler.post(() -> {
                    tvName.setText(getResources().getString(R.string.no_data));
                });
                return;
            }
            item = bean;
            // No item (an empty body) or a null introduction counts as no record: only the name
            // field is set, to no_team.
            if(item != null && item.getIntroduction() != null){
                Runnable runnable;
                runnable = () -> {
                    // Glide refuses a destroyed activity, and a closed screen needs nothing shown.
                    if (isDestroyed()) {
                        return;
                    }
                    tvName.setText(item.getName());
                    // Each optional line is filled only when its value is non-null, non-empty and
                    // not the literal text "null", and it is prefixed with its label string; e.g.
                    // a zipcode of "null" leaves tvCode as laid out.
                    if(item.getAddress() != null && !"".equals(item.getAddress()) && !"null".equals(item.getAddress())){
                        tvAddress.setText(getResources().getString(R.string.address) +item.getAddress());
                    }
                    if(item.getZipcode() != null && !"".equals(item.getZipcode()) && !"null".equals(item.getZipcode())){
                        tvCode.setText(getResources().getString(R.string.zipcode)+item.getZipcode());
                    }
                    if(item.getWebsite() != null && !"".equals(item.getWebsite()) && !"null".equals(item.getWebsite())){
                        tvUrl.setText(getResources().getString(R.string.website)+item.getWebsite());
                    }
                    if(item.getContact().getEmail() != null && !"".equals(item.getContact().getEmail()) && !"null".equals(item.getContact().getEmail())){
                        tvEmail.setText(getResources().getString(R.string.email)+item.getContact().getEmail());
                    }
                    // Urls turns the cover name into an image URL, and the image is drawn cropped
                    // to a circle.
                    Glide.with(mContext).load(Urls.getInstitutionsImg(item.getCover()))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(ivIcon);
                    loadContent(item.getIntroduction());
                };
                uiHandler.post(runnable);
            }else {
                uiHandler.post(() -> {
                    tvName.setText(getResources().getString(R.string.no_team));
                });
            }


        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            // A failed request shows no_data in the name field only.
            final Runnable runnable = () -> {
                tvName.setText(getResources().getString(R.string.no_data));
            };
            uiHandler.post(runnable);
        }
    };

    /**
     * Wraps the introduction in html and body tags and loads it with an empty base URL, UTF-8 and
     * about:blank as the history URL, so the fragment is shown as a whole page.
     */
    final void loadContent(String content){
        String content_head = "<html><body>";
        String content_end = "</body></html>";
        content = content_head+content+content_end;

        wvContent.loadDataWithBaseURL("",content, "text/html", "UTF-8", "about:blank");
        wvContent.setLayerType(View.LAYER_TYPE_NONE,null );

    }

    /**
     * Builds the request URL from the "id" string extra; a missing extra is passed on as null.
     */
    private String getUrl() {
        String id = intent.getStringExtra("id");
        return Urls.getINSTITUTION(id);
    }

    private void initView() {
        ivBack = findViewById(R.id.back_btn);
        tvName = findViewById(R.id.tv_org_name);
        tvAddress = findViewById(R.id.tv_org_address);
        tvCode = findViewById(R.id.tv_org_code);
        tvUrl = findViewById(R.id.tv_org_url);
        tvEmail = findViewById(R.id.tv_org_email);
        ivIcon = findViewById(R.id.iv_org_icon);
        wvContent = findViewById(R.id.wv_org_content);

        ivBack.setOnClickListener(v -> {
            setResult(RESULTCODE_TEAM, intent.putExtra("enable", true));
            finish();
        });

        // Underlines the website line so it reads as a link.
        tvUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvUrl.setOnClickListener(listener);
        TextView tvMenu =  findViewById(R.id.tv_menu);
        // The title comes from menu index 2 in UiUtils.
        String name = UiUtils.index2Menu(2);
        tvMenu.setText(name);

    }

    View.OnClickListener listener = (view)->{
        // Recovers the address by removing the website label from the shown text, so the label
        // followed by an address gives back the address alone, which is then parsed into a VIEW
        // intent.
        String url = tvUrl.getText().toString().replace(getResources().getString(R.string.website),"");
        Intent intent1 =  new Intent();
        intent1.setAction("android.intent.action.VIEW");
        Uri uri =  Uri.parse(url);
        intent1.setData(uri);
        startActivity(intent1);
    };

}
