/*
 * Lists a user's borrow records, one row per BorrowLog, styled by the record's status and by the
 * app-wide ZhsApplication.bookMode. getView reuses rows through a ViewHolder stored as the view
 * tag. A null entry in the last position is drawn as a footer instead of a record. For pre-borrow
 * records the pickup deadline comes from oneDayLater, which reparses created_at, adds a day and
 * passes the result as seconds to secondsToTime.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.model.BorrowLog;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LendHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * A null entry is handled only at the last index, where it marks the footer row.
     */
    private List<BorrowLog> borrowLogList;

    public LendHistoryAdapter(Context context, List<BorrowLog> borrowLogList) {
        this.context = context;
        this.borrowLogList = borrowLogList;
    }

    @Override
    public int getCount() {
        return borrowLogList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the BorrowLog; callers that need the record must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lend_history, null);
            holder.ivPackage = (ImageView) convertView.findViewById(R.id.iv_had_lend);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_lend_status);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_had_lend_title);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_lend_start);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_lend_end);
            holder.tvAllBook = (TextView) convertView.findViewById(R.id.tv_lend_all_book);
            holder.tvContains = (TextView) convertView.findViewById(R.id.tv_contains_book);
            holder.footView = convertView.findViewById(R.id.ll_lend_last);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BorrowLog borrowLog = borrowLogList.get(position);
        // A null record in the last slot shows footView and every other row hides it, so a
        // recycled footer row turns back into a normal row.
        if (borrowLog == null && position == borrowLogList.size() - 1) {
            holder.footView.setVisibility(View.VISIBLE);
        } else {
            holder.footView.setVisibility(View.GONE);
            // package_info and its package_setting must be non-null; the bag supplies the title,
            // cover and book list used below.
            BookBag bookBag = borrowLog.package_info.package_setting;
            String status = borrowLog.status;
            // Each status sets its icon, the two time labels and one colour for both: borrowed
            // yellow, finished green or gray, pre-borrow blue, overdue red. An unknown status
            // leaves whatever the recycled row last showed.
            if ("borrowed".equals(status)) {
                holder.ivStatus.setImageResource(R.drawable.borrowed);
                holder.tvStartTime.setText("取书时间：" + borrowLog.borrow_start);
                holder.tvEndTime.setText("最迟归还：" + borrowLog.borrow_end);
                holder.tvStartTime.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.tvEndTime.setTextColor(context.getResources().getColor(R.color.yellow));
            } else if ("finished".equals(status)) {
                // A finished record without return_at is shown as a cancelled pre-borrow, with its
                // creation and update times instead of borrow and return times.
                if (borrowLog.return_at == null) {
                    holder.ivStatus.setImageResource(R.drawable.cancle_pre_borrow);
                    holder.tvStartTime.setText("预借时间：" + borrowLog.created_at);
                    holder.tvEndTime.setText("取消时间：" + borrowLog.updated_at);
                    holder.tvStartTime.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.tvEndTime.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    holder.ivStatus.setImageResource(R.drawable.finished);
                    holder.tvStartTime.setText("取书时间：" + borrowLog.borrow_start);
                    holder.tvEndTime.setText("归还时间：" + borrowLog.return_at);
                    holder.tvStartTime.setTextColor(context.getResources().getColor(R.color.green));
                    holder.tvEndTime.setTextColor(context.getResources().getColor(R.color.green));
                }
            } else if ("pre-borrow".equals(status)) {
                holder.ivStatus.setImageResource(R.drawable.pre_borrow);
                holder.tvStartTime.setText("预借时间：" + borrowLog.created_at);
                // The pickup deadline is created_at plus one day; see oneDayLater().
                holder.tvEndTime.setText("最迟取书：" + oneDayLater(borrowLog.created_at));
                holder.tvStartTime.setTextColor(context.getResources().getColor(R.color.blue));
                holder.tvEndTime.setTextColor(context.getResources().getColor(R.color.blue));
            } else if ("overdue".equals(status)) {
                holder.ivStatus.setImageResource(R.drawable.overdue);
                holder.tvStartTime.setText("取书时间：" + borrowLog.borrow_start);
                holder.tvEndTime.setText("最迟归还：" + borrowLog.borrow_end);
                holder.tvStartTime.setTextColor(context.getResources().getColor(R.color.red));
                holder.tvEndTime.setTextColor(context.getResources().getColor(R.color.red));
            }
            List<Book> bookList = bookBag.books_list;
            holder.tvTitle.setText(bookBag.title);
            // The mode is read from a static field for each row. "package" shows the bag cover and
            // its joined titles, "book" shows the first book's first image and hides the title
            // list and its label, and any other value sets neither.
            switch (ZhsApplication.bookMode) {
                case "package":
                    ImageLodaUtils.loadImage(holder.ivPackage, bookBag.images);
                    StringBuilder bookNames = new StringBuilder();
                    for (int i = 0; i < bookList.size(); i++) {
                        bookNames.append(bookList.get(i).title);
                        // Breaking after the last title puts the separator only between names;
                        // titles A, B, C give "A、B、C", and an empty list gives an empty string.
                        if (i >= bookList.size() - 1) {
                            break;
                        }
                        bookNames.append("、");
                    }
                    holder.tvAllBook.setText(bookNames);
                    break;
                case "book":
                    // bookList must hold at least one book here; a book with no images keeps the
                    // cover of the recycled row.
                    Book book = bookList.get(0);
                    List<Images> images = book.images;
                    if (images.size() != 0) {
                        ImageLodaUtils.loadImage(holder.ivPackage, images.get(0));
                    }
                    // These two views are hidden here and nothing in this adapter sets them
                    // visible again.
                    holder.tvAllBook.setVisibility(View.GONE);
                    holder.tvContains.setVisibility(View.GONE);
                    break;
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivPackage;
        ImageView ivStatus;
        TextView tvTitle;
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvAllBook;
        TextView tvContains;
        View footView;

    }

    /**
     * Adds one day to a "yyyy-MM-dd HH:mm:ss" time. Example: 1500000000000 ms + 86400000 =
     * 1500086400000. The first 10 digits, "1500086400", are seconds, which secondsToTime() formats back.
     * The input must parse, or null reaches secondsToTime().
     */
    private String oneDayLater(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String seconds = null;
        try {
            Date date = sdr.parse(time);
            long millis = date.getTime();
            String laterMillis = String.valueOf(millis + 86400000);
            seconds = laterMillis.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return secondsToTime(seconds);
    }

    /**
     * Parses the seconds string as an int and multiplies by 1000L so the product is computed as a
     * long; "1500086400" becomes 1500086400000 ms. A null or non-numeric string makes parseInt
     * throw NumberFormatException.
     */
    private String secondsToTime(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int seconds = Integer.parseInt(time);
        return sdr.format(new Date(seconds * 1000L));
    }
}
