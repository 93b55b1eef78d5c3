/*
 * Exercises book-bag and single-book details, pre-borrow, one-key lend and the scan. Each test
 * logs in as one of AppTest's customers, then drives taps, picks and scans through steps. Results
 * are checked by toasts, screen texts and the activity left on top. Where the server's answer must
 * win, a test first changes the in-memory customer held by ZhsApplication.
 */
package com.cyvano.zhs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cyvano.zhs.activity.BorrowResultActivity;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.MainGuideActivity;
import com.cyvano.zhs.activity.OneKeyLendActivity;
import com.cyvano.zhs.activity.ScanResultActivity;
import com.cyvano.zhs.activity.bookDetails.BookDetailsActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.model.BookBag;

import org.junit.Test;

import java.util.ArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book-bag and single-book details with their pre-borrow, one-key lend and the scan. */
public class BorrowTest extends AppTest {

    @Test
    public void collectedBagWithoutBooksOffersUncollect() {
        login(PAID);
        BookBag bag = new BookBag();
        bag.id = 2;
        bag.books_list = new ArrayList<>();
        // The uncollect label shows the app treats bag 2 as collected, even with an empty books
        // list.
        host.start(new Intent(host.app, BookDetailsActivity.class).putExtra("BOOKBAG", bag).putExtra("fromFlag", 3));
        assertEquals("取消收藏", text("bt_collect"));
    }

    @Test
    public void bagDetailsTabsCollectAndPreBorrow() {
        login(PAID);
        // Position 1 is the first bag, with position 0 taken by the list's header.
        steps("tap rb_tree", "pick tree_book_type_lv 1");
        top(PackageDetailsActivity.class);
        assertEquals("情绪管理绘本包", text("tv_package_name_des"));
        assertEquals("小熊的雨伞、勇敢的小刺猬、会说话的树", text("tv_book_name"));
        // Four full stars and a half.
        CatalogueTest.assertStars((LinearLayout) host.find("ll_user_ranking"), 4, true);
        // One dot per carousel page.
        assertEquals(3, ((RadioGroup) host.find("ll_dot_bookbag")).getChildCount());
        ViewPager carousel = (ViewPager) host.find("viewpager_bookbag");
        int page = carousel.getCurrentItem();
        // The carousel turns one page every 2 s.
        steps("wait 2000");
        assertEquals(page + 1, carousel.getCurrentItem());

        steps("tap book_details");
        assertEquals("小熊的雨伞", text("tv_bookname"));
        // Left from the first book wraps round to the last. Two rights from the last then pass the
        // first and reach the second.
        steps("tap iv_left");
        assertEquals("会说话的树", text("tv_bookname"));
        steps("tap iv_right", "tap iv_right");
        assertEquals("勇敢的小刺猬", text("tv_bookname"));

        // The collect button toggles, with a toast and a new label each way.
        steps("tap bt_collect");
        assertEquals("收藏成功", toast());
        assertEquals("取消收藏", text("bt_collect"));
        steps("tap bt_collect");
        assertEquals("已取消收藏", toast());
        assertEquals("点击收藏", text("bt_collect"));

        steps("tap bt_pre_lend");
        top(BorrowResultActivity.class);
        assertEquals("预借成功", text("tv_borrow_result"));
        // A successful pre-borrow shows a pickup code made of digits.
        assertTrue(text("tv_borrow_code").matches("取书码：\\d+"));
        // the closed details' carousel turns no more
        page = carousel.getCurrentItem();
        // 4 s is two turns' worth, yet the page must not move once the details screen is gone.
        steps("wait 4000");
        assertEquals(page, carousel.getCurrentItem());
    }

    @Test
    public void preBorrowServerAnswersAndNoSchool() {
        login(PAID);
        // the 中班 series' first bag: its only copy at this school is lent out
        steps("tap iv_series_first@1", "tap bt_pre_lend");
        top(PackageDetailsActivity.class);
        assertEquals("该书包已被借完，预计2024-11-03后可借", toast());

        // The same pre-borrow by the overdue customer is refused because of an unfinished
        // borrowing.
        login(PAID_OVERDUE);
        steps("tap iv_series_first@0", "tap bt_pre_lend");
        top(PackageDetailsActivity.class);
        assertEquals("您有未完成的借阅，还书后才能再借哟~", toast());

        login(NO_SCHOOL);
        // No school: pre-borrow toasts and redirects to find-teacher.
        steps("back", "tap iv_series_first@0", "tap bt_pre_lend");
        assertEquals("请先找老师选择幼儿园", toast());
        top(FindTeacherActivity.class);
    }

    @Test
    public void singleBookCollectAndPreBorrowNeedsDeposit() {
        // Back leaves the guide the unpaid customer lands on after login.
        login(UNPAID_BOOK_MODE);
        steps("back", "tap rb_tree", "pick tree_book_type_lv 1");
        top(BookDetailsActivity.class);
        assertEquals("小熊的雨伞", text("tv_book"));
        steps("tap bt_collect");
        assertEquals("收藏成功", toast());
        assertEquals("取消收藏", text("bt_collect"));
        // The app's own deposit check refuses pre-borrow first.
        steps("tap bt_pre_lend");
        assertEquals("请支付押金", toast());
        top(MyDepositActivity.class);
        steps("back");
        // the deposit was seen as paid here, but the server knows better
        ZhsApplication.getInstance().customer.payment_status = "paid";
        // With the local check passed, the server's refusal gives a different toast and the same
        // redirect.
        steps("tap bt_pre_lend");
        assertEquals("请先支付押金", toast());
        top(MyDepositActivity.class);
    }

    @Test
    public void oneKeyLendScansAndBorrows() {
        login(PAID);
        // The shortcut opens the guide after 1 s, and its lend button leads to the scan. Denying
        // the permission gives a toast; the dialog's negative answer lets the scan be tried again
        // and allowed.
        steps("tap riv_shortcut_key", "wait 1000", "tap riv_lend", "tap bt_one_key_scan", "deny");
        assertEquals("请同意必要权限", toast());
        steps("dialog negative", "tap bt_one_key_scan", "allow", "scan 1001");
        top(OneKeyLendActivity.class);
        assertEquals("情绪管理绘本包", text("tv_package_name"));
        assertEquals("借阅状态：可借阅", text("tv_lend_status"));
        steps("tap bt_one_key_lend");
        top(BorrowResultActivity.class);
        assertEquals("借书成功", text("tv_borrow_result"));
    }

    @Test
    public void oneKeyLendNeedsDeposit() {
        // The unpaid customer lands on the guide, and its lend path asks for the deposit at the
        // scan button.
        login(UNPAID_BOOK_MODE);
        top(MainGuideActivity.class);
        steps("tap riv_lend", "tap bt_one_key_scan");
        assertEquals("请支付押金", toast());
        top(MyDepositActivity.class);
    }

    @Test
    public void scanFromHomeShowsIsbnResult() {
        login(PAID);
        // A scanned ISBN opens the result screen with the matching book's name.
        steps("tap iv_parse_TDCode", "scan 9787500010371");
        top(ScanResultActivity.class);
        assertEquals("ISBN：9787500010371", text("tv_isbn"));
        assertEquals("书名：小熊的雨伞", text("tv_name"));
    }
}
