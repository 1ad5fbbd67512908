/*
 * Drives the user tab from the stored login state. refresh runs on every resume, every un-hide and
 * every activity result: it toggles the logged-in views and, while logged in, sends two
 * token-carrying requests whose callbacks post their parsed lists back through the main-looper
 * handler. The unread list is shared by reference with RecyclerviewAdapter and refilled in place,
 * while the file rows live in AuthFileAdapter and are swapped through its remove and add calls.
 * Login and logout also show or hide the list of the child AssessmentFragment created in
 * onCreateView.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AboutActivity;
import cn.rendanor.sckjy.activity.LoginActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.activity.MessageActivity;
import cn.rendanor.sckjy.adapter.AuthFileAdapter;
import cn.rendanor.sckjy.adapter.RecyclerviewAdapter;
import cn.rendanor.sckjy.bean.AuthFile;
import cn.rendanor.sckjy.bean.UserSp;
import cn.rendanor.sckjy.fragment.bean.MessageItem;
import cn.rendanor.sckjy.fragment.listener.RemoveFileListener;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.MyListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The "my" tab. Logged out it offers the login; logged in it shows the user's name, the logout,
 * the newest unread messages, the assessments (AssessmentFragment as a child) and the
 * certification files. About is always there, marked while an update waits.
 */
public class UserFragment extends Fragment implements RemoveFileListener {
    static final String TAG = UserFragment.class.getName();
    /**
     * The request codes let onActivityResult tell a return from login apart from a return from
     * About; only the login code can reload the assessments.
     */
    private static final int REQUEST_LOGIN = 6;
    private static final int REQUEST_ABOUT = 2;
    /**
     * How many of the newest unread messages the tab shows.
     */
    private static final int UNREAD_LIMIT = 3;
    /**
     * Page size for the unread request, large enough that the whole unread list arrives and the
     * callback can take the newest ones from its end.
     */
    private static final int ALL_UNREAD = 9999;
    /**
     * The file request asks for at most 20 files, starting at offset 0.
     */
    private static final int AUTH_LIMIT = 20;

