/*
 * Shows one alliance's profile, fetched by the numeric id passed in the "id" extra, and suggests
 * two randomly picked alliances from the full list. onCreate binds the views and then starts two
 * asynchronous requests; each callback parses the JSON and posts its view updates to uiHandler on
 * the main looper. Once the business-introduction page finishes loading in the WebView, Mobile
 * measures it and hands ideaScrollView the vertical offsets of the sections. The offsets come from
 * heightOne, heightTwo and heightThree, which the profile callback and Mobile fill in. The tab
 * RadioGroup and ideaScrollView drive each other, and isNeedScrollTo stops a tab change that came
 * from scrolling from scrolling the view again.
 */
package cn.rendanor.sckjy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.Alliance;
import cn.rendanor.sckjy.fragment.bean.AllianceItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.IdeaScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * alliance detail screen
 */
public class AlliancedetailActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = AlliancedetailActivity.class.getName();
    private IdeaScrollView ideaScrollView;
    private OkHttpUtil okHttpUtil;
    private int id;
    private ImageView ivBack;
    Context mContext;
    private static final int RESULTCODE_ALLIANCE = 0;
    private ShineButton shineButton;
    /**
     * Saved ids of bookmarked alliances as read at start-up; the ShineButton listener copies it
     * but never writes back into it.
     */
    private List<String> checkList;
    private View layer;
    private Intent intent;

    //alliance data
    ImageView allianceLogo;
    TextView tvName, tvUrl, tvAddress, tvWx, tvIntroduction, tvCode, tvEmail, noHonor;
    WebView wvAlliance;
    LinearLayout four;
    private RadioGroup radioGroup;
    private LinearLayout headerParent;

    //company data
    ImageView ivOne, ivTwo;
    TextView tvOne, tvTwo;
    private LinearLayout oneLL, twoLL;

    /**
     * Section containers; three receives the honor TextViews and must be a LinearLayout because
     * getMeasureHeight casts it.
     */
    View one, two, three;

    Mobile mobile = new Mobile();

    private int measuredHeight = 0;

    /**
     * Section heights in pixels: heightOne is the introduction text, heightTwo is section two plus
     * the WebView, heightThree is the honors; Mobile adds them up into scroll offsets.
     */
    int heightOne = 0;

    private int heightTwo = 0;

    int heightThree = 0;

    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Scroll percentage last used to recolor the tab texts, so setRadioButtonTextColor can skip
     * changes smaller than 0.1.
     */
    private float currentPercentage = 0.0f;

    /**
     * False only while a tab is being checked because the scroll view reported a new section, so
     * that check does not scroll the view back.
     */
    private boolean isNeedScrollTo = true;

    /**
     * Recolors every tab for the current scroll percentage, darker alpha colour for the checked
     * one, and scrolls to the section whose index matches the checked tab.
     */
    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
                childAt.setTextColor(childAt.isChecked() ? getRadioCheckedAlphaColor(currentPercentage) : getRadioAlphaColor(currentPercentage));
                // RadioGroup.check calls this listener synchronously, so the flag set around the
                // check in bindView is still false here.
                if (childAt.isChecked() && isNeedScrollTo) {
                    ideaScrollView.setPosition(i);
                }

            }
        }
    };

    /**
     * load the alliance data url
     */
    NetCallBack netCall = new NetCallBack() {
        // Parses the single-alliance JSON and fills the profile views; a parse failure shows the
        // network-failure toast and returns without touching the views.
        @Override
        public void success(Call call, Response response) throws IOException {
            String result = response.body().string();
            Alliance alliance;
            try {
                alliance = new Gson().fromJson(result, Alliance.class);
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail)));
                return;
            }
            // All view work runs on the main looper through uiHandler.
            Runnable runnable = () -> {
                if (alliance != null) {
                    tvName.setText(alliance.getName());
                    // A missing value, an empty string or the literal text "null" all hide the
                    // row; otherwise the text is shown with an icon on its left, and the same rule
                    // is repeated for zip code, website, email and WeChat.
                    if (alliance.getAddress() == null || "".equals(alliance.getAddress()) || "null".equals(alliance.getAddress())) {
                        tvAddress.setVisibility(View.GONE);
                    } else {
                        tvAddress.setText(alliance.getAddress());
                        Drawable drawable = getResources().getDrawable(R.drawable.address);
                        // setCompoundDrawables draws nothing unless bounds are set, so the icon
                        // gets its own minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvAddress.setCompoundDrawables(drawable, null, null, null);
                        tvAddress.setVisibility(View.VISIBLE);
                    }
                    if (alliance.getZipcode() == null || "".equals(alliance.getZipcode()) || "null".equals(alliance.getZipcode())) {
                        tvCode.setVisibility(View.GONE);
                    } else {
                        tvCode.setText(alliance.getZipcode());
                        Drawable drawable = getResources().getDrawable(R.drawable.code);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvCode.setCompoundDrawables(drawable, null, null, null);
                        tvCode.setVisibility(View.VISIBLE);
                    }

                    if (alliance.getWebsite() == null || "".equals(alliance.getWebsite()) || "null".equals(alliance.getWebsite())) {
                        tvUrl.setVisibility(View.GONE);
                    } else {
                        tvUrl.setText(alliance.getWebsite());
                        Drawable drawable = getResources().getDrawable(R.drawable.url);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvUrl.setCompoundDrawables(drawable, null, null, null);
                        tvUrl.setVisibility(View.VISIBLE);
                    }

                    if (alliance.getContact().getEmail() == null || "".equals(alliance.getContact().getEmail()) || "null".equals(alliance.getContact().getEmail())) {
                        tvEmail.setVisibility(View.GONE);
                    } else {
                        tvEmail.setText(alliance.getContact().getEmail());
                        Drawable drawable = getResources().getDrawable(R.drawable.email);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvEmail.setCompoundDrawables(drawable, null, null, null);
                        tvEmail.setVisibility(View.VISIBLE);
                    }

                    if (alliance.getWechat() == null || "".equals(alliance.getWechat()) || "null".equals(alliance.getWechat())) {
                        tvWx.setVisibility(View.GONE);
                    } else {
                        tvWx.setText(alliance.getWechat());
                        Drawable drawable = getResources().getDrawable(R.drawable.wx);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvWx.setCompoundDrawables(drawable, null, null, null);
                        tvWx.setVisibility(View.VISIBLE);
                    }

                    // Logo is loaded from the application context and cropped to a circle.
                    Glide.with(getApplicationContext()).load(Urls.getallianceCover(alliance.getCover())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(allianceLogo);
                    tvIntroduction.setText(alliance.getIntroduction());
                    Log.d(TAG, "success: 1111:" + (tvIntroduction.getLineHeight() * tvIntroduction.getLineCount()));
                    // Feeds into the second offset passed to ideaScrollView in Mobile. setText has
                    // already laid the new text out in lines; the view's height is not updated yet.
                    heightOne = tvIntroduction.getLineHeight() * tvIntroduction.getLineCount();
                    // An empty introduction still loads a placeholder page, so onPageFinished
                    // fires and the section offsets still get computed.
                    if (alliance.getBusiness_introduction() == null || "".equals(alliance.getBusiness_introduction()) || "null".equals(alliance.getBusiness_introduction())) {
                        loadContent("<span style='font-size:18px;'>暂待上传</span>");
                    } else {
                        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        //screen width in dp
                        int mScreenWidth = (int) (metrics.widthPixels / metrics.density);
                        String business_introduction = alliance.getBusiness_introduction();
                        String picString = "";
                        // Each business image is appended after the text as an img tag whose width
                        // equals the screen width in dp.
                        for (String s : alliance.getBusiness_images()) {
                            String img = "<img width ='" + (mScreenWidth) + "' src='" + Urls.getNewsPolicysImg(s) + "'></img>";
                            picString = picString + img;
                        }
                        loadContent(business_introduction + picString);
                    }
                    // Reset before adding up, since every profile response recomputes it.
                    heightThree = 0;
                    // With no honors, one line height of the placeholder text is counted.
                    if (alliance.getHonor() == null || "".equals(alliance.getHonor()) || "null".equals(alliance.getHonor())) {
                        noHonor.setVisibility(View.VISIBLE);
                        heightThree += noHonor.getLineHeight();
                    } else {
                        noHonor.setVisibility(View.GONE);
                        // Honor is expected to be a JSON array of strings, and each entry becomes
                        // its own 16sp TextView in section three; text that does not parse as such
                        // an array is shown whole in a single TextView.
                        try {
                            List<String> honors = new Gson().fromJson(alliance.getHonor(), new TypeToken<List<String>>() {
                            }.getType());

                            for (String honor : honors) {
                                TextView textView = new TextView(mContext);
                                textView.setText(honor);
                                textView.setTextSize(16);
                                ((LinearLayout) three).addView(textView);
                                heightThree += textView.getLineHeight();
                            }
                        } catch (Exception e) {
                            TextView textView = new TextView(mContext);
                            textView.setText(alliance.getHonor());
                            textView.setTextSize(16);
                            ((LinearLayout) three).addView(textView);
                            heightThree += textView.getLineHeight();
                        }
                    }
                    // Adds the measured heights of all children of three, which by now include the
                    // honor TextViews added above.
                    heightThree += getMeasureHeight(three);
                    // Keywords are shown as padded, tinted chips in section four, and all of them
                    // share one LayoutParams instance with 10 px margins.
                    if (alliance.getKeywords() != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);

                        for (String keyword : alliance.getKeywords()) {
                            TextView textView = new TextView(mContext);
                            textView.setText(keyword);
                            textView.setTextColor(getResources().getColor(R.color.btn_press_bg_color));
                            textView.setBackground(mContext.getResources().getDrawable(R.drawable.my_text_view));
                            textView.setPadding(10, 10, 10, 10);
                            textView.setLayoutParams(layoutParams);
                            four.addView(textView);
                        }
                    }
                } else {
                    Log.d(TAG, "success: alliance数据为空");
                    uiHandler.post(() -> {
                        tvName.setText(getResources().getString(R.string.no_team));
                        ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                    });
                }
            };
            uiHandler.post(runnable);

        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail)));
        }

        // Wraps the HTML in a page, forces every img tag in it to the screen width in dp, and
        // loads it with JavaScript disabled; mClient reports the finished load to Mobile.
        private void loadContent(String data) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            //screen width in dp
            int mScreenWidth = (int) (metrics.widthPixels / metrics.density);
            String storeInfo = "<html><body>" + data + "</body></html>";
            // The replacement also covers img tags written inside the introduction text, not only
            // the business images.
            if (storeInfo.contains("<img")) {
                storeInfo = storeInfo.replaceAll("<img", "<img width ='" + mScreenWidth + "'");
            }
            wvAlliance.setHorizontalScrollBarEnabled(false);
            wvAlliance.setVerticalScrollBarEnabled(false);
            wvAlliance.getSettings().setJavaScriptEnabled(false);
            wvAlliance.setWebViewClient(mClient);
            // Loaded with an empty base URL and about:blank as history URL, so relative links in
            // the HTML have no base to resolve against.
            wvAlliance.loadDataWithBaseURL("", storeInfo, "text/html", "UTF-8", "about:blank");
            wvAlliance.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    };

    /**
     * Fetches the list of all alliances and fills the two recommendation cards from two randomly
     * chosen entries.
     */
    NetCallBack allAllianceNetCall = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // Before parsing, every "abstract" key in the text is renamed to "content"; abstract
            // is reserved in Java, so no plain field can carry that name.
            String result = response.body().string();
            //数据格式化
            result = result.replaceAll("\"abstract\":", "\"content\":");
            List<AllianceItem> list;
            try {
                list = new Gson().fromJson(result, new TypeToken<List<AllianceItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail)));
                return;
            }
            Runnable runnable = () -> {
                // Glide refuses a destroyed activity, and a closed screen needs nothing shown.
                if (isDestroyed()) {
                    return;
                }
                // An empty list is rejected here, before getIndex, because Random.nextInt needs a
                // positive bound.
                if (list == null || list.size() == 0) {
                    ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                    Log.d(TAG, "success: mData数据为空");
                } else {
                    List<AllianceItem> mtemp = new ArrayList<>();
                    // getIndex always returns two indices, so mtemp always has two entries; they
                    // are drawn independently and can point to the same alliance, for example both
                    // 0 when the list has one item.
                    List<Integer> index = getIndex(list.size());
                    for (Integer integer : index) {
                        mtemp.add(list.get(integer));
                    }
                    Glide.with(mContext).load(Urls.getallianceCover(mtemp.get(0).getCover())).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(ivOne);
                    tvOne.setText(mtemp.get(0).getName());
                    // The user id stored as the tag is what onClick reads to open that alliance.
                    tvOne.setTag(mtemp.get(0).getUser_id());
                    Glide.with(mContext).load(Urls.getallianceCover(mtemp.get(1).getCover()))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(ivTwo);
                    tvTwo.setText(mtemp.get(1).getName());
                    tvTwo.setTag(mtemp.get(1).getUser_id());
                }
            };
            uiHandler.post(runnable);
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail)));
        }
    };

    /**
     * Each finished page load makes Mobile recompute the section offsets from the WebView's
     * height.
     */
    WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            mobile.onGetWebContentHeight();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, so with no "id" extra the screen still shows its empty layout,
        // without views bound or data requested.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alliancedetail);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        intent = getIntent();
        if (intent.getStringExtra("id") == null) {
            return;
        }
        // The extra is a string; text that is not a number makes Integer.valueOf throw.
        id = Integer.valueOf(intent.getStringExtra("id"));
        //绑定view
        bindView();
        //获取网络数据
        bingData();

    }

    /**
     * 网络加载数据
     */
    private void bingData() {
        // A null or empty saved list becomes an empty mutable list, so the lookups and the copy
        // below need no null checks.
        checkList = CommonUtils.getAllianceCheckList(mContext);
        if (checkList == null || checkList.size() == 0) {
            checkList = new ArrayList<>();
        }

        // Both requests start together and their callbacks may finish in either order; they write
        // to separate views.
        okHttpUtil.getDataAsynFromNet(Urls.getAlliance(id), netCall);
        okHttpUtil.getDataAsynFromNet(Urls.getALLIANCE(), allAllianceNetCall);
        shineButton.setBtnFillColor(getResources().getColor(R.color.btn_press_color));
        // The bookmark button starts checked when this id is already in the saved list.
        for (String s : checkList) {
            if (String.valueOf(id).equals(s)) {
                shineButton.setChecked(true);
            }
        }
        shineButton.setOnCheckStateChangeListener((view, checked) -> {
            System.out.println(id);
            String userId = String.valueOf(id);
            // Each toggle starts from the list read at start-up, not from earlier toggles, then
            // clears the stored list and saves the edited copy.
            List<String> checkList2 = new ArrayList<>(checkList);
            if (checked) {
                checkList2.add(userId);
            } else {
                checkList2.remove(userId);
            }
            CommonUtils.deleteAllianceCheckList(mContext);
            CommonUtils.saveAllianceCheckList(mContext, checkList2);
        });
    }

    private void bindView() {
        ivBack = findViewById(R.id.back_btn);
        ivBack.setOnClickListener(v -> {
            // Returns result code 0 with the launching intent, adding "enable" set to true.
            AlliancedetailActivity.this.setResult(RESULTCODE_ALLIANCE, intent.putExtra("enable", true));
            this.finish();
        });

        noHonor = findViewById(R.id.tv_no_honor);
        allianceLogo = findViewById(R.id.iv_alliance_icon);
        tvName = findViewById(R.id.tv_alliance_name);
        tvAddress = findViewById(R.id.tv_alliance_address);

        tvCode = findViewById(R.id.tv_alliance_code);
        tvUrl = findViewById(R.id.tv_alliance_url);
        tvEmail = findViewById(R.id.tv_alliance_email);
        tvWx = findViewById(R.id.tv_alliance_wx);
        //下划线
        tvUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUrl.setOnClickListener(listener);
        tvIntroduction = findViewById(R.id.tv_introduction);
        ideaScrollView = findViewById(R.id.idea_sv);
        radioGroup = findViewById(R.id.radioGroup);
        headerParent = findViewById(R.id.header_parent);
        ivOne = findViewById(R.id.iv_more_one);
        ivTwo = findViewById(R.id.iv_more_two);
        tvOne = findViewById(R.id.tv_more_one);
        tvTwo = findViewById(R.id.tv_more_two);
        oneLL = findViewById(R.id.one_ll);
        twoLL = findViewById(R.id.two_ll);
        oneLL.setOnClickListener(this);
        twoLL.setOnClickListener(this);
        shineButton = findViewById(R.id.shine_btn);
        layer = findViewById(R.id.layer);
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The tab bar starts fully transparent; onChanged fades it in as the view scrolls.
        radioGroup.setAlpha(0f);
        // The first tab is checked before radioGroupListener is attached, so this initial check
        // does not scroll anything.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        ideaScrollView.setOnScrollChangedColorListener(new IdeaScrollView.OnScrollChangedColorListener() {
            @Override
            public void onChangedFirstColor(float firstPercentage) {
            }

            @Override
            public void onChangedSecondColor(float secondPercentage) {
            }

            @Override
            public void onChanged(float currentPercentage) {
                // Above 0.9 the bar snaps to fully opaque; for example 0.95 gives alpha 255, while
                // 0.5 gives 127.
                float e = currentPercentage > 0.9f ? 1.0f : currentPercentage;
                int alphaColor = getAlphaColor(e);
                radioGroup.setBackgroundDrawable(new ColorDrawable(alphaColor));
                radioGroup.setAlpha(currentPercentage > 0.9f ? 1 : currentPercentage);
                setRadioButtonTextColor(currentPercentage);
            }
        });
        // Scrolling into another section checks the matching tab, and the flag keeps that check
        // from calling setPosition again.
        ideaScrollView.setOnSelectedIndicateChangedListener(position -> {
            isNeedScrollTo = false;
            radioGroup.check(radioGroup.getChildAt(position).getId());
            isNeedScrollTo = true;
        });
        radioGroup.setOnCheckedChangeListener(radioGroupListener);
        wvAlliance = findViewById(R.id.wv_alliance);
    }

    public void setRadioButtonTextColor(float currentPercentage) {
        // Repaints only after the percentage moves by at least 0.1; with a stored value of 0.0, a
        // new value of 0.05 is skipped, while 0.12 repaints and becomes the stored value.
        if (Math.abs(currentPercentage - this.currentPercentage) >= 0.1f) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
                childAt.setTextColor(childAt.isChecked() ? getRadioCheckedAlphaColor(currentPercentage) : getRadioAlphaColor(currentPercentage));
            }
            this.currentPercentage = currentPercentage;
        }
    }

    /**
     * Measures v with no size limit and returns the sum of its children's measured heights, so the
     * container's own padding is not counted; v must be a LinearLayout or the cast throws.
     */
    public int getMeasureHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int sum = 0;
        LinearLayout viewGroup = (LinearLayout) v;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            sum += viewGroup.getChildAt(i).getMeasuredHeight();
        }
        Log.d(TAG, "getMeasureHeight: " + sum);
        return sum;
    }

    /**
     * Fixed RGB with alpha scaled from e in 0..1; for example e = 0.5 gives (int) 127.5 = 127.
     */
    public int getAlphaColor(float e) {
        return Color.argb((int) (e * 255), 9, 193, 244);
    }

    public int getRadioCheckedAlphaColor(float e) {
        return Color.argb((int) (e * 255), 68,68,68);
    }

    public int getRadioAlphaColor(float e) {
        return Color.argb((int) (e * 255), 255,255,255);
    }

    /**
     * Returns exactly two indices in [0, num), each drawn on its own; num must be positive.
     */
    final List<Integer> getIndex(int num) {
        List<Integer> list = new ArrayList<>();
        Random rand = new Random();
        for (int i = 0; i < 2; i++) {
            int data = rand.nextInt(num);
            Log.d(TAG, "success: 随机数---：" + data);
            list.add(data);
        }
        return list;
    }

    View.OnClickListener listener = v -> {
        // Strips the text of the website string resource from the shown text and opens what
        // remains with an ACTION_VIEW intent.
        String url = tvUrl.getText().toString();
        //replace TextView constant String
        url = url.replace(getResources().getString(R.string.website), "");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    };

    //跳转至新的详情界面
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_ll:
            case R.id.two_ll:
                ViewGroup vg = (ViewGroup) v;
                // Expects the card's second child to be the name TextView whose tag holds the user
                // id; the tag is unboxed to int.
                TextView childAt = (TextView) vg.getChildAt(1);
                int Userid = (int) childAt.getTag();
                // Opens another instance of this screen for the chosen alliance, with the id
                // passed as a string to match what onCreate reads.
                Intent intent = new Intent(mContext, AlliancedetailActivity.class);
                intent.putExtra("id", String.valueOf(Userid));
                AlliancedetailActivity.this.startActivityForResult(intent, AlliancedetailActivity.RESULTCODE_ALLIANCE);
                break;
        }
    }

    /**
     * Turns the section heights into the scroll offsets ideaScrollView uses for its indicator.
     */
    class Mobile {
        @JavascriptInterface
        public void onGetWebContentHeight() {
            // Posted to the WebView so the measurement runs on the main thread after the current
            // layout pass.
            wvAlliance.post(() -> {
                // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the WebView reports its
                // full content height.
                wvAlliance.measure(0, 0);
                measuredHeight = wvAlliance.getMeasuredHeight();
                //获取加载html5的高度
                heightTwo = getMeasureHeight(two) + measuredHeight;
                // Start offsets of the sections plus the end of the last one; for example
                // heightOne 300, heightTwo 800 and heightThree 200 give 0, 300, 1100 and 1300.
                List<Integer> list = new ArrayList<>();
                list.add(0);
                list.add(heightOne);
                list.add(heightOne + heightTwo);
                list.add(heightOne + heightTwo + heightThree);
                ideaScrollView.setArrayDistance(list);
            });
        }
    }

}
