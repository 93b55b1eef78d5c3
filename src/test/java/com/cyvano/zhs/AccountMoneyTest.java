/*
 * Drives the account, deposit and lottery screens through AppTest's step strings, logging in as a
 * customer AppTest marks paid or as the unpaid one. It checks texts, adapter row counts, toasts
 * and which activity is on top. The account helper logs in and walks from the main screen's mine
 * tab to the account screen. Several tests overwrite payment_status on the in-memory customer held
 * by ZhsApplication, so the app's local view disagrees with the server's. They then check that the
 * server's answer decides what is shown and what happens.
 */
package com.cyvano.zhs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvano.zhs.activity.BackDepositActivity;
import com.cyvano.zhs.activity.LotteryActivity;
import com.cyvano.zhs.activity.MainActivity;
import com.cyvano.zhs.activity.MessageActivity;
import com.cyvano.zhs.activity.myAccount.MyAccountActivity;
import com.cyvano.zhs.activity.myAccount.MyDepositActivity;
import com.cyvano.zhs.activity.myAccount.MyEarnsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My account, the deposit (pay, withdraw, status re-read) and the lottery. */
public class AccountMoneyTest extends AppTest {

    /**
     * Reaches the account screen from a fresh login. When login lands on something other than
     * MainActivity, such as the unpaid customer's guide, one Back returns to the main screen so
     * the mine tab can be tapped. top then fails the test unless the account screen is in front.
     */
    private void account(String mobile) {
        if (!(login(mobile) instanceof MainActivity)) {
            steps("back");
        }
        steps("tap rb_mine", "tap tv_my_account");
        top(MyAccountActivity.class);
    }

    /**
     * Counts rows as the adapter reports them, so a footer row counts too: the paid customer's
     * single payment plus the footer gives 2.
     */
    private int rows(String id) {
        return ((AdapterView<?>) host.find(id)).getCount();
    }

    /** Leaves the app for a moment (as for the payment app) and comes back. */
    private void leaveAndReturn() {
        // Starting MessageActivity covers the current screen. Back finishes it, and the 1 s wait
        // lets the resumed screen's work settle before the caller asserts.
        host.start(new Intent(host.app, MessageActivity.class));
        steps("back", "wait 1000");
    }

    @Test
    public void accountShowsDepositPaidStatusPaymentLogAndEarnings() {
        account(PAID);
        assertEquals("￥300.00", text("tv_how_much"));
        assertEquals("押金已付", text("tv_pay_status"));
        // One payment record plus the footer row, whose text is checked just below.
        assertEquals(2, rows("lv_my_account"));
        assertEquals("支付押金", text("tv_earn_reason"));
        assertEquals("300.00", text("tv_earn"));
        assertEquals("2024-09-01", text("tv_date"));
        assertEquals("10:00:00", text("tv_time"));
        assertEquals("没有更多！", ((TextView) ((AdapterView<?>) host.find("lv_my_account")).getChildAt(1)).getText().toString());
        // scrolled back: the footer's view is reused for a record row
        AdapterView<?> log = (AdapterView<?>) host.find("lv_my_account");
        // Passes the footer's view (position 1) as convertView for position 0. The assertion fails
        // if the adapter hands that layout back without a tv_earn_reason to bind.
        View row = log.getAdapter().getView(0, log.getAdapter().getView(1, null, log), log);
        assertEquals("支付押金", ((TextView) row.findViewById(R.id.tv_earn_reason)).getText().toString());
        steps("tap ll_earn");
        top(MyEarnsActivity.class);
        assertEquals(3 + 7 + 8 + 9 + 1, rows("elv_earns"));
        assertEquals("共7笔收益", text("tv_trade_group@0"));
    }

    @Test
    public void storedPaidStatusGivesWayToTheServersNotPaid() {
        login(UNPAID_BOOK_MODE);
        // Set after login, so the local status says paid while the server's still says not paid;
        // the reopened account screen must show the not-paid text.
        ZhsApplication.getInstance().customer.payment_status = "paid";
        steps("back", "tap rb_mine", "tap tv_my_account");
        assertEquals("押金未付", text("tv_pay_status"));
    }

