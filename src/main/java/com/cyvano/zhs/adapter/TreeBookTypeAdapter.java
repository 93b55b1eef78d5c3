/*
 * Fills list rows for book bags: cover, title, keyword line, grade, star rating, ranking number
 * and description. The cover and title come from ZhsApplication.bookMode. Package mode uses the
 * bag's own title and images, book mode uses the bag's first book, and any other mode loads the
 * bag images without setting a title. setRanking is public and static, so it can draw stars into
 * any layout of ImageViews.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Tag;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

public class TreeBookTypeAdapter extends BaseAdapter {

	private List<BookBag> list;
	private Context context;

	public TreeBookTypeAdapter(Context context, List<BookBag> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tree_book_type, null);
			holder.ivBookBagShow = (ImageView) convertView.findViewById(R.id.iv_bookbag_show);
			holder.tvBookbagTitle = (TextView) convertView.findViewById(R.id.tv_bookbag_title);
			holder.tvKeyWords = (TextView) convertView.findViewById(R.id.tv_bookbag_keyword);
			holder.tvSuitAge = (TextView) convertView.findViewById(R.id.tv_bookbag_suitage);
			holder.tvUserRanking = (TextView) convertView.findViewById(R.id.tv_bookbag_ranking);
			holder.tvBookBagDes = (TextView) convertView.findViewById(R.id.tv_bookbag_destribe);
			holder.llRanking = (LinearLayout) convertView.findViewById(R.id.ll_bookbag_ranking);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookBag bookBag = list.get(position);
		// The suit-age view is passed in, but only the keyword view is written there. The next
		// line sets the suit-age view.
		setKeyWods(holder.tvKeyWords, holder.tvSuitAge, bookBag.tags);
		holder.tvSuitAge.setText("适合年级：" + bookBag.class_level);
		setRanking(holder.llRanking, bookBag.ranking);
		holder.tvUserRanking.setText(bookBag.ranking);
		// Resets to the default drawable before loading, so a recycled row does not keep the
		// previous cover when no image is loaded.
		holder.ivBookBagShow.setImageResource(R.drawable.atry);
		switch (ZhsApplication.bookMode){
			case "package":
				holder.tvBookbagTitle.setText(bookBag.title);
				ImageLodaUtils.loadImage(holder.ivBookBagShow, bookBag.images);
				break;
			case "book":
				// Book mode shows the first book in the bag. If that book has no images, the
				// placeholder stays.
				Book book = bookBag.books_list.get(0);
				if (book.images.size() != 0)
					ImageLodaUtils.loadImage(holder.ivBookBagShow, book.images.get(0));
				holder.tvBookbagTitle.setText(book.title);
				break;
			default:
				ImageLodaUtils.loadImage(holder.ivBookBagShow,bookBag.images);
				break;
		}
		holder.tvBookBagDes.setText(bookBag.description);
		return convertView;
	}

	/* 加载星星和半星 */
	public static void setRanking(LinearLayout llRanking, String strRanking) {
		int ranking = Integer.parseInt(strRanking);
		ranking = ranking > 10 ? 10 : ranking;
		// Hides every star first, so a recycled row drops stars left from an earlier, higher
		// ranking.
		for (int iRanking = 0; iRanking < llRanking.getChildCount(); iRanking++) {
			llRanking.getChildAt(iRanking).setVisibility(View.GONE);
		}
		for (int iRanking = 0; iRanking < ranking / 2; iRanking++) {
			ImageView iv = (ImageView) llRanking.getChildAt(iRanking);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.xingxing);
		}
		if (ranking % 2 == 1) {
			ImageView iv = (ImageView) llRanking.getChildAt(ranking / 2);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.banxing);
		}
	}

	/* 加载关键词 */
	private void setKeyWods(TextView tvKeyWords, TextView tvSuitAge, List<Tag> tags) {
		// Joins tag titles after the prefix with "、". For example, tags A, B, C give "关键词：A、B、C",
		// and an empty list leaves just the prefix.
		StringBuilder keyWords = new StringBuilder("关键词：");
		for (int currentTag = 0; currentTag < tags.size(); currentTag++) {
			Tag tag = tags.get(currentTag);
			keyWords.append(tag.title);
			// Stops before adding a separator after the last tag, so the text never ends with "、".
			if (currentTag >= tags.size() - 1)
				break;
			keyWords.append("、");
		}
		tvKeyWords.setText(keyWords);

	}

	private class ViewHolder {
		ImageView ivBookBagShow;
		TextView tvBookbagTitle;
		TextView tvKeyWords;
		TextView tvSuitAge;
		TextView tvUserRanking;
		TextView tvBookBagDes;
		LinearLayout llRanking;
	}

}
