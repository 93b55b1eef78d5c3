/*
 * Builds the home screen from one HOMEPAGE request: the response fills a three-image
 * auto-advancing banner pager, four hotspot images and a list of recommended package series. The
 * location label shows the saved school and class names, or else a Baidu location result delivered
 * to the shared handler. That handler also drives the banner pager by reposting message 3 every
 * 2000 ms. A connectivity receiver, registered in initView and unregistered in onDestroyView,
 * hides or shows the no-network bar and reloads the data and location once the network returns.
 */
package com.cyvano.zhs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.ALibraryActivity;
import com.cyvano.zhs.activity.MessageActivity;
import com.cyvano.zhs.activity.RecycleUseActivity;
import com.cyvano.zhs.activity.ScanCodeActivity;
import com.cyvano.zhs.activity.WebviewActivity;
import com.cyvano.zhs.activity.babyListen.BabyListenActivity;
import com.cyvano.zhs.adapter.HomePageViewPagerAdapter;
import com.cyvano.zhs.adapter.RecommendPackageAdapter;
import com.cyvano.zhs.model.Banner;
import com.cyvano.zhs.model.ClassInfo;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.HomePageData;
import com.cyvano.zhs.model.Hotspot;
import com.cyvano.zhs.model.RecommendPackageSeries;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.MapUtil;
import com.cyvano.zhs.utils.NetJudgeUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.ListViewInScrollView;
import com.cyvano.zhs.utils.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvLocation;
    private ListViewInScrollView lv;
    private NetBrocastReceiver netBrocastReceiver = new NetBrocastReceiver();
    private LinearLayout llNoNet;
    private RecommendPackageAdapter recommentPackageadapter;
    private ImageView ivHotspot1, ivHotspot2, ivHotspot3, ivHotspot4;
    public ScrollView sv;
    private ViewPager viewPager;
    private List<ImageView> imgList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    //定位
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                BDLocation location = (BDLocation) msg.obj;
                int resultCode = location.getLocType();
                // Only the three location types marked here count as success; any other type shows
                // the failure text.
                if (resultCode == 61 ||//GPS
                        resultCode == 161 ||//网络定位
                        resultCode == 65) {//离线定位
                    String locationStr = location.getLocationDescribe();
                    // Drops the first character and the last two of the description; for a
                    // 10-character string, substring(1, 8) keeps characters 1 to 7.
                    tvLocation.setText(locationStr.substring(1, locationStr.length() - 2));
                } else {
                    tvLocation.setText("定位失败");
                }
            } else if (msg.what == 3) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.sendEmptyMessageDelayed(3, 2000);
            }
        }
    };

    /**
     * Prefers the school and class stored on the application's customer. Only when either is
     * missing does it ask MapUtil for a location, passing the handler so the result can come back
     * as a message.
     */
    private void getLoation() {
        //通过保存先获取location
        Customer customer = ZhsApplication.getInstance().customer;
        School school = customer.school_info;
        ClassInfo classInfo = ZhsApplication.getInstance().customer.school_class_info;
        if (school != null && classInfo != null) {
            tvLocation.setText(school.name + classInfo.name);
        } else {
            MapUtil.getDesLocation(getActivity(), handler);
        }
    }

    /**
     * The order matters: tvLocation must be set before getLoation writes to it, and initViewPager
     * must build imgList before the HOMEPAGE response reaches initBanners, which loops over
     * imgList.
     */
    @Override
    public void initView(View view) {
        initListView(view);
        view.findViewById(R.id.iv_bell).setOnClickListener(this);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        view.findViewById(R.id.iv_parse_TDCode).setOnClickListener(this);
        view.findViewById(R.id.ll_baby_listen).setOnClickListener(this);
        view.findViewById(R.id.ll_interest_trin).setOnClickListener(this);
        view.findViewById(R.id.ll_recycle_use).setOnClickListener(this);
        view.findViewById(R.id.ll_library).setOnClickListener(this);
        llNoNet = (LinearLayout) view.findViewById(R.id.ll_no_net);
        llNoNet.setOnClickListener(this);
        ivHotspot1 = (ImageView) view.findViewById(R.id.iv_hotspot_first);
        ivHotspot2 = (ImageView) view.findViewById(R.id.iv_hotspot_second);
        ivHotspot3 = (ImageView) view.findViewById(R.id.iv_hotspot_third);
        ivHotspot4 = (ImageView) view.findViewById(R.id.iv_hotspot_fourth);
        getLoation();
        initViewPager(view);
        initNetData();
        registerNetReceiver();
    }

    private void initListView(View view) {
        lv = (ListViewInScrollView) view.findViewById(R.id.home_page_lv_series);
        // Keeps the list inside the ScrollView from taking focus.
        lv.setFocusable(false);
    }

    /**
     * On status 1, parses data into HomePageData and fills the banners, the hotspots and the
     * recommend list, in that order. On status 0, it shows the server message. Any other status
     * changes nothing. The receiver calls this again on each reconnect, so the list adapter is
     * replaced each time.
     */
    private void initNetData() {
        HttpUtil.HTTPGet(getActivity(), URL.HOMEPAGE, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    HomePageData homePageData = JSON.parseObject(returnData.data, HomePageData.class);
                    //处理banners
                    List<Banner> bannerList = homePageData.banners;
                    initBanners(bannerList);
                    //处理热点推荐
                    List<Hotspot> hotspotList = homePageData.hotspots;
                    initHotSpot(hotspotList);
                    //处理推荐套餐系列
                    List<RecommendPackageSeries> recommendList = homePageData.recommend_list;
                    recommentPackageadapter = new RecommendPackageAdapter(getActivity(), recommendList);
                    lv.setAdapter(recommentPackageadapter);
                } else if (returnData.status == 0) {
                    ToastUtil.toast(getActivity(), returnData.message);
                }
            }
        });
    }

    /**
     * Pairs hotspot i with the i-th of the four fixed ImageViews, so the loop count follows the
     * server list. Each view's tag holds the hotspot's links, which onClick later reads back as
     * the page URL.
     */
    private void initHotSpot(List<Hotspot> hotspotList) {
        List<ImageView> hotpotIvList = new ArrayList<ImageView>(4);
        hotpotIvList.add(ivHotspot1);
        hotpotIvList.add(ivHotspot2);
        hotpotIvList.add(ivHotspot3);
        hotpotIvList.add(ivHotspot4);

        for (int currentIv = 0; currentIv < hotspotList.size(); currentIv++) {
            ImageView iv = hotpotIvList.get(currentIv);
            Hotspot hotspot = hotspotList.get(currentIv);
            ImageLodaUtils.loadImgUrl(iv, hotspot.image_url);
            iv.setTag(hotspot.links);
            iv.setOnClickListener(this);
        }
    }

    /**
     * Opens WebviewActivity with the title, URL and share flag under the extra keys "title", "URL"
     * and "ISSHARE".
     */
    private void initWebItt(String title, String webUrl, boolean isShare) {
        Intent webItt = new Intent(getActivity(), WebviewActivity.class);
        webItt.putExtra("title", title);
        webItt.putExtra("URL", webUrl);
        webItt.putExtra("ISSHARE", isShare);
        startActivity(webItt);
    }

    /**
     * Fills each of the three pager images from the banners, wrapping with the modulo. With two
     * banners, images 0, 1 and 2 get banners 0, 1 and 0.
     */
    private void initBanners(List<Banner> bannerList) {
        int bannerSize = bannerList.size();
        for (int currentImage = 0; currentImage < imgList.size(); currentImage++) {
            final Banner banner = bannerList.get(currentImage % bannerSize);
            final int finalCurrentImage = currentImage;
            ImageView iv = imgList.get(currentImage);
            // The tag holds the image URL, not the link; the click listener below takes the link
            // from the captured banner instead.
            iv.setTag(banner.image_url);
            ImageLodaUtils.loadImgUrl(iv, banner.image_url);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webItt = new Intent(getActivity(), WebviewActivity.class);
                    // The title depends on the image slot, not on the banner itself. Each slot
                    // index 0, 1 or 2 maps to a fixed title.
                    if (finalCurrentImage == 0) {
                        webItt.putExtra("title", "借阅指南");
                    } else if (finalCurrentImage == 1) {
                        webItt.putExtra("title", "蓝天计划");
                    } else if (finalCurrentImage == 2) {
                        webItt.putExtra("title", "教你读绘本");
                    }
                    webItt.putExtra("URL", banner.links);
                    startActivity(webItt);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bell:
                Intent messageItt = new Intent(getActivity(), MessageActivity.class);
                startActivity(messageItt);
                break;
            // The four hotspot cases take their URL from the tag set in initHotSpot; each opens
            // with sharing enabled under a fixed title for that slot.
            case R.id.iv_hotspot_first:
                initWebItt("大班宝宝绘本推荐", (String) v.getTag(), true);
                break;
            case R.id.iv_hotspot_fourth:
                initWebItt("小班宝宝绘本推荐", (String) v.getTag(), true);
                break;
            case R.id.iv_hotspot_second:
                initWebItt("儿童性教育绘本推荐", (String) v.getTag(), true);
                break;
            case R.id.iv_hotspot_third:
                initWebItt("中班宝宝绘本推荐", (String) v.getTag(), true);
                break;
            case R.id.iv_parse_TDCode:
                //扫描二维码
                Intent scanIntent = new Intent(getActivity(), ScanCodeActivity.class);
                // Extra WHICHACTIVITY = 1 tells ScanCodeActivity that it was launched from here.
                scanIntent.putExtra("WHICHACTIVITY", 1);
                startActivity(scanIntent);
                break;
            case R.id.ll_baby_listen:
                Intent bbListenItt = new Intent(getActivity(), BabyListenActivity.class);
                startActivity(bbListenItt);
                break;
            case R.id.ll_interest_trin:
                Intent webItt = new Intent(getActivity(), WebviewActivity.class);
                webItt.putExtra("title", "兴趣培养");
                webItt.putExtra("URL", "http://www.app.example/pyxq.html");
                startActivity(webItt);
                break;
            case R.id.ll_recycle_use:
                Intent recycleItt = new Intent(getActivity(), RecycleUseActivity.class);
                startActivity(recycleItt);
                break;
            case R.id.ll_library:
                Intent libraryItt = new Intent(getActivity(), ALibraryActivity.class);
                startActivity(libraryItt);
                break;
            case R.id.ll_no_net:
                // Tapping the no-network bar opens the system wireless settings.
                Intent settingItt = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(settingItt);
                break;
            default:
                break;
        }
    }


    /**
     * Creates three FIT_XY ImageViews as the pages and starts the pager at a very large index so
     * it can be swiped far in both directions. It then posts the first message 3 that starts the
     * auto-advance loop.
     */
    public void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_homepage);
        //设置适配器
        imgList = new ArrayList<ImageView>();
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.ll_dot_homepage);

        for (int imgNow = 0; imgNow < 3; imgNow++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            imgList.add(iv);
        }

        //设置指示点
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position % 3)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        HomePageViewPagerAdapter pagerAdapter = new HomePageViewPagerAdapter(imgList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1073741824);
        // ViewPager treats a limit below 1 as 1, so this still keeps one page on each side.
        viewPager.setOffscreenPageLimit(0);

        handler.sendEmptyMessageDelayed(3, 2000);
    }

    /**
     * Refreshes the label each time the fragment becomes visible, so a school and class chosen on
     * another screen show up on return. If either is missing, the current label stays.
     */
    @Override
    public void onStart() {
        super.onStart();
        School school = ZhsApplication.getInstance().customer.school_info;
        ClassInfo classInfo = ZhsApplication.getInstance().customer.school_class_info;
        if (school != null && classInfo != null) {
            tvLocation.setText(school.name + classInfo.name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with a non-empty "CLASS" extra updates the label; any other result
        // is ignored.
        if (requestCode == 999 && data != null) {
            String classInfo = data.getStringExtra("CLASS");
            if (classInfo != null && !classInfo.isEmpty()) {
                tvLocation.setText(classInfo);
            }
        }
    }

    private void registerNetReceiver() {
        //注册一个网络广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netBrocastReceiver, filter);
    }

    /**
     * Stops the carousel loop and unregisters the receiver along with the view, so neither touches
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(3);
        getActivity().unregisterReceiver(netBrocastReceiver);
    }

    private class NetBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A restored connection hides the bar and repeats the HOMEPAGE request and the
            // location lookup; a lost one shows the bar and leaves the current content in place.
            if (NetJudgeUtil.isNetWork()) {
                llNoNet.setVisibility(View.GONE);
                initNetData();
                getLoation();
            } else {
                llNoNet.setVisibility(View.VISIBLE);
            }
        }
    }
}
