/*
 * Checks the login screen: a good login keeps the customer and a token and opens MainActivity,
 * while the form refuses bad input one check at a time.
 */
package com.cyvano.zhs;

import android.text.InputType;
import android.widget.EditText;

import com.cyvano.zhs.activity.LogInActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.utils.Name;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTokenAndOpensMain() {
        // Expects the main tab group, the customer's mobile in the application and a stored token.
        login(PAID);
        assertNotNull(host.find("rg_main"));
        assertEquals(PAID, ZhsApplication.getInstance().customer.mobile);
        assertNotNull(top(MainActivity.class).readString(Name.TOKEN, null));
    }

    /** Empty / short phone, empty and wrong password refused; show/hide password; Back twice exits. */
    @Test
    public void formChecksShowPasswordAndBackTwiceExits() {
        open(LogInActivity.class);
        steps("tap bt_log_in");
        assertEquals("手机号不能为空哟！", toast());
        // Ten digits are refused as invalid rather than as empty.
        steps("type et_phone_login 1380000000", "tap bt_log_in");
        assertEquals("手机号不合法哟！", toast());
        steps("type et_phone_login " + PAID, "tap bt_log_in");
        assertEquals("密码不能为空哟！", toast());
        steps("type et_pwd_login 654321", "tap bt_log_in");
        assertEquals("手机号或密码错误", toast());
        top(LogInActivity.class);

        EditText pwd = (EditText) host.find("et_pwd_login");
        // Masked input is the text class with the password variation; each tap on ib_pw_show
        // switches to the visible-password variation and back.
        int masked = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(masked, pwd.getInputType());
        steps("tap ib_pw_show");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        steps("tap ib_pw_show");
        assertEquals(masked, pwd.getInputType());

        // The first Back only warns and keeps the login screen; the second leaves no activity on
        // top.
        steps("back");
        assertEquals("再按一次退出", toast());
        top(LogInActivity.class);
        steps("back");
        assertNull(host.top());
    }
}
