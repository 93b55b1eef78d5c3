/*
 * Shows one book bag passed in the arguments under "BOOKBAG": a self-advancing carousel of its
 * books' covers with one dot per book, then its title, descriptions, joined book titles, class
 * level and ranking. initView reads the bag before both setup methods run, since each one
 * dereferences bookBag. The carousel moves forward through a Handler message that posts itself
 * again every 2000 ms until onDestroyView removes it.
 */
package com.cyvano.zhs.fragment.bookBagDetails;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.adapter.BookbagViewPagerAdapter;
import com.cyvano.zhs.adapter.TreeBookTypeAdapter;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class BookBagFragment extends BaseFragment{

	private BookBag bookBag;
	/**
	 * Shared with the handler, which moves it forward one page on each tick.
	 */
	private ViewPager viewPager;

	@Override
	public int getLayoutId() {
		return R.layout.fragment__bookbag_bookbag;
	}

	@Override
	public void initView(View view) {
		bookBag = (BookBag) getArguments().getSerializable("BOOKBAG");
		initViewPager(view);//书包轮播图
		initWidget(view);
	}
	
	private void initWidget(View view) {
		//快递员留言
		TextView tvPackageName = (TextView) view.findViewById(R.id.tv_package_name_des);
		tvPackageName.setText(bookBag.title);
		TextView tvDes = (TextView) view.findViewById(R.id.tv_des_package);
		tvDes.setText(bookBag.description);
		
		//书包书名
		TextView tvBookName = (TextView) view.findViewById(R.id.tv_book_name);
		List<Book> bookList = bookBag.books_list;
		StringBuilder bookNames = new StringBuilder();
		// The separator is appended only between titles, so titles A, B, C give "A、B、C" and a
		// single title gets none.
		for (int i = 0; i < bookList.size(); i++) {
			bookNames.append(bookList.get(i).title);
			if(i >= bookList.size() - 1) break;
			bookNames.append("、");
		}
		tvBookName.setText(bookNames);
		
		//适合年龄段
		TextView tvSuitAge = (TextView) view.findViewById(R.id.tv_suit_age);
		tvSuitAge.setText(bookBag.class_level);
		
		//排行榜
		String ranking = bookBag.ranking;
		LinearLayout llRanking = (LinearLayout) view.findViewById(R.id.ll_user_ranking);
		TreeBookTypeAdapter.setRanking(llRanking,ranking);
		TextView tvUserRanking = (TextView) view.findViewById(R.id.tv_user_ranking);
		tvUserRanking.setText(ranking);
		
		//编辑推荐
		TextView tvRecommend = (TextView) view.findViewById(R.id.tv_editting_recommend);
		tvRecommend.setText(bookBag.description);
		
	}

	/**
	 * 初始化viewpager
	 */
	public void initViewPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_bookbag);
		List<Book> booksList = bookBag.books_list;
		final int size = booksList.size();
		List<ImageView> imgList = new ArrayList<>(size);
		final RadioGroup llDot = (RadioGroup) view.findViewById(R.id.ll_dot_bookbag);
		
		// One image and one dot per book, in list order, so dot i matches book i. A book with no
		// images shows the bundled book drawable; otherwise only its first image is loaded.
		for(int i = 0;i < size;i++){
			ImageView iv = new ImageView(getActivity());
			List<Images> imagesList = booksList.get(i).images;
			if(imagesList.size() != 0){
				ImageLodaUtils.loadImage(iv,imagesList .get(0));
			}else{
				iv.setImageResource(R.drawable.book);
			}
			imgList.add(iv);
			RadioButton rbDot = new RadioButton(getActivity());
			rbDot.setHeight(DensityUtil.dip2px(9f));
			rbDot.setWidth(DensityUtil.dip2px(18f));
			rbDot.setButtonDrawable(R.drawable.dot);
			// The dots sit in a RadioGroup, so checking one unchecks the others.
			llDot.addView(rbDot);
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				((RadioButton)llDot.getChildAt(position%size)).setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new BookbagViewPagerAdapter(imgList));
		// Starts at a large page index; the dot shown is always derived from it modulo the book
		// count.
		viewPager.setCurrentItem(1073741824);
		// The first tick is posted after the adapter and the starting page are set, so the first
		// advance starts from that page.
		handler.sendEmptyMessageDelayed(1, 2000);
	}
	
	/**
	 * Message code 1 means advance one page, and each handling posts the next tick, so the chain
	 * keeps running until it is removed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				
				sendEmptyMessageDelayed(1, 2000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending tick so the chain stops and the handler no longer touches viewPager
		// once its view is gone.
		handler.removeMessages(1);
	}

}
