/*
 * Runs a search screen with an input box, a grid of recommended terms and a list of past searches.
 * initView wires all three. The history list is read from the file "historyList" when the screen
 * opens, grows each time Enter is pressed in the box, and is written back to that file in onPause.
 * Tapping a grid or history item copies its text into the box, and the delete icon beside the box
 * shows only while the box holds text.
 */
package com.cyvano.zhs.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.adapter.SearchHistoryAdapter;
import com.cyvano.zhs.adapter.SearchRecommendAdapter;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnKeyListener,View.OnClickListener, TextWatcher,AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivDelete;
    private List<String> recommendList;
    /**
     * Stays null until there is history to show: it is set at start when a saved list exists,
     * otherwise on the first search.
     */
    private  SearchHistoryAdapter searchHistoryAdapter;
    private List<String> historyList;
    private ListView lvHistory;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        initSearchVeiw();   //搜索框控件
        initGridview();
        initListview();
    }

    private void initListview() {
        lvHistory = (ListView) findViewById(R.id.lv_search_history);
        lvHistory.setOnItemClickListener(this);
        // While the list has no adapter or no rows, the empty-history text view is shown in its
        // place.
        lvHistory.setEmptyView(findViewById(R.id.tv_no_search_history));
        // A null result means nothing was saved yet; an empty list is then created so onKey and
        // onPause work on a non-null list.
        historyList = (List<String>) FileUtils.readObjectFile("historyList");
        if(historyList!=null){
            searchHistoryAdapter = new SearchHistoryAdapter(this, historyList);
            lvHistory.setAdapter(searchHistoryAdapter);
        }else{
            historyList = new ArrayList<String>();
        }
    }

    private void initSearchVeiw() {
        etSearch = (EditText) findViewById(R.id.et_search) ;
        etSearch.setOnKeyListener(this);
        etSearch.addTextChangedListener(this);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
    }

    private void initGridview() {
        GridView gv = (GridView) findViewById(R.id.gv_recommend);
        findViewById(R.id.tv_call_off).setOnClickListener(this);
        recommendList = new ArrayList<String>();
        // Fills the grid with sixteen copies of the same fixed term.
        for (int i=0;i<16;i++){
            recommendList.add("小王子");
        }
        gv.setAdapter(new SearchRecommendAdapter(this, recommendList));
        gv.setOnItemClickListener(this);
    }

    //--------------------事件监听-------------------------

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down half of Enter is handled, so one press adds one entry; returning false
        // below leaves the event unconsumed.
        if((keyCode == KeyEvent.KEYCODE_ENTER)&&(keyEvent.getAction()==KeyEvent.ACTION_DOWN)){
            String searchContent = etSearch.getText().toString().trim();
            if(!searchContent.isEmpty()){
                // With ten saved entries, the one at index 9 is dropped before the new term is
                // added, so the count stays at ten.
                if(historyList.size()>9) historyList.remove(9);//限制历史记录条数
                // The first search on an empty history appends and creates the adapter; later
                // searches go to the front, so the newest term is listed first.
                if(searchHistoryAdapter == null){
                    historyList.add(searchContent);
                    searchHistoryAdapter = new SearchHistoryAdapter(this, historyList);
                    lvHistory.setAdapter(searchHistoryAdapter);
                }else {
                    historyList.add(0,searchContent);
                    searchHistoryAdapter.notifyDataSetChanged();
                }
            }else{
                ToastUtil.toast(this,"搜索内容为空,请重新输入");
            }


        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if(charSequence.length() > 0){
            ivDelete.setVisibility(View.VISIBLE);
        }else{
            ivDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        // Clearing the box also hides the delete icon, through onTextChanged.
        switch (view.getId()){
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.tv_call_off:
                ZhsApplication.getInstance().finishActivity(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // One listener serves both the grid and the history list; the view id tells which backing
        // list the position indexes.
        switch (adapterView.getId()){
            case R.id.gv_recommend:
                etSearch.setText(recommendList.get(position));
                break;
            case R.id.lv_search_history:
                etSearch.setText(historyList.get(position));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on each pause puts terms added while the screen was visible on file for the next
        // initListview.
        FileUtils.writeObjectFile("historyList",historyList);
    }
}
