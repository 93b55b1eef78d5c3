/*
 * Drives the lend-history list, its details screen, the collection grid and the Mine tab through
 * text steps, then checks row text, status colors and which activity ends on top. Each test
 * reaches the Mine tab through mine, which logs in as one of the shared test customers and taps
 * the tab. The helpers read on-screen state: list unwraps the history ListView, color and res
 * compare a text color with a color resource, and shown tests one view's visibility on the top
 * activity. Several tests log in again part way through to check another customer's data.
 */
package com.cyvano.zhs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.LendDetailsActivity;
import com.cyvano.zhs.activity.LendHistoryActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.activity.MyCollectActivity;
import com.cyvano.zhs.activity.OneKeyLendActivity;
import com.cyvano.zhs.activity.PackageCodeActivity;
import com.cyvano.zhs.activity.VIPShoppingActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.activity.myAccount.MyAccountActivity;
import com.cyvano.zhs.activity.userInfo.UserInfoActivity;
import com.cyvano.zhs.model.BorrowLog;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lend history with its details, my collection and the Mine tab. */
public class HistoryTest extends AppTest {

    /**
     * When login does not leave MainActivity on top, one Back is pressed so that rb_mine is on
     * screen before it is tapped.
     */
    private void mine(String mobile) {
        if (!(login(mobile) instanceof MainActivity)) {
            steps("back");
        }
        steps("tap rb_mine");
    }

    /**
     * The view with id lv_lend_history is a container; its first child is the ListView whose count
     * and rows are checked.
     */
    private ListView list() {
        return (ListView) ((ViewGroup) host.find("lv_lend_history")).getChildAt(0);
    }

    private int color(String id) {
        return ((TextView) host.find(id)).getCurrentTextColor();
    }

    /**
     * Turns a color resource id into its color value so it can be compared with
     * getCurrentTextColor.
     */
    private int res(int color) {
        return host.app.getResources().getColor(color);
    }

