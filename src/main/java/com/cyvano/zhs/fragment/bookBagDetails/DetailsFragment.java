/*
 * Shows one book at a time from the bag passed under "BOOKBAG": its title, joined author names,
 * press, summary and a horizontal list of its images. The left and right arrows move bookIndex
 * with wraparound and call initWidget again, which refreshes every text and builds a new image
 * adapter.
 */
package com.cyvano.zhs.fragment.bookBagDetails;

import android.view.View;
import android.widget.TextView;

import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.adapter.BookBagDetailsAdapter;
import com.cyvano.zhs.model.Author;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.view.HorizontalListView;

import java.util.List;

public class DetailsFragment extends BaseFragment implements View.OnClickListener{

	private TextView tvBookName;
	private TextView tvBookAuthor;
	private TextView tvPress;
	private TextView tvRecommend;
	private HorizontalListView hlv;
	private List<Book> bookList;
	private BookBagDetailsAdapter adapter;
	/**
	 * Position in bookList of the book on screen; it stays within 0 to size - 1 because both
	 * arrows wrap.
	 */
	private int bookIndex = 0;
	private List<Images> imagesList;

	@Override
	public int getLayoutId() {
		return R.layout.fragment__bookbag_details;
	}

	@Override
	public void initView(View view) {
		BookBag bookBag = (BookBag) getArguments().getSerializable("BOOKBAG");
		bookList = bookBag.books_list;
		tvBookName = (TextView) view.findViewById(R.id.tv_bookname);
		tvBookAuthor = (TextView) view.findViewById(R.id.tv_author);
		tvPress = (TextView) view.findViewById(R.id.tv_press);
		tvRecommend = (TextView) view.findViewById(R.id.tv_editting_recommend);
		view.findViewById(R.id.iv_left).setOnClickListener(this);
		view.findViewById(R.id.iv_right).setOnClickListener(this);
		hlv = (HorizontalListView) view.findViewById(R.id.details_horizontallistview);
		
		// Starts on the first book, so bookList must hold at least one entry.
		initWidget(bookList.get(bookIndex));
	}
	
	private void initWidget(Book book) {
		//图书名称
		tvBookName.setText(book.title);
		//图书作者
		List<Author> authors = book.authors;
		StringBuilder author = new StringBuilder();
		// Same separator rule as the bag titles: names X and Y give "X、Y".
		for(int i = 0;i < authors.size();i++){
			author.append(authors.get(i).name);
			if(i >= authors.size() - 1) break;
			author.append("、");
		}
		tvBookAuthor.setText(author);
		//出版社
		tvPress.setText(book.press);
		//编辑推荐
		tvRecommend.setText(book.summary);
		
		//一堆图片
		imagesList = book.images;
		// A fresh adapter for each book replaces the previous list instead of updating it.
		adapter = new BookBagDetailsAdapter(getActivity(),imagesList);
		hlv.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Wraps backward: with 3 books, left from index 0 goes to index 2.
			if (bookIndex <= 0) {
				bookIndex = bookList.size() - 1;
				initWidget(bookList.get(bookIndex));
			} else {
				bookIndex --;
				initWidget(bookList.get(bookIndex));
			}
			break;
		case R.id.iv_right:
			// Wraps forward: with 3 books, right from index 2 returns to index 0.
			if (bookIndex >= bookList.size() - 1) {
				bookIndex = 0;
				initWidget(bookList.get(bookIndex));
			} else {
				bookIndex ++;
				initWidget(bookList.get(bookIndex));
			}
			break;
		default:
			break;
		}
	}

}