    Context mContext;
    TextView tvName, tvLogin, tvLogout, tvNoUnread, tvNoAuthFile, tvUpdateMark;
    View llLogged;
    RecyclerView rvMessage;
    MyListView lvAuthFile;
    RecyclerviewAdapter messageAdapter;
    AuthFileAdapter authFileAdapter;
    AssessmentFragment assessmentFragment;
    /**
     * Passed by reference to RecyclerviewAdapter in initView, so it is only cleared and filled in
     * place, on the main thread, each time followed by notifyDataSetChanged.
     */
    final List<MessageItem> unreadList = new ArrayList<>();
    private OkHttpUtil okHttpUtil;
    /**
     * The network callbacks post every view and list change through this handler.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    NetCallBack messageCallBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // The body is read on the callback's thread; a body Gson cannot parse shows the
            // net_fail toast and leaves the shown messages as they were.
            String str = response.body().string();
            List<MessageItem> list;
            try {
                list = new Gson().fromJson(str, new TypeToken<List<MessageItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.net_fail)));
                return;
            }
            uiHandler.post(() -> {
                // Cleared first, so a refresh replaces the shown messages instead of appending to
                // them.
                unreadList.clear();
                if (list != null) {
                    // The list comes oldest first (id order): the newest are taken from its end.
                    for (int i = list.size() - 1; i >= 0 && unreadList.size() < UNREAD_LIMIT; i--) {
                        // Example: ids 1 to 5 arrive; the loop adds 5, 4 and 3, then stops at
                        // UNREAD_LIMIT, so the newest is shown first. Two messages give both, and
                        // a null or empty list leaves unreadList empty, which shows the no-unread
                        // text.
                        unreadList.add(list.get(i));
                    }
                }
                messageAdapter.notifyDataSetChanged();
                tvNoUnread.setVisibility(unreadList.size() == 0 ? View.VISIBLE : View.GONE);
            });
        }

        @Override
        public void failed(Call call, IOException e) {
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.no_net)));
        }
    };

    NetCallBack authCallBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            String str = response.body().string();
            List<AuthFile> list;
            try {
                list = new Gson().fromJson(str, new TypeToken<List<AuthFile>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.net_fail)));
                return;
            }
            // Posted after parsing, so the adapter's list is changed only on the main thread.
            uiHandler.post(() -> {
                // The new list replaces the shown one.
                authFileAdapter.removeView(new ArrayList<>(authFileAdapter.getmData()));
                // A JSON null body parses to null and leaves the adapter empty after the removal
                // above.
                if (list != null) {
                    authFileAdapter.addView(list);
                }
                // Checked after the add, so it reflects the new list: an empty array gives a count
                // of 0 and shows the no-file text.
                tvNoAuthFile.setVisibility(authFileAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            });
        }

        @Override
        public void failed(Call call, IOException e) {
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.no_net)));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // The host activity; refresh also casts getActivity() to MainActivity to read the update
        // flag.
        mContext = getActivity();
        okHttpUtil = OkHttpUtil.getInstance();
        initView(view);
        // A new child is added on each view creation; onActivityResult and logout call into this
        // instance. commit only schedules the transaction, so the child attaches after this method
        // returns.
        assessmentFragment = new AssessmentFragment();
        getChildFragmentManager().beginTransaction().add(R.id.fl_user_assessment, assessmentFragment).commit();
        return view;
    }

    private void initView(View view) {
        tvName = view.findViewById(R.id.tv_user_name);
        tvLogin = view.findViewById(R.id.tv_user_login);
        tvLogout = view.findViewById(R.id.tv_user_logout);
        llLogged = view.findViewById(R.id.ll_user_logged);
        tvNoUnread = view.findViewById(R.id.tv_user_no_unread);
        tvNoAuthFile = view.findViewById(R.id.tv_user_no_auth_file);
        tvUpdateMark = view.findViewById(R.id.tv_user_update_mark);
        rvMessage = view.findViewById(R.id.rv_user_message);
        lvAuthFile = view.findViewById(R.id.lv_user_auth_file);

        rvMessage.setLayoutManager(new LinearLayoutManager(mContext));
        // Turns off nested scrolling for the message list, so it does not scroll on its own.
        rvMessage.setNestedScrollingEnabled(false);
        messageAdapter = new RecyclerviewAdapter(mContext, unreadList);
        rvMessage.setAdapter(messageAdapter);
        // The adapter starts empty; this fragment, as its RemoveFileListener, is told when a row
        // is removed.
        authFileAdapter = new AuthFileAdapter(mContext, new ArrayList<>(), this);
        lvAuthFile.setAdapter(authFileAdapter);

        // Started for a result, so onActivityResult can reload the assessments after a login.
        tvLogin.setOnClickListener(v -> startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_LOGIN));
        tvLogout.setOnClickListener(v -> logout());
        view.findViewById(R.id.ll_user_messages).setOnClickListener(v -> startActivity(new Intent(mContext, MessageActivity.class)));
        view.findViewById(R.id.ll_user_about).setOnClickListener(v -> startActivityForResult(new Intent(mContext, AboutActivity.class), REQUEST_ABOUT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a return from MessageActivity, which is started without a
        // result, also reloads the unread list.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide/show switch does not call onResume, so showing the fragment again refreshes here.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login the assessments reload with the new user on their next onResume.
        if (requestCode == REQUEST_LOGIN && CommonUtils.getLoginStatus(mContext)) {
            assessmentFragment.setResume(true);
            assessmentFragment.showListView();
        }
        // Refreshes after any result, so a return from About re-reads the update flag for the
        // mark.
        refresh();
    }

    /**
     * Shows the stored login state and, while logged in, loads the unread messages and the files.
     */
    private void refresh() {
        // Set before the login check, so the mark is right for logged-out users too.
        tvUpdateMark.setVisibility(((MainActivity) getActivity()).isNeedUpdate() ? View.VISIBLE : View.GONE);
        boolean login = CommonUtils.getLoginStatus(mContext);
        tvLogin.setVisibility(login ? View.GONE : View.VISIBLE);
        tvLogout.setVisibility(login ? View.VISIBLE : View.GONE);
        llLogged.setVisibility(login ? View.VISIBLE : View.GONE);
        // Logged out: both lists are emptied so a previous user's messages and files stay hidden,
        // and no request is sent.
        if (!login) {
            tvName.setText(R.string.user_not_logged_in);
            unreadList.clear();
            messageAdapter.notifyDataSetChanged();
            authFileAdapter.removeView(new ArrayList<>(authFileAdapter.getmData()));
            return;
        }
        // Read only while the login flag is set; its token goes with both requests and its id
        // selects the file list.
        UserSp user = CommonUtils.getUserFromSharedPreferences(mContext);
        tvName.setText(user.getName());
        // The two requests are independent: their callbacks may arrive in either order, and each
        // updates only its own list.
        okHttpUtil.getDataAsynFromNet(Urls.getMessages(0, ALL_UNREAD, "unread"), user.getToken(), messageCallBack);
        okHttpUtil.getDataAsynFromNet(Urls.getAUTHS(0, AUTH_LIMIT, user.getUser_id()), user.getToken(), authCallBack);
    }

    private void logout() {
        // Removes the stored user and clears the flag; the refresh below then takes the logged-out
        // branch and empties both lists.
        CommonUtils.deleteUserFromSharedPreferences(mContext);
        CommonUtils.saveLoginStatus(mContext, false);
        assessmentFragment.hideListView();
        refresh();
    }

    @Override
    public void removeFile(String fileName) {
        // AuthFileAdapter drops the row itself after telling us.
        ToastUtil.showDefaultToast(mContext, getString(R.string.user_file_removed, fileName));
    }
}
