package com.cyvano.zhs;

import com.cyvano.zhs.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTokenAndOpensMain() {
        login(PAID);
        assertNotNull(host.find("rg_main"));
        assertEquals(PAID, ZhsApplication.getInstance().customer.mobile);
    }
}