    @Test
    public void unpaidPaysByAlipayOrWechatStaysUnpaidAndCannotWithdraw() {
        account(UNPAID_BOOK_MODE);
        assertEquals("￥200.00", text("tv_how_much"));
        assertEquals("押金未付", text("tv_pay_status"));
        assertEquals(1, rows("lv_my_account"));
        steps("tap ll_deposit");
        top(MyDepositActivity.class);
        assertEquals("200.00", text("tv_deposit"));
        assertEquals("确认支付200.00元", text("bt_pay"));
        // The default payment choice: after 1.5 s the deposit screen is still in front and
        // payment_status is still not_paid.
        steps("tap bt_pay", "wait 1500");
        top(MyDepositActivity.class);
        assertEquals("not_paid", ZhsApplication.getInstance().customer.payment_status);
        // Switching to WeChat Pay and paying again gives a toast reading false and leaves the
        // screen in place.
        steps("tap rb_wx_pay", "tap bt_pay");
        assertEquals("false", toast());
        top(MyDepositActivity.class);
        // With nothing paid, the withdraw request is refused by toast before any confirmation
        // dialog appears.
        steps("tap iv_share");
        assertEquals("您还未支付押金，不能申请退还押金哟~", toast());
        top(MyDepositActivity.class);
        assertEquals("not_paid", ZhsApplication.getInstance().customer.payment_status);
    }

    @Test
    public void paidWithdrawsOnlyAfterConfirmingOnceAndTheLogShowsIt() {
        account(PAID);
        // Paying again is refused by toast while the deposit is paid.
        steps("tap ll_deposit", "tap bt_pay");
        assertEquals("您已支付过押金，无需再次支付", toast());
        // Declining the confirmation keeps the deposit screen and submits nothing; only the
        // positive answer submits the withdrawal.
        steps("tap iv_share", "dialog negative");
        top(MyDepositActivity.class);
        steps("tap iv_share", "dialog positive");
        assertEquals("退还押金申请已提交，押金将在7个工作日内退还", toast());
        top(MyDepositActivity.class);
        steps("back");
        top(MyAccountActivity.class);
        // The log now holds the payment, the pending withdrawal and the footer.
        assertEquals(3, rows("lv_my_account"));
        assertEquals("申请退还押金（处理中）", text("tv_earn_reason@1"));
        // A second confirmed withdrawal opens BackDepositActivity with the already-submitted text
        // instead of submitting again.
        steps("tap ll_deposit", "tap iv_share", "dialog positive");
        top(BackDepositActivity.class);
        assertEquals("您已提交过退还押金申请，请耐心等待", text("tv_back_deposit_result"));
    }

    @Test
    public void depositPaidMeanwhileOpensTheLotteryOnceWithOneDraw() {
        login(PAID);
        // the stored customer predates the payment made elsewhere
        ZhsApplication.getInstance().customer.payment_status = "not_paid";
        // Because the local status is unpaid, the shortcut sends this paid customer to the deposit
        // screen.
        steps("tap riv_shortcut_key");
        top(MyDepositActivity.class);
        // On return, the deposit screen learns the server's paid status, toasts the one draw and
        // opens the lottery.
        leaveAndReturn();
        assertEquals("恭喜您获得一次抽奖机会", toast());
        LotteryActivity lottery = top(LotteryActivity.class);
        // Keeps the lottery flag so the lottery can be reopened later with the same, now spent,
        // chance.
        int chance = lottery.getIntent().getIntExtra("lotteryFlag", 0);
        steps("tap iv_lofftery", "wait 3000");
        String result = text("tv_lofftery");
        // The outcome is not fixed: either a win wrapped in the prize prefix and suffix lines, or
        // a loss.
        assertTrue(result, result.startsWith("恭喜您获得\n") && result.endsWith("\n好成绩") || result.startsWith("很遗憾\n"));
        // After the one draw the button stays disabled.
        assertFalse(host.find("iv_lofftery").isEnabled());
        steps("back");
        top(MyDepositActivity.class);
        // Coming back a second time leaves the deposit screen in front: the lottery is offered
        // only once.
        leaveAndReturn();
        top(MyDepositActivity.class);

        // Reusing the spent flag refuses the draw in the result text and leaves the button enabled
        // for nothing.
        host.start(new Intent(host.app, LotteryActivity.class).putExtra("lotteryFlag", chance));
        steps("tap iv_lofftery");
        assertEquals("您的抽奖机会已用完", text("tv_lofftery"));
        assertTrue(host.find("iv_lofftery").isEnabled());
        // Without any flag the app answers by toast that the chance was not found.
        host.start(new Intent(host.app, LotteryActivity.class));
        steps("tap iv_lofftery");
        assertEquals("没有找到该抽奖机会", toast());
        assertTrue(host.find("iv_lofftery").isEnabled());
    }
}
