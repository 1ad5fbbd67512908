/*
 * Shows a paged list of messages for one category, fetched from the network with the saved user's
 * token, and opens a dialog with one message's details when a row is tapped. The first page is
 * requested when the view is built, through bindData and the shared callBack, which parses the
 * JSON into MessageItem objects and then posts view changes to uiHandler. Scrolling to the end of
 * the list, through its load interface, requests the next page with a separate callback that
 * appends rows. Pull-to-refresh resets paging and calls bindData again.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.MessageAdapter;
import cn.rendanor.sckjy.bean.Message;
import cn.rendanor.sckjy.bean.UserSp;
import cn.rendanor.sckjy.fragment.bean.MessageItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.LoadListView;
import cn.rendanor.sckjy.view.MyDialog;
import cn.rendanor.sckjy.view.RefreshableView;

public
class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    @SuppressWarnings("all")
    static final String TAG = MessageFragment.class.getName();
    private static final String CATEGORY = "category";
    Context                mContext;
    LoadListView           mListView;
    MessageAdapter         adapter;
    TextView               tvNoData;
    RefreshableView        refreshableView;
    MyDialog               myDialog;
    /**
     * offset is the index of the first row to request next, and limit is the page size; after two
     * shown pages of 20, offset is 40.
     */
    int                    offset          = 0, limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int                    retries         = 0;
    /**
     * Read from the arguments in onCreate and passed into every message list URL; "unread" also
     * picks 9 rather than 10 as the second argument when the refresh listener is registered.
     */
    String                 mCategory;
    //刷新标志
    boolean                haveRefreshable = false;
    private OkHttpUtil okHttpUtil;
    private UserSp     user;
    /**
     * Network callbacks may run off the main thread, so every view change in this class is posted
     * through this handler to the main looper.
     */
    final Handler uiHandler = new Handler (Looper.getMainLooper ());
    NetCallBack callBack = new NetCallBack () {
        @Override
        public
        void success(Call call, Response response) throws IOException {
            final String str = response.body ().string ();
            List<MessageItem> list;
            try {
                list = new Gson ().fromJson (str, new TypeToken <List <MessageItem>> () {
                }.getType ());
            } catch (Exception e) {
                uiHandler.post (() -> {
                    ToastUtil.showDefaultToast (mContext, mContext.getResources ().getString (R.string.net_fail));
                    tvNoData.setVisibility (View.GONE);
                });
                // A parse failure requests the same page again, since offset has not moved yet,
                // twice at most in a row.
                if (retries++ < 2) {
                    bindData ();
                }
                return;
            }
            // A good parse clears the count, so a later failure again gets its two repeat
            // requests.
            retries = 0;

            Runnable runnable = () -> {
                // A null or empty first page shows the no-data text and hides the refreshable
                // list, and offset is left where it was.
                if (list == null || list.size () == 0) {
                    tvNoData.setVisibility (View.VISIBLE);
                    refreshableView.setVisibility (View.GONE);
                    Log.d (TAG, "success: mData数据为空");
                    return;
                }
                // A new adapter is built from this page alone, so after a refresh the list shows
                // only the first page again instead of adding to the old rows.
                adapter = new MessageAdapter (mContext, list);
                refreshableView.setVisibility (View.VISIBLE);//显示下拉刷新和listView
                mListView.setAdapter (adapter);
                tvNoData.setVisibility (View.GONE);
                // Registered again on each non-empty first page. It waits two seconds, restarts
                // paging at offset 0 with 20 rows, and requests the first page anew; loadComplete
                // gets the size of the page that was current when this listener was set.
                refreshableView.setOnRefreshListener (() -> {
                    haveRefreshable = true;
                    try {
                        Thread.sleep (2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace ();
                    }
                    offset = 0;
                    limit = 20;
                    bindData ();
                    refreshableView.finishRefreshing ();
                    uiHandler.post (() -> mListView.loadComplete (list.size ()));
                }, "unread".equals (mCategory) ? 9 : 10);
                // offset moves only after rows are shown, so a first page of 20 leaves offset at
                // 20 for the next scroll load.
                offset += limit;
            };
            uiHandler.post (runnable);
        }

        @Override
        public
        void failed(Call call, IOException e) {
            Log.d (TAG, "success: 网络加载失败");

            Runnable runnable = () -> {
                // Resetting here makes the next request start again from the first page.
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast (mContext, mContext.getResources ().getString (R.string.no_net));
                tvNoData.setVisibility (View.GONE);
            };
            uiHandler.post (runnable);
        }
    };

    public MessageFragment() {
        // Required empty public constructor
    }

    /**
     * The category is stored in the arguments Bundle, which onCreate reads back.
     */
    public static
    MessageFragment newInstance(String category) {
        MessageFragment fragment = new MessageFragment();
        Bundle          args     = new Bundle ();
        args.putString (CATEGORY, category);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Without arguments mCategory stays null and is passed to the URL builder as it is.
        if (getArguments () != null) {
            mCategory = getArguments ().getString (CATEGORY);
        }
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_message, container, false);
        // mContext must be set before initView, which uses it to build the dialog and read the
        // saved user.
        mContext = getActivity ();
        initView (view);
        //网络数据
        okHttpUtil = OkHttpUtil.getInstance ();
        bindData ();
        return view;
    }

    /**
     * Requests the page at the current offset and limit and sends the result to callBack; initView
     * must have run first so that user is set.
     */
    final
    void bindData() {
        Log.d (TAG, "bindData: offset = " + offset + "-limit:" + limit);
        okHttpUtil.getDataAsynFromNet (Urls.getMessages (offset, limit, mCategory), user.getToken (), callBack);
    }

    private
    void initView(View view) {
        mListView = (LoadListView) view.findViewById (R.id.lv_message);
        tvNoData = (TextView) view.findViewById (R.id.tv_no_message);
        refreshableView = (RefreshableView) view.findViewById (R.id.refreshable_view_message);
        mListView.setOnItemClickListener (this);
        myDialog = new MyDialog (mContext, R.layout.dialog_message);
        user = CommonUtils.getUserFromSharedPreferences (mContext);

        //开启监听
        mListView.setInterface (() -> {
            //网络加载数据
            okHttpUtil.getDataAsynFromNet (Urls.getMessages (offset, limit, mCategory), user.getToken (), new NetCallBack () {
                @Override
                public
                void success(Call call, Response response) throws IOException {
                    // Scroll-load callback: it appends to the existing list instead of replacing
                    // it, and ends every outcome with loadComplete.
                    String str = response.body ().string ();
                    List <MessageItem> list;
                    try {
                        list = new Gson ().fromJson (str, new TypeToken <List <MessageItem>> () {
                        }.getType ());
                    } catch (Exception e) {
                        uiHandler.post (() -> {
                            ToastUtil.showDefaultToast (mContext, mContext.getResources ().getString (R.string.net_fail));
                            tvNoData.setVisibility (View.GONE);
                            // A parse failure reports -1 to the list, the same value the network
                            // failure path passes.
                            mListView.loadComplete (-1);
                        });
                        return;
                    }
                    uiHandler.post (() -> {
                        if (list != null && list.size () > 0) {
                            // The adapter is still null when the first page was empty, so an empty
                            // one is created and attached before rows are appended.
                            if (adapter == null) {
                                adapter = new MessageAdapter (mContext, new ArrayList <> ());
                                mListView.setAdapter (adapter);
                            }
                            //有新增数据显示
                            adapter.updateView (list);
                            // offset advances by limit even when a page is short; a page of 7 rows
                            // still moves offset from 20 to 40.
                            offset += limit;
                            Log.d (TAG, "bindData: offset = " + offset + "-limit:" + limit);
                        }
                        // The row count of the page is passed on, with 0 for a null result.
                        mListView.loadComplete (list == null ? 0 : list.size ());
                    });
                }

                @Override
                public
                void failed(Call call, IOException e) {
                    mListView.loadComplete (-1);
                }
            });
        });
    }

    @Override
    public
    void onItemClick(AdapterView <?> parent, View view, int position, long id) {
        // The cast requires the row view to be a ViewGroup whose first child is a TextView with an
        // Integer tag; that tag is the message id sent to the detail URL.
        TextView textView = (TextView) ((ViewGroup) view).getChildAt (0);
        int      mid      = (int) textView.getTag ();
        //网络加载数据
        okHttpUtil.getDataAsynFromNet (Urls.getMessageInfo (mid), user.getToken (), new NetCallBack () {
            @Override
            public
            void success(Call call, Response response) throws IOException {
                String  str = response.body ().string ();
                Message message;
                try {
                    // The detail response is a single JSON object, not a list.
                    message = new Gson ().fromJson (str, Message.class);
                } catch (Exception e) {
                    uiHandler.post (() -> {
                        ToastUtil.showDefaultToast (mContext, mContext.getResources ().getString (R.string.net_fail));
                        tvNoData.setVisibility (View.GONE);
                    });
                    return;
                }
                // One dialog, built in initView, is reused for every tap: it is filled with the
                // new message and then shown.
                uiHandler.post (() -> {
                    //显示数据
                    myDialog.setData (message);
                    myDialog.show ();
                });
            }

            @Override
            public
            void failed(Call call, IOException e) {
                uiHandler.post (() -> {
                    ToastUtil.showDefaultToast (mContext, mContext.getResources ().getString (R.string.net_fail));
                    tvNoData.setVisibility (View.GONE);
                });
            }
        });
    }
}
