package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.InfoBalanceActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.PaymentActivity;
import com.lorrevex.aisteps.ui.activity.WebViewActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DialpadFragment;

/** The balance and buying credits: a billing service answers unpaid, so the balance stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class BalancePaymentTest {

    private Backend backend;
    private Map<String, String> ann;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        ann.put("available_std", "12.50");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PaymentActivity payment(Intent intent) throws InterruptedException {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> payment.findViewById(R.id.payment_paypal_button).getVisibility() == View.VISIBLE);
        return payment;
    }

    /** Starts made before the payment screen acts (the login opening the main screen) are taken off the list. */
    private static void forgetEarlierStarts(PaymentActivity payment) {
        while (shadowOf(payment).getNextStartedActivityForResult() != null) {
        }
    }

    /** The page the payment screen opened, as the backend answers it to the web view. */
    private String page(String url) throws Exception {
        URL local = new URL(url.replaceFirst("^https://[^/]+", backend.url()).replace(" ", "%20"));
        HttpURLConnection connection = (HttpURLConnection) local.openConnection();
        assertEquals(402, connection.getResponseCode());
        return new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void creditPurchaseEndsUnpaidWithTheBalanceUnchanged() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
        InfoBalanceActivity balance = Robolectric.buildActivity(InfoBalanceActivity.class).setup().get();
        TestSupport.idleUntil(() -> text(balance, R.id.available_std).startsWith("12.5"));

        balance.getMoreCredits(null);
        Intent buy = shadowOf(balance).getNextStartedActivityForResult().intent;
        PaymentActivity payment = payment(buy);
        assertEquals(View.GONE, payment.findViewById(R.id.payment_avea_button).getVisibility());
        payment.findViewById(R.id.payment_button_price_2).performClick();
        assertEquals("10", text(payment, R.id.payment_creditstobuyprice_tw));
        forgetEarlierStarts(payment);
        payment.findViewById(R.id.payment_paypal_button).performClick();

        TestSupport.idleUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(payment).getNextStartedActivityForResult().intent;
        String url = pay.getStringExtra("URL");
        assertTrue(url, url.contains("amount=10.00&customer_pk=" + ann.get("user")));
        WebView web = (WebView) Robolectric.buildActivity(WebViewActivity.class, pay).setup().get().findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(page(url).contains("\"paid\":false"));

        shadowOf(payment).receiveResult(pay, Activity.RESULT_CANCELED, null);
        UserService userService = TestSupport.inject(UserService.class);
        UserInfo before = userService.currentAccount.userInfo;
        shadowOf(balance).receiveResult(buy, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> userService.currentAccount.userInfo != before);
        assertEquals("12.5 " + balance.getString(R.string.aidollar), text(balance, R.id.available_std));
        assertEquals("12.50", ann.get("available_std"));
    }

    @Test
    public void changedBalanceReachesTheDialpadInCents() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        MainActivity main = SignedIn.main();
        main.getActionBar().getTabAt(main.pagerAdapter.dialpadIndex).select();
        DialpadFragment dialpad = (DialpadFragment) main.pagerAdapter.getItem(main.pagerAdapter.dialpadIndex);
        TextView shown = dialpad.getView().findViewById(R.id.dialpad_callee_name);
        assertEquals(main.getString(R.string.balance_with_ai_baks, "12.50"), shown.getText().toString());

        ann.put("available_std", "12.3");
        main.sendBroadcast(new Intent("com.lorrevex.aisteps.BALANCE_CHANGED"));
        TestSupport.idleUntil(() -> text(main, R.id.left_panel_balance_number).equals("12.3 Ai$"));
        assertEquals(main.getString(R.string.balance_with_ai_baks, "12.30"), shown.getText().toString());
    }

    @Test
    public void decimalAmountsAreTakenEmptyAndZeroRefusedTooLargeCapped() throws Exception {
        SignedIn.login("ann@mail.example", "secret1");
        PaymentActivity payment = payment(new Intent());
        EditText amount = (EditText) payment.findViewById(R.id.payment_editText_amount);
        forgetEarlierStarts(payment);

        payment.findViewById(R.id.payment_paypal_button).performClick();
        assertEquals(payment.getString(R.string.not_valid_credits), ShadowToast.getTextOfLatestToast());

        amount.setText("1500");
        assertEquals("1000", text(payment, R.id.payment_creditstobuyprice_tw));
        amount.setText("12.5");
        assertEquals("12.5", text(payment, R.id.payment_creditstobuyprice_tw));
        amount.setText(".");
        assertEquals("", text(payment, R.id.payment_creditstobuyprice_tw));
        amount.setText("0");
        assertEquals("", amount.getText().toString());
        ShadowToast.reset();
        payment.findViewById(R.id.payment_card_button).performClick();
        assertEquals(payment.getString(R.string.not_valid_credits), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(payment).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void carrierBillingInTurkeyOpensTheCarrierPageAndReportsWhenUnavailable() throws Exception {
        ann.put("country", "TR");
        SignedIn.login("ann@mail.example", "secret1");
        PaymentActivity payment = payment(new Intent());
        TestSupport.idleUntil(() -> payment.findViewById(R.id.payment_avea_button).getVisibility() == View.VISIBLE);

        payment.findViewById(R.id.payment_button_price_1).performClick();
        forgetEarlierStarts(payment);
        payment.findViewById(R.id.payment_avea_button).performClick();
        TestSupport.idleUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        String carrierPage = shadowOf(payment).getNextStartedActivityForResult().intent.getStringExtra("URL");
        assertTrue(page(carrierPage).contains("\"paid\":false"));

        ann.put("country", "GB");
        payment.findViewById(R.id.payment_vodafone_button).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(payment.getString(R.string.services_are_not_available_now), ShadowToast.getTextOfLatestToast());
        assertEquals("12.50", ann.get("available_std"));
    }
}
