package cn.rendanor.sckjy.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.rendanor.sckjy.R;

/**
 * 下拉刷新控件
 * Wraps one list (its only XML child). Pulling the list down while it is at its top brings a
 * header down from above; let go past the header's height and onRefresh runs on a background
 * thread until finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout {
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_DONE = 3;
    /** Preferences file of the last refresh times, one key per id. */
    private static final String PREFS = "refreshable_view";

    private final View header;
    private final ProgressBar progressBar;
    private final TextView description;
    private final TextView updateAt;
    private final LayoutParams headerLayoutParams;
    /** Top margin that hides the header: minus its height. */
    private final int hideHeaderHeight;
    private final int touchSlop;
    private final SharedPreferences preferences;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private PullToRefreshListener mListener;
    private int mId = -1;
    private int currentStatus = STATUS_DONE;
    private float yDown;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = LayoutInflater.from(context).inflate(R.layout.header_refresh, this, false);
        progressBar = header.findViewById(R.id.pb_refresh);
        description = header.findViewById(R.id.tv_refresh_description);
        updateAt = header.findViewById(R.id.tv_refresh_updated_at);
        headerLayoutParams = (LayoutParams) header.getLayoutParams();
        hideHeaderHeight = -headerLayoutParams.height;
        headerLayoutParams.topMargin = hideHeaderHeight;
        // Added before the XML children, so the list becomes child 1.
        addView(header, 0);
    }

    /**
     * id tells apart the screens whose last refresh time the header shows.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    /**
     * Hides the header after a refresh. Safe to call from any thread.
     */
    public void finishRefreshing() {
        uiHandler.post(() -> {
            currentStatus = STATUS_DONE;
            preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).apply();
            setHeaderTopMargin(hideHeaderHeight);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener == null || currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Take the gesture over from the list only for a downward pull at its top.
                View list = getChildAt(1);
                return ev.getRawY() - yDown > touchSlop && !list.canScrollVertically(-1);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null || currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's way, so the pull feels heavy.
                int distance = (int) (ev.getRawY() - yDown) / 2;
                int topMargin = Math.max(hideHeaderHeight, hideHeaderHeight + distance);
                int status = topMargin >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                if (status != currentStatus) {
                    currentStatus = status;
                    updateHeaderView();
                }
                setHeaderTopMargin(topMargin);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    currentStatus = STATUS_REFRESHING;
                    updateHeaderView();
                    setHeaderTopMargin(0);
                    PullToRefreshListener listener = mListener;
                    new Thread(listener::onRefresh).start();
                } else {
                    currentStatus = STATUS_DONE;
                    setHeaderTopMargin(hideHeaderHeight);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setHeaderTopMargin(int topMargin) {
        headerLayoutParams.topMargin = topMargin;
        header.setLayoutParams(headerLayoutParams);
    }

    private void updateHeaderView() {
        if (currentStatus == STATUS_REFRESHING) {
            description.setText(R.string.refresh_refreshing);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH
                    ? R.string.refresh_release : R.string.refresh_pull);
            progressBar.setVisibility(View.GONE);
        }
        long lastUpdate = preferences.getLong("updated_at" + mId, -1);
        updateAt.setText(lastUpdate == -1 ? getContext().getString(R.string.refresh_never)
                : getContext().getString(R.string.refresh_updated_at,
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lastUpdate))));
    }

    /**
     * 下拉刷新的监听器，onRefresh 在后台线程中执行
     */
    public interface PullToRefreshListener {
        void onRefresh();
    }
}
