/*
 * Covers the profile and settings screens, the More fragment, feedback, the VIP shop, messages,
 * the address wheels, the edit-profile layout and the interest tab, each test starting from a
 * login or a directly opened activity. Changes made on a screen are checked both on screen and on
 * the customer held by ZhsApplication. Two tests host MoreFragment inside OrderDetailActivity to
 * reach its views without the main screen.
 */
package com.cyvano.zhs;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvano.zhs.activity.EditAddressActivity;
import com.cyvano.zhs.activity.FeedBackActivity;
import com.cyvano.zhs.activity.LogInActivity;
import com.cyvano.zhs.activity.MessageActivity;
import com.cyvano.zhs.activity.OrderDetailActivity;
import com.cyvano.zhs.activity.SettingActivity;
import com.cyvano.zhs.activity.VIPShoppingActivity;
import com.cyvano.zhs.activity.WebviewActivity;
import com.cyvano.zhs.activity.userInfo.EditUserInfoActivity;
import com.cyvano.zhs.activity.userInfo.UserInfoActivity;
import com.cyvano.zhs.fragment.MoreFragment;
import com.cyvano.zhs.imageSelector.ImageSelectorActivity;
import com.cyvano.zhs.utils.URL;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Logs in as the paid customer and switches to the Mine tab, where the profile and VIP entries
     * are.
     */
    private void openMineTab() {
        login(PAID);
        steps("tap rb_mine");
    }

    @Test
    public void profileShowsCustomerChangesNameAndAvatar() {
        openMineTab();
        steps("tap iv_photo_show_mine");
        top(UserInfoActivity.class);
        assertEquals("小雨妈妈", text("tv_user_nickname"));
        assertEquals("小雨", text("tv_baby_name"));
        assertEquals("小公主", text("tv_baby_sex"));
        assertEquals("阳光幼儿园大一班", text("tv_baby_garden"));
        // The gv_interest grid has one item per interest of this customer.
        assertEquals(2, ((AdapterView<?>) host.find("gv_interest")).getCount());

        // The text after the id is whitespace only, so saving is refused before the name changes.
        steps("tap ll_user_info", "tap tv_change_name", "type et_user_name  ", "tap bt_save");
        assertEquals("不能为空呦", toast());
        steps("type et_user_name 雨妈", "tap bt_save");
        assertEquals("雨妈", text("tv_user_nickname"));
        // The saved name shows on the profile and is stored on the application's customer.
        assertEquals("雨妈", ZhsApplication.getInstance().customer.name);

        steps("tap ll_user_info", "tap tv_change_photo");
        top(ImageSelectorActivity.class);
        // Picking an image returns to the profile, and the avatar path then lies under /uploads/.
        steps("pick gv_image_selector 1");
        top(UserInfoActivity.class);
        assertTrue(ZhsApplication.getInstance().customer.avatar.large.startsWith("/uploads/"));

        steps("tap ll_baby_garden");
        // The school row leads to FindTeacherActivity, and Back returns to the profile for the
        // settings entry.
        assertEquals("FindTeacherActivity", host.top().getClass().getSimpleName());
        steps("back", "tap tv_setting");
        top(SettingActivity.class);
    }

    @Test
    public void settingsCacheVersionAboutFeedbackLogout() throws IOException {
        // A 1 MiB file in the CyvaNo folder of external storage makes the cache read 1.0MB;
        // cleaning must delete it and show 0.0MB after the 1500 ms wait.
        File cache = new File(Environment.getExternalStorageDirectory(), "CyvaNo/a.bin");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[1024 * 1024]);
        login(PAID);
        open(UserInfoActivity.class);
        steps("tap tv_setting");
        assertEquals("1.0MB", text("tv_cache_size"));
        steps("tap ll_clean_cache", "wait 1500");
        assertEquals("0.0MB", text("tv_cache_size"));
        assertTrue(!cache.exists());

        steps("tap ll_check_new");
        // When the installed version is current, the check only shows a toast and queues no
        // download.
        assertEquals("当前已是最新版本", toast());
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        steps("tap tv_about_us");
        top(WebviewActivity.class);
        assertEquals("关于我们", text("tv_title"));
        steps("back", "tap tv_feedback");
        top(FeedBackActivity.class);
        steps("back", "tap tv_out_of_login");
        top(LogInActivity.class);
    }

    @Test
    public void moreFragmentDownloadsANewerVersionAndOpensFeedback() {
        login(PAID);
        // the installed app is older than the server's version 1
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 0;
        // The version code is changed before MoreFragment is added over the content view;
        // commitNow runs the transaction at once, so its views exist for the next reads.
        FragmentActivity a = (FragmentActivity) open(OrderDetailActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
        assertEquals("0.0MB", text("tv_cache_size"));
        assertEquals("1.0", text("tv_version_name"));
        steps("tap ll_check_new");
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The newer server version queues one download of app.apk from the URL.PHOTO host and
        // creates zhs.apk in the apk cache directory.
        assertEquals(URL.PHOTO + "/download/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(new File(ZhsApplication.getInstance().initCacheDir("apk"), "zhs.apk").isFile());
        steps("tap ll_feedback");
        top(FeedBackActivity.class);
    }

    @Test
    public void moreFragmentLeftWhileCleaningCacheKeepsRunning() {
        FragmentActivity a = (FragmentActivity) open(OrderDetailActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
        // Everything the host prints goes to this buffer, so the assertion can search it for a
        // thrown exception and show the whole output on failure.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        host.out = new PrintStream(out, true);
        // Back closes the cleaning dialog, Back again leaves the screen before the cleaning ends
        host.tap(host.find("ll_clean_cache"));
        host.back();
        host.back();
        steps("wait 1500");
        assertFalse(out.toString(), out.toString().contains("the app threw"));
    }

    @Test
    public void feedbackEmptyRefusedThenSentAndClosed() {
        login(PAID);
        open(SettingActivity.class);
        // Spaces only count as empty input; the screen stays open until real text is sent, then
        // closes back to settings.
        steps("tap tv_feedback", "type et_user_feedback    ", "tap bt_feedback_submit");
        assertEquals("您的输入为空，让我们很为难哟~~", toast());
        top(FeedBackActivity.class);
        steps("type et_user_feedback 希望多一些科普绘本", "tap bt_feedback_submit");
        assertEquals("感谢您的反馈，我们会尽快处理", toast());
        top(SettingActivity.class);
    }

    @Test
    public void vipShopShowsFourGoodsAndOrderDetails() {
        openMineTab();
        steps("tap iv_vip");
        top(VIPShoppingActivity.class);
        // The shop grid has four goods, and picking position 2 opens the order details.
        assertEquals(4, ((AdapterView<?>) host.find("gv_goods")).getCount());
        assertTrue(host.screen().contains("贝灵点读笔"));
        steps("pick gv_goods 2");
        top(OrderDetailActivity.class);
        assertEquals("订单详情", text("tv_title"));
    }

    @Test
    public void messagesFromHomeShowEmptyView() {
        login(PAID);
        steps("tap iv_bell");
        top(MessageActivity.class);
        assertEquals("消息", text("tv_title"));
        assertTrue(host.find("empty_view").isShown());
    }

    @Test
    public void editAddressWheelsFollowProvinceAndCity() {
        open(EditAddressActivity.class);
        steps("tap iv_get_city");
        // screen() is searched for each wheel's selected text; the wheels start at the first
        // province, city and area.
        assertTrue(host.screen().contains("wheelview_provinces=<北京市>  wheelview_city=<北京市>  wheelview_area=<东城区>"));
        // Dragging the province wheel resets the city and area wheels to the first entries of the
        // new province.
        steps("drag wheelview_provinces 0 -90");
        assertTrue(host.screen().contains("wheelview_provinces=<广东省>  wheelview_city=<广州市>  wheelview_area=<越秀区>"));
        // Dragging the city wheel changes the city, and the area follows the new city.
        steps("drag wheelview_city 0 -50");
        assertTrue(host.screen().contains("wheelview_city=<深圳市>  wheelview_area=<罗湖区>"));
    }

    @Test
    public void editUserInfoShowsItsLayout() {
        open(EditUserInfoActivity.class);
        top(EditUserInfoActivity.class);
        assertTrue(host.screen().contains("编辑资料"));
    }

    @Test
    public void interestTabListsCourses() {
        login(PAID);
        steps("tap rb_interest");
        AdapterView<?> list = (AdapterView<?>) host.find("lv_interest");
        assertEquals(4, list.getCount());
        // Builds row 0 straight from the adapter with no view to reuse, so its text is read
        // without the list laying that row out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("少儿美术", ((TextView) row.findViewById(R.id.tv_train_name)).getText().toString());
        assertNotNull(host.find("footer"));
    }
}
