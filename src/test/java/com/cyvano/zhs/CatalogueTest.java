/*
 * Checks the main screen's tabs, its Back handling and shortcut guide, and the home tab's banners,
 * series rows and no-network banner. It also covers the book tab's list, search, filters and star
 * rankings, and the search screen's history. Some adapter rows are bound directly through getView,
 * with and without a reused convertView, to check that recycled rows are rebound. assertStars is
 * shared with BorrowTest and compares each star's visibility and the drawable resource it came
 * from.
 */
package com.cyvano.zhs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.activity.MainGuideActivity;
import com.cyvano.zhs.activity.MessageActivity;
import com.cyvano.zhs.activity.OneKeyLendActivity;
import com.cyvano.zhs.activity.SearchActivity;
import com.cyvano.zhs.activity.WebviewActivity;
import com.cyvano.zhs.activity.bookDetails.PackageDetailsActivity;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, home tab, book tab and search. */
public class CatalogueTest extends AppTest {

    @Test
    public void mainScreenTabsAndPaidShortcutGuide() {
        login(PAID);
        top(MainActivity.class);
        steps("tap rb_tree");
        // rb_tree selects page 1, and swiping to page 3 checks rb_mine, so tabs and pager follow
        // each other both ways.
        assertEquals(1, ((ViewPager) host.find("viewpager_main")).getCurrentItem());
        steps("swipe viewpager_main 3");
        assertTrue(((RadioButton) host.find("rb_mine")).isChecked());
        steps("back");
        // The first Back only toasts and keeps the main screen.
        assertEquals("再按一次退出", toast());
        top(MainActivity.class);
        // the second Back sends the app to the background; the icon brings the same screen back
        steps("back");
        assertNull(host.top());
        steps("launch");
        top(MainActivity.class);
        // For a paid customer the shortcut opens the guide, with its close button shown.
        steps("tap riv_shortcut_key", "wait 1000");
        top(MainGuideActivity.class);
        assertEquals(View.VISIBLE, host.find("riv_close").getVisibility());
        steps("tap riv_lend");
        top(OneKeyLendActivity.class);
    }

    @Test
    public void unpaidGuideShowsOnceAndShortcutAsksDeposit() {
        login(UNPAID_BOOK_MODE);
        top(MainGuideActivity.class);
        // The unpaid customer's guide opens right after login, without its close button, and Back
        // from it reaches the main screen.
        assertEquals(View.GONE, host.top().findViewById(R.id.riv_close).getVisibility());
        steps("back");
        top(MainActivity.class);
        steps("tap riv_shortcut_key");
        top(MyDepositActivity.class);
        steps("back");
        top(MainActivity.class);
    }

    @Test
    public void noSchoolShowsLocationAndShortcutFindsTeacher() {
        // Set only around login and cleared in finally, so it cannot reach other tests. The tab
        // later shows the road name from this description.
        System.setProperty("baidu.location.describe", "在阳光路附近");
        try {
            login(NO_SCHOOL);
        } finally {
            System.clearProperty("baidu.location.describe");
        }
        steps("back");
        assertEquals("阳光路", text("tv_location"));
        steps("tap riv_shortcut_key");
        assertEquals("请先找到老师选择幼儿园", toast());
        top(FindTeacherActivity.class);
    }

