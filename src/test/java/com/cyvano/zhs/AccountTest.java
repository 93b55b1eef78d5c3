/*
 * Covers the path from first launch through registration, password reset, finding the teacher, the
 * baby's data and the interests, plus a relaunch with a stored token. Tests read the customer the
 * app serialises through FileUtils, and values from the default SharedPreferences. The app writes
 * the customer on its own thread, so stored polls the file before any assertion on it. register
 * leaves the app on the find-teacher screen with NEW registered. relaunch finishes every screen,
 * grants two permissions, writes ISFIRST as 2 and a backdated freshTime, and then launches again.
 */
package com.cyvano.zhs;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.cyvano.zhs.activity.ChooseIntersetsActivity;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.InputBabyDateActivity;
import com.cyvano.zhs.activity.LogInActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.activity.MainGuideActivity;
import com.cyvano.zhs.activity.RegisterActivity;
import com.cyvano.zhs.activity.WebviewActivity;
import com.cyvano.zhs.activity.WelcomeActivity;
import com.cyvano.zhs.activity.userInfo.UserInfoActivity;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.Name;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, register, find password, find the teacher, baby's data and interests. */
public class AccountTest extends AppTest {
    /**
     * The mobile that register signs up: 11 digits, as the register screen requires.
     */
    static final String NEW = "13800000099";
    /**
     * One day in milliseconds, the unit freshTime is kept in, since it is compared with
     * System.currentTimeMillis.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    private Customer stored() throws InterruptedException {
        return stored(null);
    }

    /** The stored customer once it reads whole and, if status is given, with that payment status (the app writes it on a thread of its own); at most 5 s. */
    private Customer stored(String status) throws InterruptedException {
        // Polls every 20 ms, up to 250 times. If the limit passes, it returns the last read, which
        // may still be null or carry another status, and the caller's assertion then fails on that
        // value.
        Customer customer = (Customer) FileUtils.readObjectFile(Name.CUSTOMER);
        for (int i = 0; i < 250 && (customer == null || status != null && !status.equals(customer.payment_status)); i++) {
            Thread.sleep(20);
            customer = (Customer) FileUtils.readObjectFile(Name.CUSTOMER);
        }
        return customer;
    }

    /** Registers NEW through the login and register screens; the app goes on to find the teacher. */
    private void register() {
        // Opens login first, so the register screen is reached through its own link.
        open(LogInActivity.class);
        steps("tap tv_to_register", "type et_phone_register " + NEW, "tap bt_get_auto_code",
                "type et_auth_code {sms}", "type et_pwd abcdef", "tap bt_register");
    }

    @Test
    public void firstLaunchShowsGuideAsksPermissionsThenLoginOnce() throws ReflectiveOperationException {
        // A launch with no stored flags shows the three-page welcome guide.
        host.launch();
        top(WelcomeActivity.class);
        assertEquals(3, ((ViewPager) host.find("viewpager_welcome")).getAdapter().getCount());
        // Reaching the last page asks for permissions. Denying gives a toast and a dialog, and the
        // dialog's negative answer keeps the guide.
        steps("swipe viewpager_welcome 2", "deny");
        assertEquals("请同意必要权限", toast());
        steps("dialog negative", "wait 1500");
        top(WelcomeActivity.class);
        // Swiping away and back asks again. Once allowed, reaching the last page again moves to
        // login after 1.5 s.
        steps("swipe viewpager_welcome 1", "swipe viewpager_welcome 2", "allow", "swipe viewpager_welcome 1",
                "swipe viewpager_welcome 2", "wait 1500");
        top(LogInActivity.class);
        // activityList is private in ZhsApplication, so reflection reads it. Exactly one
        // LogInActivity shows the repeated last-page swipes opened login only once.
        Field screens = ZhsApplication.class.getDeclaredField("activityList");
        screens.setAccessible(true);
        assertEquals(1, ((List<?>) screens.get(ZhsApplication.getInstance())).stream().filter(a -> a instanceof LogInActivity).count());
    }

    @Test
    public void guideEnterButtonOpensLogin() {
        host.launch();
        steps("swipe viewpager_welcome 2", "tap bt_enter");
        top(LogInActivity.class);
    }

