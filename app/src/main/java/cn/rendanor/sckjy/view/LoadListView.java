package cn.rendanor.sckjy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.rendanor.sckjy.R;

/**
 * 上拉加载更多的 ListView
 * When the user scrolls to the last row, the loading footer shows and the listener is called
 * once; no further call happens until loadComplete ends that load.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    static final String TAG = LoadListView.class.getName();
    private View footer;
    private boolean isLoading = false;
    private int scrollState = SCROLL_STATE_IDLE;
    private ILoadListener iLoadListener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public LoadListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View footerRoot = LayoutInflater.from(context).inflate(R.layout.footer_load_more, this, false);
        footer = footerRoot.findViewById(R.id.load_more_layout);
        // Not selectable, so a tap on the footer never reaches the item click listener.
        addFooterView(footerRoot, null, false);
        setOnScrollListener(this);
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // A fling that ends on the last row.
        if (scrollState == SCROLL_STATE_IDLE && isLastRowVisible()) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only while the user moves the list, not when a layout alone shows the last row.
        if (scrollState != SCROLL_STATE_IDLE && isLastRowVisible()) {
            load();
        }
    }

    /**
     * The last data row, the one just above the footer, is on screen.
     */
    private boolean isLastRowVisible() {
        return getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
    }

    private void load() {
        if (isLoading || iLoadListener == null) {
            return;
        }
        isLoading = true;
        footer.setVisibility(View.VISIBLE);
        iLoadListener.onLoad();
    }

    /**
     * Ends the current load and hides the footer. count is the number of rows that came: 0 when
     * there were no more, -1 when loading failed. Safe to call from any thread.
     */
    public void loadComplete(int count) {
        Log.d(TAG, "loadComplete: " + count);
        uiHandler.post(() -> {
            isLoading = false;
            footer.setVisibility(View.GONE);
        });
    }

    /**
     * 加载更多数据的回调接口
     */
    public interface ILoadListener {
        void onLoad();
    }
}
