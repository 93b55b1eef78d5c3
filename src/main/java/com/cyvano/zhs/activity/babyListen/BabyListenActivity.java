/*
 * Shows a pull-to-refresh list of listening books fetched from URL.BABY_LISTEN, with a search box,
 * a QR-scan entry and a bottom bar for the current book, and drives a music service through
 * ZhsApplication's musicAidlInterface. Loaded books are kept both in bookList and in
 * ZhsApplication's bookList, and list clicks pass a book index to the service side through
 * ZhsApplication.musicPosition. The activity only sends commands to the service; its
 * MusicBrocastReceiver updates the bar's icon, the cover rotation and the list rows from the
 * "music" flag that the broadcasts carry. The receiver is registered in onStart and removed in
 * onDestroy.
 */
package com.cyvano.zhs.activity.babyListen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.ScanCodeActivity;
import com.cyvano.zhs.adapter.BabyListenAdapter;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.service.musicPlayer.Constant;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.RoundImageView;
import com.cyvano.zhs.utils.URL;

import java.util.ArrayList;
import java.util.List;

public class BabyListenActivity extends BaseActivity implements  View.OnClickListener, TextWatcher, View.OnKeyListener,
        AdapterView.OnItemClickListener,Constant,PullToRefreshBase.OnRefreshListener<ListView> {
    private TextView tvBookName;
    private RoundImageView rivBookPhoto;
    private ImageView ivPlay;
    private EditText etSearch;
    private ImageView ivDelete;
    private PullToRefreshListView plv;
    private BabyListenAdapter adapter;
    /**
     * Same list object as ZhsApplication's bookList after each load; its size is the offset for
     * the next page.
     */
    private List<Book> bookList;
    MusicBrocastReceiver receiver;
    /**
     * One rotation shared by initBottomWidget and the receiver, so starting it in one place and
     * clearing it in the other acts on the same cover.
     */
    Animation animation;

    @Override
    public int getLayoutId() {
        return R.layout.activity_baby_listen;
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.child_listen);
        // Copies the token saved under "user-token_reLogIn" into the app-wide token before this
        // screen sends its first request; null when nothing is stored.
        ZhsApplication.token = readString("user-token_reLogIn", null);
        ImageView ivScanListen = (ImageView) findViewById(R.id.iv_share);
        ivScanListen.setImageResource(R.drawable.parse2code);
        ivScanListen.setVisibility(View.VISIBLE);
        ivScanListen.setOnClickListener(this);
        // Order matters: bottom() must find the bar's views and initListview() must find plv
        // before initMusicInfo() uses them in initBottomWidget and setAdapter.
        initSearch();
        bottom();
        findViewById(R.id.iv_back).setOnClickListener(this);
        initListview();
        initMusicInfo();
    }

    private void initListview() {
        plv = (PullToRefreshListView) findViewById(R.id.plv_baby_listen);
        plv.setOnItemClickListener(this);
        getListData(URL.BABY_LISTEN);
        plv.setOnRefreshListener(this);
        // getLoadingLayoutProxy(false, true) selects only the end (bottom) loading layout, so
        // these labels apply to pulling up to load more.
        plv.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多悦听...");
        plv.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载悦听...");
        plv.getLoadingLayoutProxy(false,true).setReleaseLabel("松开之后加载悦听...");
    }

    /**
     * 播放条
     */
    private void bottom() {
        rivBookPhoto = (RoundImageView) findViewById(R.id.rv_music_photo);
        rivBookPhoto.setOnClickListener(this);
        tvBookName = (TextView) findViewById(R.id.tv_music_name);
        tvBookName.setOnClickListener(this);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
    }

    /**
     * 搜索
     */
    private void initSearch() {
        etSearch = (EditText) findViewById(R.id.et_search_tree);
        etSearch.setHint(R.string.to_found_listen);
        etSearch.addTextChangedListener(this);
        etSearch.setOnKeyListener(this);
        ivDelete = (ImageView) findViewById(R.id.fragment_tree_delete);
        ivDelete.setOnClickListener(this);
    }

    private void initMusicInfo() {
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f); // 相对于自身的中间点
        animation.setDuration(5 * 1000); // 持续时间ms
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true); // 保持动画结束后的状态
        // 设置匀速旋转
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        bookList = new ArrayList<>();
        // Until the first page arrives, the player's broadcasts and load more find this empty list.
        adapter = new BabyListenAdapter(this, bookList);
        plv.setAdapter(adapter);
        // A book that was already set before this screen opened is shown in the bar at once;
        // otherwise the bar waits for a broadcast.
        if (ZhsApplication.listeningBook != null) {
            initBottomWidget(ZhsApplication.listeningBook);
        }
    }
    /**
     * 加载数据
     * @param url
     */
    private void getListData(String url) {
        // Used for the first page and for searches: a successful reply replaces the list and
        // adapter rather than appending, so load more counts its offset from the new list's size.
        // The same list is stored in ZhsApplication so that onItemClick indexes the same books.
        HttpUtil.HTTPGet(this, url, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    bookList = JSON.parseArray(returnData.data, Book.class);
                    ZhsApplication.getInstance().bookList = bookList;
                    adapter = new BabyListenAdapter(BabyListenActivity.this, bookList);
                    plv.setAdapter(adapter);
                } else {
                    ToastUtil.toast(BabyListenActivity.this, returnData.message);
                }
            }
        });
    }
    /**
     * 上拉加载更多
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of books already loaded: with 20 books the request is
        // URL.BABY_LISTEN + "?offset=20", and the reply is appended after them. The search text is
        // not added, so after a search this pages the unfiltered list.
        String freshUrl = URL.BABY_LISTEN + "?offset=" + bookList.size();
        HttpUtil.HTTPGet(this, freshUrl, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    bookList.addAll(JSON.parseArray(returnData.data, Book.class));
                    adapter.notifyDataSetChanged();
                    ZhsApplication.getInstance().bookList = bookList;
                }else if (returnData.status == 0){
                    ToastUtil.toast(BabyListenActivity.this,returnData.message);
                }
                // Runs on every reply that reaches this callback, so the pull-up indicator stops
                // whatever the status.
                plv.onRefreshComplete();
            }
        });
    }


    /**
     * 点击播放，如果是同一首歌暂停或开始，如果不是则播放所点的这一首
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of book indexes here, so position 1 is index 0. A second
        // click on the current book pauses or resumes it, and when the service reports position 0
        // it is started with Play() instead. Any other click stores the new index in musicPosition
        // before Play(), which is given no index of its own.
        if (ZhsApplication.musicPosition == position - 1) {
            try {
                // Compared by id with listeningBook as well, so if a reload has put another book
                // at this index, that book is started instead of the old one being toggled.
                Book book = ZhsApplication.getInstance().bookList.get(position - 1);
                if (ZhsApplication.listeningBook != null && book.id == ZhsApplication.listeningBook.id) {
                    if (ZhsApplication.getInstance().musicAidlInterface.CurrentPosition() != 0) {
                        if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                            ZhsApplication.getInstance().musicAidlInterface.Stop();
                        } else {
                            ZhsApplication.musicPosition = position - 1;
                            ZhsApplication.getInstance().musicAidlInterface.Restart();
                        }
                    } else {
                        ZhsApplication.musicPosition = position - 1;
                        playMusic();
                    }
                } else {
                    ZhsApplication.musicPosition = position - 1;
                    playMusic();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ZhsApplication.musicPosition = position - 1;
            playMusic();
        }
    }
    private void playMusic() {
        try {
            ZhsApplication.getInstance().musicAidlInterface.Play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

        /**
         * Sets the default music drawable first so a book with no images does not keep the
         * previous cover. The icon shows stop_mid while playing and play_mid otherwise, and the
         * rotation is started only in the playing case.
         */
        private void initBottomWidget(Book book) {
        tvBookName.setText(book.title);
        rivBookPhoto.setImageResource(R.drawable.music);
        if (book.images.size()!= 0){
            ImageLodaUtils.loadImage(rivBookPhoto,book.images.get(0));
        }
        try {
            if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                ivPlay.setImageResource(R.drawable.stop_mid);
                rivBookPhoto.startAnimation(animation);
            } else {
                ivPlay.setImageResource(R.drawable.play_mid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_tree_delete:
                etSearch.setText("");
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.rv_music_photo:
            case R.id.tv_music_name:
                // The details screen reads listeningBook, so it opens only once a book is set.
                if (ZhsApplication.listeningBook != null) {
                    Intent detailItt = new Intent(this, ListenDetailsActivity.class);
                    startActivity(detailItt);
                }
                break;
            case R.id.iv_share:
                Intent scanItt = new Intent(this,ScanCodeActivity.class);
                // The scanner gets WHICHACTIVITY 4 and request code 999; its answer comes back in
                // onActivityResult.
                scanItt.putExtra("WHICHACTIVITY",4);
                startActivityForResult(scanItt,999);
                break;
            case R.id.iv_next:
                try {
                    ZhsApplication.getInstance().musicAidlInterface.Next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_play:
                try {
                    if (ZhsApplication.getInstance().musicAidlInterface.isPlaying()) {
                        ZhsApplication.getInstance().musicAidlInterface.Stop();
                    } else {
                        // With no current book there is nothing to resume, so Play() is used
                        // instead of Restart().
                        if (ZhsApplication.listeningBook == null) {
                            ZhsApplication.getInstance().musicAidlInterface.Play();
                        } else {
                            ZhsApplication.getInstance().musicAidlInterface.Restart();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Acting only on ACTION_DOWN sends one request per Enter press rather than one each
            // for the down and up events. Returning false leaves the key to the default handling
            // as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                String searchCondition = etSearch.getText().toString().trim();
                // A blank or all-space query reloads the full list; otherwise the trimmed text is
                // encoded with HttpUtil.getUTF8XMLString and sent as the search parameter.
                if (searchCondition.isEmpty()) {
                    getListData(URL.BABY_LISTEN);
                } else {
                    getListData(URL.BABY_LISTEN + "?search=" + HttpUtil.getUTF8XMLString(searchCondition));
                }
            }
        }
        return false;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the box holds text.
        if (s.length() != 0) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onStart() {
        // 只注册一次，在 onDestroy 中注销
        if (receiver == null) {
            receiver = new MusicBrocastReceiver();
            registerReceiver(receiver,INF);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (receiver!= null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and it must be 999; the scanned CODE extra builds the
        // URL, e.g. code "123" gives URL.API + "book/123/findMedia".
        if (resultCode == 999){
            String listenCode = data.getStringExtra("CODE");
            String url = URL.API + "book/" + listenCode + "/findMedia";
            getBookData(url);
        }

    }
    private void getBookData(String url) {
        // Fetches without the cache, makes the scanned book listeningBook and asks the service to
        // ScanPlay it; the bottom bar changes later through the receiver, not here.
        HttpUtil.HTTPGetNoCache(this, url, new GetData() {

            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData,ReturnData.class);
                if (returnData.status == 1){
                    ZhsApplication.listeningBook = JSON.parseObject(returnData.data, Book.class);
                    try {
                        ZhsApplication.getInstance().musicAidlInterface.ScanPlay();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtil.toast(BabyListenActivity.this,returnData.message);
                }
            }
        });
    }
    class MusicBrocastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "music" extra counts as 0. Flag 0 redraws the whole bar from
            // listeningBook, 1 starts the cover rotation, and 2 stops it and shows the play icon.
            // The list is redrawn after every flag.
            int flag = intent.getIntExtra("music",0);
            switch (flag){
                case 0:
                    initBottomWidget(ZhsApplication.listeningBook);
                    ivPlay.setImageResource(R.drawable.stop_mid);
                    break;
                case 1:
                    rivBookPhoto.startAnimation(animation);
                    ivPlay.setImageResource(R.drawable.stop_mid);
                    break;
                case 2:
                    rivBookPhoto.clearAnimation();
                    ivPlay.setImageResource(R.drawable.play_mid);
                    break;

            }
            adapter.notifyDataSetChanged();
        }
    }
}