    /** Stored token: main screen; token refreshed at 5 whole days, not at 4; payment status re-read, also alongside a refresh. */
    @Test
    public void launchWithTokenRefreshesOldTokenAndRereadsPayment() throws InterruptedException {
        login(PAID);
        // The token is kept to compare after each relaunch.
        String token = prefs().getString(Name.TOKEN, null);
        // A stored not_paid lets the later stored("paid") show that the launch re-read the status
        // from the server.
        notPaidStored();

        // 5 × 86,400,000 − 60,000 = 431,940,000 ms, one minute short of five days, so the token
        // must stay the same.
        relaunch(5 * DAY - 60000);
        top(MainActivity.class);
        assertEquals(token, prefs().getString(Name.TOKEN, null));
        assertEquals("paid", stored("paid").payment_status);

        notPaidStored();
        // Exactly 432,000,000 ms, so the launch must both refresh the token and re-read the
        // status.
        relaunch(5 * DAY);
        top(MainActivity.class);
        assertEquals("paid", stored("paid").payment_status);
        assertNotEquals(token, prefs().getString(Name.TOKEN, null));
        // freshTime is a string of milliseconds; a value within the last minute proves the refresh
        // rewrote it.
        assertTrue(Long.parseLong(prefs().getString("freshTime", "0")) > System.currentTimeMillis() - 60000);
    }

    /** Stores the customer as not paid and waits until it reads back so. */
    private void notPaidStored() throws InterruptedException {
        // Waiting for paid first means the app's write of the server's status has landed before
        // the test overwrites it with not_paid.
        Customer customer = stored("paid");
        customer.setPayment_status("not_paid");
        FileUtils.writeObjectFile(Name.CUSTOMER, customer);
        stored("not_paid");
    }

    private void relaunch(long refreshedAgo) {
        // ExitApp must finish every screen, which the null top checks after 100 ms.
        ZhsApplication.getInstance().ExitApp();
        host.pump(100);
        assertNull(host.top());
        // Grants both permissions and marks ISFIRST as 2, so the welcome screen moves on after the
        // wait instead of showing the guide.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // commit writes synchronously, so both values are on disk before launch reads them.
        prefs().edit().putString(Name.ISFIRST, "2")
                .putString("freshTime", String.valueOf(System.currentTimeMillis() - refreshedAgo)).commit();
        host.launch();
        top(WelcomeActivity.class);
        steps("wait 1500");
    }

    /** 11-digit check, agreement page, 60 s countdown, 5-digit code, 6+ char password, then find the teacher. */
    @Test
    public void registerChecksCountdownAndGoesToFindTeacher() throws InterruptedException {
        open(LogInActivity.class);
        // Ten digits: the code request is refused by toast and the register screen stays.
        steps("tap tv_to_register", "type et_phone_register 1380000009", "tap bt_get_auto_code");
        top(RegisterActivity.class);
        assertEquals("请正确填写十一位手机号码", toast());
        steps("tap ll_register_agreement");
        top(WebviewActivity.class);
        assertEquals("用户协议", text("tv_title"));
        steps("tap iv_back");
        top(RegisterActivity.class);

        steps("type et_phone_register " + NEW, "tap bt_get_auto_code");
        assertEquals("验证码已发送，请注意查收", toast());
        Button code = (Button) host.find("bt_get_auto_code");
        // Idling 58 of the countdown's 60 s keeps the button disabled, so a tap then gives no
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(code.isEnabled());
        // Cleared so that toast() returns null unless the next tap shows a new toast.
        ShadowToast.reset();
        steps("tap bt_get_auto_code");
        assertNull(toast());
        // Two more seconds end the countdown, re-enabling the button with its resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(code.isEnabled());
        assertEquals("重新发送", code.getText().toString());

        // A four-digit code fails the code check. The five-character password fails the length
        // check only once the right code is typed.
        steps("type et_auth_code 1234", "type et_pwd abcdef", "tap bt_register");
        assertEquals("验证码有误，请核查!", toast());
        steps("type et_auth_code {sms}", "type et_pwd abcde", "tap bt_register");
        assertEquals("密码不能少于6位哟", toast());
        steps("type et_pwd abcdef", "tap bt_register");
        top(FindTeacherActivity.class);
        assertEquals(NEW, stored().mobile);
    }

    /** Code, 5-digit check, length, both passwords equal, reset, then login with the new password. */
    @Test
    public void findPasswordResetsThenLogsIn() {
        open(LogInActivity.class);
        steps("tap tv_find_pwd", "type et_phone_findpwd " + NO_SCHOOL, "tap bt_get_auto_code_find");
        assertEquals("验证码已发送，请注意查收", toast());
        // Three digits are refused as a wrong code.
        steps("type et_auth_code_find 123", "tap bt_over_find_pwd");
        assertEquals("验证码有误，请核查!", toast());
        // abc12 has five characters, one short of the six required.
        steps("type et_auth_code_find {sms}", "type et_pwd_find abc12", "tap bt_over_find_pwd");
        assertEquals("密码不能少于6位哟", toast());
        // The confirmation differs in its last character, so the reset is refused.
        steps("type et_pwd_find abc123", "type et_sure_pwd_find abc124", "tap bt_over_find_pwd");
        assertEquals("两次密码不一致，请核查！", toast());
        steps("type et_sure_pwd_find abc123", "tap bt_over_find_pwd");
        assertEquals("密码已重置，请重新登录", toast());
        // The reset returns to login, where the new password has to work.
        steps("type et_phone_login " + NO_SCHOOL, "type et_pwd_login abc123", "tap bt_log_in");
        top(MainGuideActivity.class); // unpaid: the main screen opened its guide
    }