    @Test
    public void homeTabBannersLoopHotspotsAndEntries() {
        login(PAID);
        assertEquals("阳光幼儿园大一班", text("tv_location"));
        ViewPager banners = (ViewPager) host.find("viewpager_homepage");
        RadioGroup dots = (RadioGroup) host.find("ll_dot_homepage");
        int start = banners.getCurrentItem();
        // start need not be 0, so its dot is the remainder by the three banners: a start of 300
        // shows dot 0, and two turns later dot 2.
        int dot = start % 3;
        assertTrue(((RadioButton) dots.getChildAt(dot)).isChecked());
        // every 2 s the next page; three pages on, the dots have come round again
        for (int i = 1; i <= 3; i++) {
            steps("wait 2000");
            assertEquals(start + i, banners.getCurrentItem());
            assertTrue(((RadioButton) dots.getChildAt((dot + i) % 3)).isChecked());
        }
        // the banner turned by itself: a tap opens the page of the one now shown (the third), with its text
        steps("wait 2000", "tap viewpager_homepage");
        assertEquals("教你读绘本", text("tv_title"));
        assertTrue(host.screen().contains("/pages/reading> \"教你读绘本 和孩子一起慢慢读，多提问，多想象。\""));
        steps("back");
        assertEquals(3, ((AdapterView<?>) host.find("home_page_lv_series")).getCount());
        // 大班's four bags: each refresh shows the three that follow the last one shown
        String[] bags = {"情绪管理绘本包", "自然科普绘本包", "好习惯养成包", "勇气成长包"};
        // shown runs 0, 3, 6, 9, 12. At 3 the row shows bags 3, 0 and 1, wrapping round the four.
        for (int shown = 0; shown <= 12; shown += 3) {
            if (shown > 0) {
                steps("tap home_page_item_tv_change");
            }
            assertEquals(bags[shown % 4], text("tv_series_first"));
            assertEquals(bags[(shown + 1) % 4], text("tv_series_second"));
            assertEquals(bags[(shown + 2) % 4], text("tv_series_third"));
        }
        // 中班 has two bags: a row of three reused for it shows no third
        AdapterView<?> series = (AdapterView<?>) host.find("home_page_lv_series");
        // Row 0's view, bound with three bags, is passed as convertView for row 1.
        View row = series.getAdapter().getView(1, series.getAdapter().getView(0, null, series), series);
        // The third slot's parent is INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.iv_series_third).getParent()).getVisibility());
        // ll_no_net follows the network: visible when it goes off, gone when it comes back.
        steps("network off");
        View noNet = host.find("ll_no_net");
        assertEquals(View.VISIBLE, noNet.getVisibility());
        steps("network on");
        assertEquals(View.GONE, noNet.getVisibility());
        steps("tap iv_hotspot_second");
        top(WebviewActivity.class);
        assertEquals("儿童性教育绘本推荐", text("tv_title"));
        steps("back");
        steps("tap iv_bell");
        top(MessageActivity.class);
    }

    @Test
    public void closedMainScreenStopsItsBannersAndNetworkWatch() {
        login(PAID);
        ViewPager banners = (ViewPager) host.find("viewpager_homepage");
        steps("network off");
        View noNet = host.find("ll_no_net");
        steps("network on");
        // After ExitApp, the banner timer and the network watch must be stopped. 4 s would
        // otherwise be two turns, and network off would show ll_no_net again.
        ZhsApplication.getInstance().ExitApp();
        steps("wait 100");
        int page = banners.getCurrentItem();
        steps("wait 4000", "network off");
        assertEquals(page, banners.getCurrentItem());
        assertEquals(View.GONE, noNet.getVisibility());
    }

