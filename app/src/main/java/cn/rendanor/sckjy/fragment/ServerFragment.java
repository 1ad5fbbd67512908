package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.utils.Urls;

/**
 * 服务页面: six service circles (3 to 8 of Urls.getServer / getTotal), each with its total. A tap
 * opens that service's page in the WebView, with a progress bar while it loads. BACK, from
 * MainActivity.onKeyDown or on a tab change (hideProgressView), closes the page again.
 */
public class ServerFragment extends Fragment {
    static final String TAG = ServerFragment.class.getName();
    /**
     * The circle keys of Urls.getServer and Urls.getTotal, in the order of R.array.server_names.
     */
    private static final int[] CIRCLES = {3, 4, 5, 6, 7, 8};

    Context mContext;
    private ImageView backBtn;
    private TextView tvMenu;
    private View circlesView;
    private GridLayout glCircles;
    private WebView webView;
    private ProgressBar progressBar;
    private String[] names;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server, container, false);
        // The back button casts this to MainActivity, the only host.
        mContext = getActivity();
        names = getResources().getStringArray(R.array.server_names);
        initView(view);
        bindCircles(inflater);
        return view;
    }

    private void initView(View view) {
        backBtn = view.findViewById(R.id.back_btn);
        tvMenu = view.findViewById(R.id.tv_menu);
        circlesView = view.findViewById(R.id.sv_server_circles);
        glCircles = view.findViewById(R.id.gl_server_circles);
        webView = view.findViewById(R.id.wv_server);
        progressBar = view.findViewById(R.id.pb_server);
        tvMenu.setText(getResources().getString(R.string.server_title));
        // With a page open the button closes it; otherwise it goes back to the services tab.
        backBtn.setOnClickListener(v -> {
            if (webView.getVisibility() == View.VISIBLE) {
                closeServer();
            } else {
                ((MainActivity) mContext).showMidFragment();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView; the bar hides once the page is done.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * One circle per key, two in a row: the total inside the circle, the name below it. The
     * circle's key is kept on its tag.
     */
    private void bindCircles(LayoutInflater inflater) {
        for (int i = 0; i < CIRCLES.length; i++) {
            View item = inflater.inflate(R.layout.item_server_circle, glCircles, false);
            TextView tvTotal = item.findViewById(R.id.tv_server_total);
            TextView tvName = item.findViewById(R.id.tv_server_name);
            // getTotal gives a whole number as a double; it is shown without the ".0".
            tvTotal.setText(String.valueOf((long) Urls.getTotal(CIRCLES[i])));
            tvName.setText(names[i]);
            item.setTag(CIRCLES[i]);
            item.setOnClickListener(v -> openServer((int) v.getTag()));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            glCircles.addView(item, params);
        }
    }

    private void openServer(int circle) {
        tvMenu.setText(names[circle - CIRCLES[0]]);
        circlesView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(Urls.getServer(circle));
    }

    private void closeServer() {
        webView.stopLoading();
        // A blank page, so the next circle never shows the previous page while it loads.
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        circlesView.setVisibility(View.VISIBLE);
        tvMenu.setText(getResources().getString(R.string.server_title));
    }

    /**
     * BACK with a service page open closes the page and is consumed; anything else is left to
     * the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE) {
            closeServer();
            return true;
        }
        return false;
    }
}