    /**
     * Checks only this view's own visibility flag, unlike isShown, which also needs every parent
     * to be shown.
     */
    private boolean shown(int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyLoadsMoreUntilTheEndRowWhichLeadsToChoosingBooks() {
        mine(PAID);
        steps("tap tv_lend_history");
        top(LendHistoryActivity.class);
        // The count of 3 covers the two records read as @0 and @1 plus one item ahead of them;
        // list positions run one ahead of the @ indexes.
        assertEquals(3, list().getCount());
        assertEquals("好习惯养成包", text("tv_had_lend_title@0"));
        assertEquals("一起去野餐、星星晚安", text("tv_lend_all_book@0"));
        assertEquals("自然科普绘本包", text("tv_had_lend_title@1"));
        steps("pull lv_lend_history");
        assertEquals("没有更多了", toast());
        // The first pull finds no more records, shows the toast and appends an end row at position
        // 3, and only that row shows ll_lend_last.
        assertEquals(4, list().getCount());
        assertTrue(list().getChildAt(3).findViewById(R.id.ll_lend_last).isShown());
        assertFalse(list().getChildAt(2).findViewById(R.id.ll_lend_last).isShown());
        // A second pull adds nothing, so the end row is appended once only.
        steps("pull lv_lend_history");
        assertEquals(4, list().getCount());
        // Picking the end row returns to MainActivity with the rb_tree tab checked.
        steps("pick lv_lend_history 3");
        top(MainActivity.class);
        assertTrue(((Checkable) host.find("rb_tree")).isChecked());
    }

    @Test
    public void emptyHistoryStillLoadsMoreToTheEndRow() {
        mine(UNPAID_BOOK_MODE);
        steps("tap tv_lend_history", "pull lv_lend_history");
        assertEquals("您还没有借阅记录", toast());
        // With no records the pull still appends the end row, which gives a count of 2.
        assertEquals(2, list().getCount());
    }

    @Test
    public void rowsAndDetailsShowEachStatusWithItsTimes() {
        mine(PAID);
        steps("tap tv_lend_history");
        // Each row's second time line and its color follow the status: cancelled shows the cancel
        // time in gray, returned the return time in green, overdue the latest return time in red,
        // and pre-borrowed the pick-up deadline in blue.
        assertEquals("预借时间：2024-10-08 09:00:00", text("tv_lend_start@0"));
        assertEquals("取消时间：2024-10-08 20:00:00", text("tv_lend_end@0"));
        assertEquals(res(R.color.gray), color("tv_lend_end@0"));
        assertEquals("取书时间：2024-09-10 16:30:00", text("tv_lend_start@1"));
        assertEquals("归还时间：2024-09-24 17:00:00", text("tv_lend_end@1"));
        assertEquals(res(R.color.green), color("tv_lend_end@1"));
        // Pick 1 opens the record read as @0, so the cancelled record is opened first.
        steps("pick lv_lend_history 1");
        top(LendDetailsActivity.class);
        assertEquals("借阅状态：已取消预借", text("tv_lend_status"));
        // A cancelled record offers none of the cancel, code and pick-up buttons.
        assertFalse(shown(R.id.bt_cancle) || shown(R.id.bt_book_code) || shown(R.id.bt_get_book));
        steps("back", "pick lv_lend_history 2");
        assertEquals("借阅状态：已归还", text("tv_lend_status"));
        assertEquals("会说话的树、大象的长鼻子", text("tv_books"));
        assertFalse(shown(R.id.bt_cancle));

        // Logging in as another customer changes the records the list shows when it is opened
        // again.
        mine(PAID_OVERDUE);
        steps("tap tv_lend_history");
        assertEquals("最迟归还：2024-11-03 08:00:00", text("tv_lend_end@0"));
        assertEquals(res(R.color.red), color("tv_lend_end@0"));
        steps("pick lv_lend_history 1");
        assertEquals("借阅状态：逾期未还", text("tv_lend_status"));
        assertEquals("取书时间：2024-10-20 08:00:00", text("tv_lend_time"));
        assertFalse(shown(R.id.bt_cancle));

        mine(UNPAID_BOOK_MODE);
        steps("tap tv_lend_history");
        // A customer with no records gets the empty view, whose button leads back to MainActivity.
        assertEquals("您还没有借阅记录哦", text("empty_tv"));
        steps("tap empty_button");
        top(MainActivity.class);
    }

    @Test
    public void preBorrowShowsPickUpDeadlineCodeAndCancelUpdatesTheList() {
        mine(PAID);
        // Pre-borrows the first collected package from its details screen, so the new record
        // becomes the top row of the history.
        steps("tap tv_my_collect", "pick gv_collect 0", "tap bt_pre_lend");
        assertEquals("预借成功", text("tv_borrow_result"));
        steps("back", "back", "back", "tap tv_lend_history");
        // substring(5) drops the five-character label "预借时间：" and keeps the time text.
        String created = text("tv_lend_start@0").substring(5);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The deadline is the creation time plus 24 hours in the system zone; a record created at
        // 2024-10-08 09:00:00 gives 2024-10-09 09:00:00.
        String deadline = LocalDateTime.parse(created, f).atZone(ZoneId.systemDefault()).plusHours(24).format(f);
        assertEquals("最迟取书：" + deadline, text("tv_lend_end@0"));
        assertEquals(res(R.color.blue), color("tv_lend_end@0"));
        steps("pick lv_lend_history 1");
        assertEquals("借阅状态：已预借", text("tv_lend_status"));
        assertTrue(shown(R.id.bt_cancle) && shown(R.id.bt_book_code) && shown(R.id.bt_get_book));
        assertEquals("最迟取书：" + deadline, text("tv_back_time"));
        // The record handed to the details screen is read before leaving it, so the code on the
        // next screen can be compared with it.
        BorrowLog log = (BorrowLog) host.top().getIntent().getSerializableExtra("BorrowLog");
        steps("tap bt_book_code");
        top(PackageCodeActivity.class);
        assertEquals("取书码：" + log.borrow_code, text("tv_borrow_code"));
        steps("back", "tap bt_get_book");
        top(OneKeyLendActivity.class);
        steps("back", "tap bt_cancle");
        assertEquals("已取消预借", toast());
        // Cancelling updates the open details screen in place and hides all three action buttons.
        assertEquals("借阅状态：已取消预借", text("tv_lend_status"));
        assertFalse(shown(R.id.bt_cancle) || shown(R.id.bt_book_code) || shown(R.id.bt_get_book));
        steps("back");
        top(LendHistoryActivity.class);
        // Back on the list, the row keeps its creation time but now shows a cancel time in gray.
        assertEquals("预借时间：" + created, text("tv_lend_start@0"));
        assertTrue(text("tv_lend_end@0").startsWith("取消时间："));
        assertEquals(res(R.color.gray), color("tv_lend_end@0"));
    }

    @Test
    public void collectionGridOpensDetailsAndEndsWithChooseBooks() {
        mine(PAID);
        steps("tap tv_my_collect");
        top(MyCollectActivity.class);
        assertEquals("自然科普绘本包", text("tv_collect_title@0"));
        // The grid ends with a 去选书 cell after the collected packages; picking it goes to
        // MainActivity with rb_tree checked.
        assertEquals("去选书", text("tv_collect_title@1"));
        steps("pick gv_collect 0");
        top(PackageDetailsActivity.class);
        assertEquals("自然科普绘本包", text("tv_package_name_des"));
        steps("back", "pick gv_collect 1");
        top(MainActivity.class);
        assertTrue(((Checkable) host.find("rb_tree")).isChecked());

        mine(PAID);
        // Tapping bt_collect on the only collected package removes it, so the grid falls back to
        // the empty view.
        steps("tap tv_my_collect", "pick gv_collect 0", "tap bt_collect", "back");
        assertEquals("您还没有收藏书包哦", text("empty_tv"));

        mine(PAID_OVERDUE);
        steps("tap tv_my_collect");
        assertEquals("您还没有收藏书包哦", text("empty_tv"));
        assertEquals("马上收藏", text("empty_button"));
        steps("tap empty_button");
        top(MainActivity.class);
    }

    @Test
    public void mineTabShowsScoreOnTheDialAndOpensItsEntries() {
        mine(PAID);
        assertEquals("小雨妈妈", text("tv_user_name"));
        assertEquals("阳光幼儿园大一班", text("tv_class"));
        assertEquals("130", text("tv_score"));
        assertEquals("第1名", text("tv_rank"));
        steps("tap iv_dish", "wait 2500");
        // The expected angle uses integer division: 130 * 228 = 29640 and 29640 / 1000 = 29, so
        // the pointer must end at 29 degrees; the 2500 ms wait lets its rotation finish first.
        assertEquals(130 * 228 / 1000, host.find("iv_point").getRotation(), 0.01f);
        // Each pair is a view id to tap and the class that must then be on top; Back must return
        // to MainActivity before the next entry.
        String[][] entries = {{"tv_my_account", MyAccountActivity.class.getName()},
                {"tv_lend_history", LendHistoryActivity.class.getName()},
                {"tv_my_collect", MyCollectActivity.class.getName()},
                {"iv_vip", VIPShoppingActivity.class.getName()},
                {"iv_photo_show_mine", UserInfoActivity.class.getName()}};
        for (String[] e : entries) {
            steps("tap " + e[0]);
            assertEquals(e[1], host.top().getClass().getName());
            steps("back");
            top(MainActivity.class);
        }

        // A customer without a school gets a toast and FindTeacherActivity instead of the account
        // screen.
        mine(NO_SCHOOL);
        steps("tap tv_my_account");
        assertEquals("请找老师选择幼儿园", toast());
        top(FindTeacherActivity.class);
    }
}
