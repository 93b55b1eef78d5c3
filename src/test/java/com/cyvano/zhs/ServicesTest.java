/*
 * Exercises the audio-book player, recycling, the library apply and recommend forms, and a web
 * page opened from the home hotspot. Playback state is read from ZhsApplication's music interface,
 * and the list size from the list inside the pull-to-refresh view. The current book and track
 * position are static fields on ZhsApplication, so the @Before method clears them and each test
 * starts with nothing chosen.
 */
package com.cyvano.zhs;

import android.widget.ImageView;

import com.cyvano.zhs.activity.ALibraryActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.activity.RecycleUseActivity;
import com.cyvano.zhs.activity.WebviewActivity;
import com.cyvano.zhs.activity.applyGarden.ApplyGarendActivity;
import com.cyvano.zhs.activity.applyGarden.RecommendGardenActivity;
import com.cyvano.zhs.activity.babyListen.BabyListenActivity;
import com.cyvano.zhs.activity.babyListen.ListenDetailsActivity;
import com.cyvano.zhs.model.Book;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTest {

    @Before
    public void nothingPlays() {
        ZhsApplication.listeningBook = null;
        ZhsApplication.musicPosition = 0;
    }

    private int listSize() {
        return ((PullToRefreshListView) host.find("plv_baby_listen")).getRefreshableView().getCount();
    }

    /**
     * isPlaying goes through the application's AIDL music interface, which is why this method and
     * its callers declare Exception.
     */
    private boolean playing() throws Exception {
        return ZhsApplication.getInstance().musicAidlInterface.isPlaying();
    }

    @Test
    public void audioBooksPlayPauseNextSearchScanAndDetails() throws Exception {
        login(PAID);
        steps("tap ll_baby_listen");
        top(BabyListenActivity.class);
        assertEquals(6, listSize());
        steps("pick plv_baby_listen 1");
        assertEquals("小熊的雨伞", text("tv_music_name"));
        assertTrue(playing());
        // iv_play pauses while playing, and iv_next moves to the following book and plays it.
        steps("tap iv_play");
        assertFalse(playing());
        steps("tap iv_next");
        assertEquals("月亮船", text("tv_music_name"));
        assertTrue(playing());

        // Searching for 兔 narrows the list to two items.
        steps("type et_search_tree 兔", "enter et_search_tree");
        assertEquals(2, listSize());

        // Scanning a book's ISBN from the share button plays the matching book on the same screen.
        steps("tap iv_share", "scan 9787500012962");
        top(BabyListenActivity.class);
        assertEquals("星星晚安", text("tv_music_name"));

        steps("tap tv_music_name");
        top(ListenDetailsActivity.class);
        assertEquals("星星晚安", text("tv_title"));
        assertEquals("00:30", text("tv_sum_time"));
        // Dragging the progress bar seeks, and after a second the current time reads in the 00:2x
        // range of the 00:30 track.
        steps("drag sk_music_progress 100 0", "wait 1000");
        assertTrue(text("tv_current_time").startsWith("00:2"));
        steps("tap iv_play");
        assertFalse(playing());
    }

    @Test
    public void listenOpensOfflineOnABookWithoutPicturesThenLoadsMore() {
        login(PAID);
        // A book with an empty image list is made current while the network is off, and the screen
        // must still show its title.
        Book book = new Book();
        book.title = "无图的书";
        book.images = new ArrayList<>();
        ZhsApplication.listeningBook = book;
        steps("network off", "tap ll_baby_listen");
        assertEquals("无图的书", text("tv_music_name"));
        // Once the network is back, a pull loads the full list of six.
        steps("network on", "pull plv_baby_listen");
        assertEquals(6, listSize());
    }

    @Test
    public void musicNextAndPreviousWrapAround() {
        login(PAID);
        open(BabyListenActivity.class);
        // Next from position 5 wraps to the book at position 1, and on the details screen iv_last
        // from that book wraps back to 星星晚安.
        steps("pick plv_baby_listen 5");
        assertEquals("星星晚安", text("tv_music_name"));
        steps("tap iv_next");
        assertEquals("小熊的雨伞", text("tv_music_name"));
        steps("tap tv_music_name", "tap iv_last");
        top(ListenDetailsActivity.class);
        assertEquals("星星晚安", text("tv_title"));
        steps("tap iv_next");
        assertEquals("小熊的雨伞", text("tv_title"));
        // a search that finds nothing leaves nothing to go on to
        steps("back", "type et_search_tree 没有这本", "enter et_search_tree", "tap iv_next");
        assertEquals("小熊的雨伞", text("tv_music_name"));
    }

    @Test
    public void streamThatCannotBePreparedShowsNotPlaying() throws Exception {
        login(PAID);
        open(BabyListenActivity.class);
        // the server cannot give the book's stream
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        steps("pick plv_baby_listen 1");
        // A stream that fails to prepare leaves the player stopped and the play button on its
        // play_mid image.
        assertFalse(playing());
        assertEquals(R.drawable.play_mid, shadowOf(((ImageView) host.find("iv_play")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycleNeedsCodeAndPhotosThenSubmits() {
        login(PAID);
        // Submitting before scanning is refused; after a scan the code shows in tv_code and the
        // next refusal asks for photos.
        steps("tap ll_recycle_use", "tap bt_submit");
        top(RecycleUseActivity.class);
        assertEquals("请给绘本扫码", toast());
        steps("tap iv_scan_code", "scan 9787500010371");
        assertEquals("9787500010371", text("tv_code"));
        steps("tap bt_submit");
        assertEquals("请完善绘本图片信息", toast());
        // Two images are picked and tv_skip returns to the form, after which the submit succeeds
        // and closes back to MainActivity.
        steps("tap iv_photo_first", "pick gv_image_selector 1", "pick gv_image_selector 2", "tap tv_skip");
        top(RecycleUseActivity.class);
        steps("tap bt_submit");
        assertEquals("提交成功，我们会尽快与您联系", toast());
        top(MainActivity.class);
    }

    @Test
    public void libraryApplyWithLicenceAndRecommend() {
        login(PAID);
        // Every text field is filled but no licence photo is chosen, so the submit is refused
        // naming that photo; choosing one lets it through and returns to ALibraryActivity.
        steps("tap ll_library", "tap bt_apply_garden", "type et_garden_name 星星幼儿园", "type et_garden_address 花园路1号",
                "type et_people_sum 120", "type et_holder_name 王园长", "type et_holder_phone 13700000000", "tap bt_apply_submit");
        top(ApplyGarendActivity.class);
        assertEquals("请选择“营业执照照片”！", toast());
        steps("tap re_license", "pick gv_image_selector 1", "tap bt_apply_submit");
        assertEquals("申请已提交，我们会尽快与您联系", toast());
        top(ALibraryActivity.class);

        // The recommend form, opened from the library screen, is sent with every field filled and
        // closes back to it.
        steps("tap bt_recommend_garden", "type et_garden_name 月亮幼儿园", "type et_garden_address 河边路2号",
                "type et_your_name 小雨妈妈", "type et_baby_name 小雨", "type et_baby_class 大一班",
                "type et_your_phone 13800000001", "tap bt_recommend_submit");
        assertEquals("推荐已提交，感谢您的推荐", toast());
        top(ALibraryActivity.class);
    }

    @Test
    public void applyAndRecommendCheckFieldsInOrder() {
        open(ApplyGarendActivity.class);
        // Each pair is a field id and the label its refusal names, in the order the screen checks
        // them; the null id marks the licence photo, which cannot be typed.
        String[][] apply = {{"et_garden_name", "幼儿园名称"}, {"et_garden_address", "幼儿园地址"}, {"et_people_sum", "在园人数"},
                {"et_holder_name", "法人姓名"}, {"et_holder_phone", "联系方式"}, {null, "营业执照照片"}};
        checkInOrder(apply, "bt_apply_submit");
        open(RecommendGardenActivity.class);
        String[][] recommend = {{"et_garden_name", "幼儿园名称"}, {"et_garden_address", "幼儿园地址"}, {"et_your_name", "幼儿园联系方式"},
                {"et_baby_name", "宝宝姓名"}, {"et_baby_class", "宝贝所在班级"}, {"et_your_phone", "您的联系方式"}};
        checkInOrder(recommend, "bt_recommend_submit");
        // After the last recommend field is filled no further submit is tapped, so the form stays
        // on top.
        top(RecommendGardenActivity.class);
    }

    /** Each submit names the first empty field; the field is then filled. */
    private void checkInOrder(String[][] fields, String submit) {
        // Per entry: submit, expect the toast to quote that label in full-width quotes, then type
        // 1 so the next submit reaches the next check; with the null entry last, the apply loop
        // ends on the photo refusal without filling it.
        for (String[] f : fields) {
            steps("tap " + submit);
            assertTrue(toast(), toast().contains("“" + f[1] + "”"));
            if (f[0] != null) {
                steps("type " + f[0] + " 1");
            }
        }
    }

    @Test
    public void webPageFromHotspotSharesAndReportsOutcome() {
        login(PAID);
        steps("tap iv_hotspot_first");
        top(WebviewActivity.class);
        assertEquals("大班宝宝绘本推荐", text("tv_title"));
        // The hotspot page loads a URL ending in /pages/hot/1, and sharing through re_weixin shows
        // the failure toast.
        assertTrue(shadowOf((android.webkit.WebView) host.find("webview")).getLastLoadedUrl().endsWith("/pages/hot/1"));
        steps("tap iv_share", "tap re_weixin");
        assertEquals("分享失败", toast());
    }
}
