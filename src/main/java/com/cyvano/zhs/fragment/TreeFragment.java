/*
 * Shows a pageable list of book bags with three filter dropdowns (class level, theme, sort order),
 * keyword search and a no-network banner. initView builds the title, the detail intent, the list
 * and the search box, then loads categories and registers a connectivity receiver that reloads
 * categories and the list whenever the network comes back. Each dropdown choice is kept as an
 * index tag on its TextView. freshLvByTags turns those tags into a query in url, and freshLvData
 * replaces the whole list. Pulling up at the list end appends the next page by requesting url with
 * offset set to the current list size. One item-click listener serves both the list and the three
 * popups, told apart by clickFlag, which is set when a popup opens.
 */
package com.cyvano.zhs.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.bookDetails.BookDetailsActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.adapter.TreeBookTypeAdapter;
import com.cyvano.zhs.adapter.TreeSpinnerAdapter;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Category;
import com.cyvano.zhs.model.CategoryItem;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.NetJudgeUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * 书目
 */
public class TreeFragment extends BaseFragment implements View.OnClickListener, TextWatcher, View.OnKeyListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    EditText etSearch;
    ImageView ivDelete;
    /**
     * Shown by the connectivity receiver when there is no network; tapping it opens the wireless
     * settings.
     */
    private LinearLayout llNoNet;
    public PullToRefreshListView lv;
    /**
     * Replaced by freshLvData and appended to by onRefresh; its size is the offset of the next
     * page, and it stays null until the first load succeeds.
     */
    private List<BookBag> bookBagList;
    private TreeBookTypeAdapter booBagAdapter;
    private View treeTitle;
    private TextView tvClassLeavel, tvThreme, tvOrderBy;
    /**
     * Created only after categories load; until then they are null, and taps on the title items do
     * nothing.
     */
    private ListPopupWindow classLeavelPopup, themePopup, orderByPopup;
    /**
     * Position 0 of each list is treated as "no filter": a tag of 0 adds no query parameter, and
     * the first sort entry has an empty cate.
     */
    private List<CategoryItem> classLevelList, themeList, orderBylist;
    //点击了哪个门类 0未点击，1classLeavel，2threme，3orderBy,
    private int clickFlag = 0;
    private Intent detailsItt;
    /**
     * Current query base: it starts as the full catalogue, is replaced by filter or search URLs,
     * and is reused by onRefresh for paging.
     */
    String url = URL.ALLBOOKBAG;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree;
    }

    @Override
    public void initView(View view) {
        treeTitle = view.findViewById(R.id.tree_title);
        // initTitle runs first because it creates the tags and lists that later clicks and
        // freshLvByTags read.
        initTitle(view);
        initMode();
        initNoNetView(view);
        initListview(view);
        initSearchView(view);
        initCategory();
        registerNetReceiver();
    }

    /**
     * 初始化Title
     */
    private void initTitle(View view) {
        orderBylist = new ArrayList<>();
        // Sort keys parallel to the names in R.array.order_by; that array needs at least three
        // entries or the loop indexes past its end.
        String[] orderByLIstCate = {"", "ranking", "qty_borrow"};
        String[] orderByListName = getResources().getStringArray(R.array.order_by);
        for (int i = 0; i < orderByLIstCate.length; i++) {
            CategoryItem item = new CategoryItem();
            item.setCate(orderByLIstCate[i]);
            item.setName(orderByListName[i]);
            orderBylist.add(item);
        }
        classLevelList = new ArrayList<>();
        themeList = new ArrayList<>();
        view.findViewById(R.id.rl_class_leavel).setOnClickListener(this);
        view.findViewById(R.id.rl_threme).setOnClickListener(this);
        view.findViewById(R.id.rl_orderby).setOnClickListener(this);

        tvClassLeavel = (TextView) view.findViewById(R.id.tv_class_leavel);
        // tag保存选中项的索引，0为未选择
        tvClassLeavel.setTag(0);
        tvThreme = (TextView) view.findViewById(R.id.tv_threme);
        tvThreme.setTag(0);
        tvOrderBy = (TextView) view.findViewById(R.id.tv_orderby);
        tvOrderBy.setTag(0);
    }

    /**
     * 初始化模式（设置详情跳转）
     */
    private void initMode() {
        // Only "book" and "package" assign detailsItt; any other mode leaves it null.
        switch (ZhsApplication.bookMode) {
            case "book": //单本
                detailsItt = new Intent(getActivity(), BookDetailsActivity.class);
                break;
            case "package": //书包
                detailsItt = new Intent(getActivity(), PackageDetailsActivity.class);
                break;
        }
    }

    /**
     * 初始化没有网络的界面
     *
     * @param view
     */
    private void initNoNetView(View view) {
        llNoNet = (LinearLayout) view.findViewById(R.id.ll_no_net);
        llNoNet.setOnClickListener(this);
    }

    /**
     * 初始化listView
     *
     * @param view
     */
    private void initListview(View view) {
        lv = (PullToRefreshListView) view.findViewById(R.id.tree_book_type_lv);
        //设置OnItemClickListener
        lv.setOnItemClickListener(this);
        //刷新的模式
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多书目...");
        lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多书目...");
        lv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开之后加载更多书目...");
        //设置松开刷新
        lv.setOnRefreshListener(this);
        lv.setEmptyView(view.findViewById(R.id.empty_iv));

        // Initial load of the full, unfiltered catalogue.
        freshLvData(URL.ALLBOOKBAG);
    }

    @Override //listView及弹出框的点击事件处理
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //如果显示框都没有显示，clickFlag置0
        if (classLeavelPopup == null || !classLeavelPopup.isShowing() && !themePopup.isShowing() && !orderByPopup.isShowing()) {
            clickFlag = 0;
        }
        switch (clickFlag) {
            case 0: //跳转详情
                // Looks up the book bag by row id rather than position, so this relies on the
                // adapter's ids matching indices in bookBagList.
                BookBag bookBag = bookBagList.get((int) id);
                Bundle bundle = new Bundle();
                bundle.putSerializable("BOOKBAG", bookBag);
                // The same intent is reused for every tap; putExtras replaces the previous BOOKBAG
                // value.
                detailsItt.putExtras(bundle);
                startActivity(detailsItt);
                break;
            case 1: //按门类选取
                //设置选择后类型名
                tvClassLeavel.setText(classLevelList.get(position).name);
                //设置引索
                tvClassLeavel.setTag(position);
                classLeavelPopup.dismiss();
                // The tag is stored before this call because freshLvByTags rebuilds the URL from
                // all three tags.
                freshLvByTags();
                break;
            case 2: //按主题选取
                tvThreme.setText(themeList.get(position).name);
                tvThreme.setTag(position);
                themePopup.dismiss();
                freshLvByTags();
                break;
            case 3: //按排序选取
                tvOrderBy.setText(orderBylist.get(position).name);
                tvOrderBy.setTag(position);
                orderByPopup.dismiss();
                freshLvByTags();
                break;
        }
        clickFlag = 0;
    }

    @Override //上拉刷新时调用
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String freshUrl;
        // The full-catalogue URL has no query yet, so the offset starts it with "?", while every
        // other url is taken to carry a query already, e.g. 20 loaded items on the full list
        // request ALLBOOKBAG?offset=20.
        if (url.equals(URL.ALLBOOKBAG)) {
            freshUrl = url + "?offset=" + bookBagList.size();
        } else {
            freshUrl = url + "&offset=" + bookBagList.size();
        }
        HttpUtil.HTTPGet(getActivity(), freshUrl, new GetData() {
            @Override
            public void getString(String strData) {
                //将获取到的String解析为返回类
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) { //正常返回
                    //解析returnData.data（List）
                    bookBagList.addAll(JSON.parseArray(returnData.data, BookBag.class));
                    //更新
                    booBagAdapter.notifyDataSetChanged();
                } else if (returnData.status == 0) { //非正常返回
                    ToastUtil.toast(getActivity(), returnData.message);
                }
                // Called on both status branches so the loading footer stops either way.
                lv.onRefreshComplete();
            }
        });
    }

    /**
     * 刷新lv的数据
     */
    private void freshLvData(String uri) {
        // A modal wait dialog covers the request and is dismissed as soon as any response arrives,
        // before parsing.
        final Dialog dialog = freshDialog(getActivity());
        dialog.show();
        HttpUtil.HTTPGet(getActivity(), uri, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                //将获取到的String解析为返回类
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) { //正常返回
                    //解析returnData.data（List）
                    bookBagList = JSON.parseArray(returnData.data, BookBag.class);
                    booBagAdapter = new TreeBookTypeAdapter(getActivity(), bookBagList);
                    lv.setAdapter(booBagAdapter);
                } else if (returnData.status == 0) { //非正常返回
                    ToastUtil.toast(getActivity(), returnData.message);
                }
            }
        });
    }

    /**
     * 初始化搜索布局
     */
    private void initSearchView(View view) {
        etSearch = (EditText) view.findViewById(R.id.et_search_tree);
        etSearch.addTextChangedListener(this);
        etSearch.setOnKeyListener(this);
        ivDelete = (ImageView) view.findViewById(R.id.fragment_tree_delete);
        ivDelete.setOnClickListener(this);
    }

    /**
     * 初始化门类数据
     */
    private void initCategory() {
        // Also rerun whenever the network returns, which rebuilds all three popups.
        HttpUtil.HTTPGet(getActivity(), URL.API + "package-categories", new GetData() {
            @Override
            public void getString(String strData) {
                //解析JOSN
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Category category = JSON.parseObject(returnData.data, Category.class);
                    classLevelList = category.class_level;
                    themeList = category.theme;
                    // All three popups are rebuilt together, so after a successful load none of
                    // them is null.
                    classLeavelPopup = initListPopupWindow(classLevelList);
                    themePopup = initListPopupWindow(themeList);
                    orderByPopup = initListPopupWindow(orderBylist);
                } else {
                    ToastUtil.toast(getActivity(), returnData.message);
                }
            }
        });
    }

    /**
     * 封装的初始化ListPopupWindow
     */
    private ListPopupWindow initListPopupWindow(List<CategoryItem> categoryItemList) {
        ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAnchorView(treeTitle);
        listPopupWindow.setModal(true);
        listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // All popups share this fragment's listener, so onItemClick tells them apart by clickFlag.
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.setForceIgnoreOutsideTouch(true);

        TreeSpinnerAdapter categoryAdapter = new TreeSpinnerAdapter(getActivity(), categoryItemList);
        listPopupWindow.setAdapter(categoryAdapter);
        return listPopupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_net: //无网络加载
                Intent settingItt = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(settingItt);
                break;
            case R.id.rl_class_leavel: //按门类选取
                if (classLeavelPopup != null) {
                    // The flag is set before show, so a choice in this popup reaches case 1.
                    clickFlag = 1;
                    classLeavelPopup.show();
                }
                break;
            case R.id.rl_threme: //按主题选取
                if (themePopup != null) {
                    clickFlag = 2;
                    themePopup.show();
                }
                break;
            case R.id.rl_orderby: //排序选择
                if (orderByPopup != null) {
                    clickFlag = 3;
                    orderByPopup.show();
                }
                break;
            case R.id.fragment_tree_delete: //删除
                // Clears only the text; onTextChanged then hides this icon, and the list is not
                // reloaded.
                etSearch.setText("");
                break;
        }
    }

    /**
     * 通过三个tag判断选择的类别生成URL并刷新lv
     */
    private void freshLvByTags() {
        // Starts again from the base each time, so earlier filters and any search URL do not carry
        // over.
        url = URL.ALLBOOKBAG;
        int classLevelChoose = (int) tvClassLeavel.getTag();
        int themeChoose = (int) tvThreme.getTag();
        int orderByChoose = (int) tvOrderBy.getTag();

        // Example: class tag 2, theme tag 0 and sort tag 1 give ALLBOOKBAG&class_level=<encoded
        // name>&seq=desc&orderby=ranking, and the first "&" then becomes "?".
        if (classLevelChoose != 0) {
            url += "&class_level=" + HttpUtil.getUTF8XMLString(classLevelList.get(classLevelChoose).name);
        }
        if (themeChoose != 0) {
            url += "&theme=" + HttpUtil.getUTF8XMLString(themeList.get(themeChoose).name);
        }
        if (orderByChoose != 0) {
            url += "&seq=desc&orderby=" + orderBylist.get(orderByChoose).cate;
        }

        // With no filter the url is unchanged and has no "&" to replace.
        if (!url.equals(URL.ALLBOOKBAG)) {
            // replaceFirst takes a regex; "\\&" matches a literal ampersand.
            url = url.replaceFirst("\\&", "?");
        }
        freshLvData(url);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override //搜索框字符长度变化
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The delete icon is visible only while the box holds text.
        if (s.length() != 0) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override //软键盘回车键触发搜索
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter searches, so the key-up does not fire a second request; empty
        // text still searches with an empty keyword.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            String searchStr = etSearch.getText().toString();
            // The search URL replaces any filter URL, but the three tags and labels are left as
            // they were.
            url = URL.SEARCH + HttpUtil.getUTF8XMLString(searchStr);
            freshLvData(url);
        }
        // Returning false lets the key event continue to other handlers.
        return false;
    }

    /**
     * 注册监听网络状态服务
     */
    private NetBrocastReceiver netBrocastReceiver = new NetBrocastReceiver();

    public void registerNetReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(netBrocastReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the registration in initView.
        getActivity().unregisterReceiver(netBrocastReceiver);
    }

    /**
     * 内部类：网络状态监听
     */
    private class NetBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the network is available, the banner is hidden, categories are reloaded and the
            // list is reset to the full catalogue; the url field is left unchanged.
            if (NetJudgeUtil.isNetWork()) {
                llNoNet.setVisibility(View.GONE);
                //初始化门类
                initCategory();
                freshLvData(URL.ALLBOOKBAG);
            } else {
                llNoNet.setVisibility(View.VISIBLE);
            }
        }
    }
}
