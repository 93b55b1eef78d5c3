/*
 * Fills a home-page list where each row shows one recommended series: its title and up to three
 * package covers. Clicking a cover opens a details screen for that package. Which screen opens
 * depends on ZhsApplication.bookMode. Clicking the refresh icon or its text spins the icon and
 * posts the series' current package ids to the change endpoint. The reply replaces that series in
 * the shared list and the list redraws, so getView and the network callback both work on the same
 * list.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.bookDetails.BookDetailsActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.model.Package;
import com.cyvano.zhs.model.RecommendPackageSeries;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 首页点读包
 * 推荐分级点读包系列 BaseAdapter类
 */

public class RecommendPackageAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Rows are shown in this order. fresh replaces entries with set, which changes the same list
     * object the caller passed in.
     */
    private List<RecommendPackageSeries> list;
    /**
     * Inflates rows and starts activities. fresh casts it to BaseActivity, so a refresh needs a
     * BaseActivity here.
     */
    private Context context;

    public RecommendPackageAdapter(Context context, List<RecommendPackageSeries> list){
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_page_lv_series, null);
            holder.ivFresh = (ImageView) convertView.findViewById(R.id.iv_fresh);
            holder.tvFresh = (TextView) convertView
                    .findViewById(R.id.home_page_item_tv_change);
            holder.ivFirst = (ImageView) convertView.findViewById(R.id.iv_series_first);
            holder.ivSecond = (ImageView) convertView.findViewById(R.id.iv_series_second);
            holder.ivThird = (ImageView) convertView.findViewById(R.id.iv_series_third);
            holder.tvFirst = (TextView) convertView.findViewById(R.id.tv_series_first);
            holder.tvSecond = (TextView) convertView.findViewById(R.id.tv_series_second);
            holder.tvThird = (TextView) convertView.findViewById(R.id.tv_series_third);

            holder.tvSeriesName = (TextView) convertView.findViewById(R.id.tv_series_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendPackageSeries packageSeries =  list.get(position);
        holder.tvSeriesName.setText(packageSeries.title);
        // The icon's tag is the row position. The text's tag is the icon itself, so both click
        // paths reach fresh with the icon, which is then animated and read for its position.
        holder.ivFresh.setOnClickListener(this);
        holder.ivFresh.setTag(position);
        holder.tvFresh.setOnClickListener(this);
        holder.tvFresh.setTag(holder.ivFresh);
        List<Package> packages = packageSeries.packages;
        // Reads the row layout by child index: child 2 of the row root is the strip of three
        // cells, and each cell has its image at index 0 and its name at index 1.
        LinearLayout llPackages = (LinearLayout) ((ViewGroup)convertView).getChildAt(2);
        // Shows at most three packages; later ones are ignored. Each cover's tag is set to the
        // package id, which onClick reads back.
        for (int i = 0 ;i<packages.size()&&i<3;i++){
            Package pk = packages.get(i);
            LinearLayout llPackage = (LinearLayout) llPackages.getChildAt(i);
            ImageView ivPackage = (ImageView) llPackage.getChildAt(0);
            ivPackage.setTag(pk.id);
            ivPackage.setOnClickListener(this);
            TextView tvPackage = (TextView) llPackage.getChildAt(1);
            ImageLodaUtils.loadImgUrl(ivPackage, URL.PHOTO+pk.image_url);
            tvPackage.setText(pk.name);
        }
        // Cells past the package count are made INVISIBLE, not GONE, so the strip keeps its width.
        // For example, two packages leave cells 0 and 1 visible and cell 2 hidden.
        for (int i = 0 ;i<3;i++){
            llPackages.getChildAt(i).setVisibility(i<packages.size() ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * Holds the row views found once at inflation, so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        ImageView ivFresh;
        TextView tvFresh;
        ImageView ivFirst;
        ImageView ivSecond;
        ImageView ivThird;
        TextView tvFirst;
        TextView tvSecond;
        TextView tvThird;
        TextView tvSeriesName;
    }

    @Override
    public void onClick(View v) {
        Intent detailsItt ;
        // The target screen is picked on every click, even for refresh clicks, where it is not
        // used. Any mode other than "book" opens the package details screen.
        switch (ZhsApplication.bookMode){
            case "book":
                detailsItt = new Intent(context, BookDetailsActivity.class);
                break;
            case "package":
                detailsItt = new Intent(context, PackageDetailsActivity.class);
                break;
            default:
                detailsItt = new Intent(context, PackageDetailsActivity.class);
                break;
        }
        detailsItt.putExtra("fromFlag", 1);
        switch(v.getId()){
            // The refresh text and icon both lead to fresh. Only the icon carries the position
            // tag, so the text passes its tagged icon.
            case R.id.home_page_item_tv_change:
                View ivfresh = (View) v.getTag();
                fresh(ivfresh);
                break;
            case R.id.iv_fresh :
                fresh(v);
                break;
            case R.id.iv_series_first:
                // This cast works because getView tagged the cover with the package id, boxed as
                // an Integer.
                detailsItt.putExtra("PACKAGE_ID",(int)v.getTag());
                context.startActivity(detailsItt);
                break;
            case R.id.iv_series_second:
                detailsItt.putExtra("PACKAGE_ID",(int)v.getTag());
                context.startActivity(detailsItt);
                break;
            case R.id.iv_series_third:
                detailsItt.putExtra("PACKAGE_ID",(int)v.getTag());
                context.startActivity(detailsItt);
                break;
        }
    }

    private void fresh(final View view) {
        // Spins 1080 degrees around the view's centre every 2000 ms. A repeat count of -1 repeats
        // forever and the interpolator keeps the speed constant, so the icon turns until the reply
        // clears the animation.
        RotateAnimation ra = new RotateAnimation(0, 1080,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF , 0.5f);
        ra.setDuration(2000);
        ra.setRepeatCount(-1);
        ra.setFillAfter(true);
        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);
        view.startAnimation(ra);
        // The position is taken when the click happens. The reply later writes back to this same
        // index.
        final int position = (int) view.getTag();
        RecommendPackageSeries series = list.get(position);
        // The series name is sent both in the query string, encoded by HttpUtil.getUTF8XMLString,
        // and in the JSON body.
        RequestParams params = new RequestParams(URL.CHANGE_ONE_CHANGE + "?class_level="+ HttpUtil.getUTF8XMLString(series.name));
        String token = ((BaseActivity) context).readString("user-token_reLogIn", null);
        // Without a stored token the request is sent with no Authorization header.
        if (token != null)
            params.addHeader("Authorization", "Bearer " + token);
        // Builds {"class_level": name, "last_packages": [{"id": ...}, ...]} with every package in
        // the series, not only the three shown.
        JSONArray jsonArray = new JSONArray();
        for (Package p : series.packages){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",p.id);
            jsonArray.add(jsonObject);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("class_level",series.name);
        jsonObject.put("last_packages",jsonArray);
        String requestJson = JSONObject.toJSONString(jsonObject);
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(requestJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringBody.setContentType("application/json");
        params.setRequestBody(stringBody);
        HttpUtil.HTTPPost(context, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                // The spin stops whatever the status is, before the result is checked.
                view.clearAnimation();
                if (returnData.status==1){
                    // Status 1 means data holds a new series object. It replaces the row's entry,
                    // and notifyDataSetChanged makes getView redraw it.
                    RecommendPackageSeries newSeries = JSON.parseObject(returnData.data,RecommendPackageSeries.class);
                    list.set(position,newSeries);
                    notifyDataSetChanged();
                }else{
                    // Any other status shows the server's message as a toast.
                    ToastUtil.toast(context,returnData.message);
                }
            }
        });

    }
}