    @Test
    public void bookTabFiltersSearchesRanksAndOpens() {
        login(PAID);
        steps("tap rb_tree");
        AdapterView<?> list = ((PullToRefreshListView) host.find("tree_book_type_lv")).getRefreshableView();
        // One header row plus ten bags; a pull loads more, up to twelve.
        assertEquals(1 + 10, list.getCount());
        steps("pull tree_book_type_lv");
        assertEquals(1 + 12, list.getCount());

        steps("type et_search_tree 月亮", "enter et_search_tree");
        // 月亮船 is in two bags, and loading more pages on the search
        assertEquals(1 + 2, list.getCount());
        steps("pull tree_book_type_lv");
        // A further pull on a search result adds no rows.
        assertEquals(1 + 2, list.getCount());
        assertStars((LinearLayout) row(list, 1).findViewById(R.id.ll_bookbag_ranking), 5, false);
        steps("tap fragment_tree_delete");

        // Limiting the class level to 中班 leaves two bags.
        steps("tap rl_class_leavel", "pick - 2");
        assertEquals("中班", text("tv_class_leavel"));
        assertEquals(1 + 2, list.getCount());
        // This ordering puts the five-star bag before the four-star one.
        steps("tap rl_orderby", "pick - 1");
        View row = row(list, 1);
        assertEquals("睡前故事包", text(row, R.id.tv_bookbag_title));
        assertStars((LinearLayout) row.findViewById(R.id.ll_bookbag_ranking), 5, false);
        assertStars((LinearLayout) row(list, 2).findViewById(R.id.ll_bookbag_ranking), 4, false);
        // the five-star row's view reused for the four-star row
        assertStars((LinearLayout) list.getAdapter().getView(2, row, list).findViewById(R.id.ll_bookbag_ranking), 4, false);
        steps("tap rl_class_leavel", "pick - 1");
        assertEquals("大班", text("tv_class_leavel"));
        // 9 points: four stars and a half; 7 points: three and a half
        assertStars((LinearLayout) row(list, 1).findViewById(R.id.ll_bookbag_ranking), 4, true);
        assertStars((LinearLayout) row(list, 3).findViewById(R.id.ll_bookbag_ranking), 3, true);
        steps("pick tree_book_type_lv 2");
        top(PackageDetailsActivity.class);
        assertEquals("自然科普绘本包", text("tv_package_name_des"));
    }

    @Test
    public void searchHistoryKeptCappedAndEmptyRefused() {
        open(SearchActivity.class);
        // An empty search is refused by toast.
        enter("");
        assertEquals("搜索内容为空,请重新输入", toast());
        // Picking a recommendation fills the search box with it.
        steps("pick gv_recommend 0");
        assertEquals("小王子", text("et_search"));
        // Eleven searches into a history capped at ten, newest first, so 书1 is dropped and 书2
        // comes last.
        for (int i = 1; i <= 11; i++) {
            steps("type et_search 书" + i);
            enter("书" + i);
        }
        AdapterView<?> history = (AdapterView<?>) host.find("lv_search_history");
        assertEquals(10, history.getCount());
        assertEquals("书11", history.getItemAtPosition(0));
        assertEquals("书2", history.getItemAtPosition(9));
        // Cancelling and reopening shows the history outlived the screen, still capped and newest
        // first.
        steps("tap tv_call_off");
        open(SearchActivity.class);
        history = (AdapterView<?>) host.find("lv_search_history");
        assertEquals(10, history.getCount());
        assertEquals("书11", history.getItemAtPosition(0));
        // Position 1 is the second newest search, 书10.
        steps("pick lv_search_history 1");
        assertEquals("书10", text("et_search"));
    }

    private void enter(String text) {
        steps("type et_search " + text, "enter et_search");
    }

    /** The row as the list's adapter binds it now (header row included in the count). */
    private static View row(AdapterView<?> list, int position) {
        // A null convertView forces a fresh bind, whatever the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Full stars first, then a half star when the ranking is odd; the rest stay hidden. */
    static void assertStars(LinearLayout stars, int full, boolean half) {
        for (int i = 0; i < stars.getChildCount(); i++) {
            ImageView star = (ImageView) stars.getChildAt(i);
            // With full 4 and half true, stars 0 to 3 are full, star 4 is half and any further
            // star is hidden. An expected value of 0 means hidden, and then no drawable is
            // checked.
            int expected = i < full ? R.drawable.xingxing : i == full && half ? R.drawable.banxing : 0;
            assertEquals("star " + i, expected == 0 ? View.GONE : View.VISIBLE, star.getVisibility());
            if (expected != 0) {
                // getCreatedFromResId names the resource the star's drawable was loaded from.
                assertEquals("star " + i, expected, shadowOf(star.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