    /** Teacher's mobile gives school and class; the skip dialog cancels or leads to the interests. */
    @Test
    public void findTeacherShowsClassAndSkipLeadsToInterests() {
        register();
        // Ten digits fail the format check. A well-formed number that matches no teacher gives the
        // not-found toast.
        steps("type et_teacher_phone 1390000000", "tap bt_next_step");
        assertEquals("您输入的手机号有误~", toast());
        steps("type et_teacher_phone 13900000009", "tap bt_next_step");
        assertEquals("没有找到该老师，请核对老师的手机号", toast());
        steps("type et_teacher_phone 13900000001", "tap bt_next_step");
        top(InputBabyDateActivity.class);
        assertEquals("阳光幼儿园大一班", text("tv_baby_garden"));
        // iv_back returns to find-teacher. The skip dialog's cancel closes it without leaving the
        // screen.
        steps("tap iv_back", "tap tv_skip", "tap bt_cancle");
        assertNull(host.dialog());
        top(FindTeacherActivity.class);
        steps("tap tv_skip", "tap bt_sure");
        top(ChooseIntersetsActivity.class);
    }

    /** Name and birthday required, no future birthday; the updated customer is stored; on to the interests. */
    @Test
    public void babyDataRefusesFutureBirthdayAndStoresCustomer() throws InterruptedException {
        register();
        // Next with nothing typed asks for the name first, then for the birthday.
        steps("type et_teacher_phone 13900000001", "tap bt_next_step", "tap bt_next_step");
        assertEquals("请填写“宝宝的姓名”", toast());
        steps("type et_baby_name 小米", "tap bt_next_step");
        assertEquals("请选择“宝宝的生日”", toast());
        // Tomorrow, next month and next year are each refused, each picked right after a valid
        // date. The shown birthday is cleared rather than keeping that earlier date.
        for (LocalDate future : new LocalDate[]{LocalDate.now().plusDays(1), LocalDate.now().plusMonths(1), LocalDate.now().plusYears(1)}) {
            steps("tap ll_baby_birth", "date 2020-03-07", "tap ll_baby_birth", "date " + future);
            assertEquals("哎呀，您的宝宝还没有出生呢", toast());
            assertEquals("", text("tv_baby_birth"));
        }
        steps("tap ll_baby_birth", "date 2020-03-07");
        // Month and day are shown without leading zeros.
        assertEquals("2020-3-7", text("tv_baby_birth"));
        steps("tap rb_girl", "tap bt_next_step");
        top(ChooseIntersetsActivity.class);
        Customer customer = stored();
        assertEquals("小米", customer.baby.name);
        assertEquals("2020-3-7", customer.baby.birthday);
        assertEquals("female", customer.baby.gender);
        // The class comes from the teacher found earlier.
        assertEquals("大一班", customer.school_class_info.name);

        // the profile's form keeps the girl's gender when it is left untouched
        open(UserInfoActivity.class);
        // Opening the gender picker and confirming without a change must not reset the gender.
        steps("tap ll_baby_gender", "tap bt_next_step");
        assertEquals("female", stored().baby.gender);
        assertEquals("小公主", text("tv_baby_sex"));
    }

    /** Categories with their sub-categories; the chosen ones are sent and the customer stored. */
    @Test
    public void chooseInterestsSendsChosenAndOpensMain() throws InterruptedException {
        register();
        steps("tap tv_skip", "tap bt_sure");
        // Three interest categories are listed.
        assertEquals(3, ((ListView) host.find("lv_choose_interest")).getCount());
        steps("tap bt_choose_interest");
        assertEquals("请至少选择一个兴趣", toast());
        // Picks the first and fifth interest cells, across categories. Their ids, 1 and 5, are
        // stored in that order.
        steps("tap tv_interest_gv@0", "tap tv_interest_gv@4", "tap bt_choose_interest");
        top(MainGuideActivity.class); // unpaid: the main screen opened its guide
        Customer customer = stored();
        assertEquals(2, customer.interests.size());
        assertEquals(1, customer.interests.get(0).id);
        assertEquals(5, customer.interests.get(1).id);
    }
}
