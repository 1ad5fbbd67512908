/*
 * Lets the user search shared results. The screen opens on saved history read from a local table,
 * and pressing Enter hides the keyboard, stores the query, resets paging and requests the first
 * page of "achievement" results. That first page goes through callBack, which fills the field list
 * datas and attaches a new SearchAdapter. Later pages come from LoadListView's load-more callback,
 * which passes each page to searchAdapter.updateView. Both paths read and advance the shared
 * offset and limit, and all view changes are posted to the main looper. Tapping a result opens
 * AchievementActivity for its id.
 */
package cn.rendanor.sckjy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.listener.WebViewClickListener;
import cn.rendanor.sckjy.adapter.HistoryApapter;
import cn.rendanor.sckjy.adapter.SearchAdapter;
import cn.rendanor.sckjy.fragment.bean.SearchData;
import cn.rendanor.sckjy.fragment.bean.SearchItem;
import cn.rendanor.sckjy.sqlite.DbManager;
import cn.rendanor.sckjy.sqlite.dao.SearchHistoryDao;
import cn.rendanor.sckjy.sqlite.enitity.SearchHistory;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.LoadListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

public class SearchActivity extends AppCompatActivity {

    TextView tvNoData;
    private EditText etInput;
    private ImageView ivDelete;
    private TextView deleteAll;
    private ImageView backBtn;
    private ListView mListView;
    private OkHttpUtil okHttpUtil;
    LoadListView resultListView;
    private HistoryApapter adapter;
    Context mContext;
    /**
     * Rows of the current query, filled by callBack; Enter replaces it with a new list before the
     * first page is fetched.
     */
    List<SearchData> datas= new ArrayList<>();
    /**
     * Last parsed first-page response; the posted runnable reads it to choose between showing the
     * list and showing no_data.
     */
    SearchItem mData;
    SearchAdapter searchAdapter;
    private static final int RESULTCODE_SEARCH = 3;

    private SearchHistoryDao searchHistoryDao;
    private List<SearchHistory> searchHistorys;

    final static String TAG = SearchActivity.class.getName();

    //服务器共享成果信息列表加载偏移量
    int offset  = 0;
    //服务器共享成果信息列表加载数量
    int limit  = 9;
    Handler uiHandler = new Handler(Looper.getMainLooper());



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        initView();
        okHttpUtil = OkHttpUtil.getInstance();
        // The DAO must exist before bindHistoryData and before any Enter press, since both query
        // it.
        searchHistoryDao = DbManager.getDaoSession(mContext).getSearchHistoryDao();
        bindHistoryData();
    }


    private void bindHistoryData( ) {
        // Only rows whose IsDelete flag is "0" count as history.
        searchHistorys =  searchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.IsDelete.eq("0"))
                .list();

        if(searchHistorys.size() > 0 ){
            showHistory();
        }else {
            hideHistory();
        }

        List<String> historys = new ArrayList<>();

        // Collecting through a TreeSet keyed on text drops rows that share a text and sorts the
        // rest by text; e.g. "b", "a", "b" become "a", "b".
        List<SearchHistory> histories =  searchHistorys.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(SearchHistory::getText))),
                        ArrayList::new));
        for(SearchHistory history : histories){
            historys.add(history.getText());
        }

        adapter = new HistoryApapter(mContext, historys);
        mListView.setAdapter(adapter);
    }

    /**
     * Shows the history list and the delete-all link and hides the results; hideHistory does the
     * reverse, so only one of the two lists is visible at a time.
     */
    private void showHistory(){
        mListView.setVisibility(View.VISIBLE);
        deleteAll.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
    }

    private void hideHistory(){
        mListView.setVisibility(View.GONE);
        deleteAll.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mListView = findViewById(R.id.search_list);
        deleteAll = findViewById(R.id.tv_delete_all_history);
        etInput = findViewById(R.id.search_et_input);
        ivDelete = findViewById(R.id.search_iv_delete);
        backBtn = findViewById(R.id.back_btn);
        tvNoData = findViewById(R.id.tv_no_search);
        resultListView = findViewById(R.id.lv_search_result);
        etInput.setPressed(true);

        etInput.addTextChangedListener(textChangeListener);
        etInput.setOnEditorActionListener(enterListener);
        showInput(etInput);

        deleteAll.setOnClickListener((view)->{
            // Empties the history table and clears the adapter's list so the shown history matches
            // it.
            searchHistoryDao.deleteAll();
            adapter.setData(new ArrayList<>());
            adapter.notifyDataSetChanged();
            hideHistory();
        });

        ivDelete.setOnClickListener((view)->{
            etInput.setText("");
        });

        backBtn.setOnClickListener((view)->{
            finish();
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the row's first child as a TextView, so the history row layout must keep its
            // text there; the tap only fills the input and does not start a search.
            ViewGroup viewGroup = (ViewGroup) view;
            TextView textView = (TextView) viewGroup.getChildAt(0);
            etInput.setText(textView.getText().toString());
        });

        // The WebView of a row takes the tap (SearchAdapter); where it has no size of its own, the
        // row passes the tap on with the same id.
        resultListView.setOnItemClickListener((parent, view, position, id) ->
                listener.clickListener(String.valueOf(view.findViewById(R.id.tv_search_name_content).getTag())));

        // Load-more callback: fetches the next page for the text now in the input, using the
        // current offset and limit.
        resultListView.setInterface(()->{
            okHttpUtil.getDataAsynFromNet(Urls.getSEARCH("achievement",etInput.getText().toString(),
                    offset,
                    limit), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String text = response.body().string();
                    // This local list holds only the new page and leaves the field datas
                    // untouched.
                    List<SearchData> datas = new ArrayList<>();
                    SearchItem item= new SearchItem();
                    try {
                        Gson g = new Gson();
                        item = g.fromJson(text,SearchItem.class);
                    }catch (Exception e){
                        uiHandler.post(() -> {
                            tvNoData.setText(getResources().getString(R.string.no_net));
                            tvNoData.setVisibility(View.VISIBLE);
                            // -1 tells the list the load failed, after the parse error is shown in
                            // tvNoData.
                            resultListView.loadComplete(-1);
                        });
                        return;
                    }
                    // Name and introduction are wrapped in styled paragraphs because the adapter
                    // renders them as HTML. An empty body parses to null and gives no rows.
                    if (item != null) {
                        for(SearchData data:item.getRes().getData()){
                            data.setName("<p style='font-size:18px; font-weight:700;'>"+data.getName()+"</p>");
                            data.setIntroduction("<p style='font-size:16px;'>"+data.getIntroduction()+"</p>");
                            datas.add(data);
                        }
                    }
                    uiHandler.post(()-> {
                        if(datas.size() > 0){
                            // An adapter is created here only when no first page has set one yet.
                            if(searchAdapter == null){
                                searchAdapter = new SearchAdapter(mContext, new ArrayList<>(),listener);
                            }
                            searchAdapter.updateView(datas);
                            // Each page that returned rows advances both offset and limit by 10;
                            // e.g. 0 and 9 become 10 and 19.
                            offset = offset + 10;
                            limit = limit + 10;
                            Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
                        }
                        // The list is told how many rows arrived, which is zero when the page was
                        // empty.
                        resultListView.loadComplete(datas.size());

                    });


                }
                @Override
                public void failed(Call call, IOException e) {
                    // A failed request reports -1 to the list without touching offset or limit.
                    resultListView.loadComplete(-1);

                }
            });
        });
    }

    /**
     * Opens the details of a result, passing its id as a string and "search" as the source, with
     * RESULTCODE_SEARCH as the request code.
     */
    WebViewClickListener listener = (id)->{
        Intent intent = new Intent(mContext, AchievementActivity.class);
        intent.putExtra("id",String.valueOf(id));
        intent.putExtra("from","search");
        startActivityForResult(intent,RESULTCODE_SEARCH);
    };

    private TextView.OnEditorActionListener enterListener = (view,actionId,event)-> {
        // A null event (an editor action without a key) is left unhandled. The key-down of Enter
        // is consumed so the search runs once, on key-up.
        if(event!=null&&KeyEvent.KEYCODE_ENTER==event.getKeyCode()){
            if(event.getAction()!=KeyEvent.ACTION_UP){
                return true;
            }else {
                // History is hidden and the query saved before the request goes out.
                hideInput(etInput);
                hideHistory();
                insertData2Sqlite();
                // A new query starts over: its first page, without the last query's rows.
                datas = new ArrayList<>();
                offset = 0;
                limit = 9;
                getSearchResultFromNet();
                return true;
            }
        }
        return false;
    };





    /**
     * Skips an empty query. Otherwise it deletes earlier rows with the same text and inserts a
     * fresh one with a dash-free random UUID, the current date and flag "0", so each text is
     * stored once.
     */
    private void insertData2Sqlite(){
        String text = etInput.getText().toString();
        if("".equals(text)){
            return;
        }
        searchHistorys =  searchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.IsDelete.eq("0"))
                .list();

        SearchHistory history = new SearchHistory(
                UUID.randomUUID().toString().replace("-",""),
                text, CommonUtils.getNowDate(),"0");

        for(SearchHistory data: searchHistorys){
            if(text.equals(data.getText())){
                searchHistoryDao.delete(data);
            }
        }

        searchHistoryDao.insert(history);

    }

    private NetCallBack callBack = new NetCallBack() {

        @Override
        public void success(Call call, Response response) throws IOException {

            final String text = response.body().string();

            // A body containing "empty result" gets the invalid_char toast and is not parsed.
            if(text.contains("empty result")){
                uiHandler.post(()->{
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.invalid_char));
                });
                return;
            }

            try {
                Gson gson = new Gson();
                mData = gson.fromJson(text,SearchItem.class);
            }catch (Exception e){
                uiHandler.post(()->{
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
                });
                return;
            }


            // Gson returns null for an empty body; the runnable below then shows no_data.
            if (mData != null) {
                // Rows are appended to the field list, so this relies on Enter having reset that
                // list for a new query.
                for(SearchData data:mData.getRes().getData()){
                    data.setName("<p style='font-size:18px; font-weight:700;'>"+data.getName()+"</p>");
                    data.setIntroduction("<p style='font-size:16px;'>"+data.getIntroduction()+"</p>");
                    datas.add(data);
                }
            }

            final Runnable runnable;
            runnable = ()->{
                if(mData !=null){
                    tvNoData.setVisibility(View.GONE);
                    // A new adapter is attached on every first page, replacing any earlier one;
                    // offset and limit then advance by 10, as they do for later pages.
                    searchAdapter = new SearchAdapter(mContext,datas,listener);
                    resultListView.setAdapter(searchAdapter);
                    offset = offset + 10;
                    limit = limit + 10;
                }else {
                    tvNoData.setText(getResources().getString(R.string.no_data));
                    tvNoData.setVisibility(View.VISIBLE);
                }
            };
            uiHandler.post(runnable);

        }

        @Override
        public void failed(Call call, IOException e) {
            final Runnable runnable = () ->{
                // A failed first request resets paging to offset 0 and limit 10 and hides the
                // no-data text.
                offset = 0;
                limit = 10;
                ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(runnable);
        }
    };

    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the input has text.
            if ("".equals(s.toString())) {
                ivDelete.setVisibility(View.GONE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Sends the first-page request for the current input; callBack handles the reply.
     */
    private void getSearchResultFromNet(){
        Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
        okHttpUtil.getDataAsynFromNet(Urls.getSEARCH("achievement",etInput.getText().toString(),
                offset,
                limit), callBack);
    }

    /**
     * Focus is requested first because the keyboard is only shown for a focused view.
     */
    private void showInput(EditText et) {
        if(et!=null){
            et.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideInput(EditText et) {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window has a decor view; then there is no token
        // and nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
