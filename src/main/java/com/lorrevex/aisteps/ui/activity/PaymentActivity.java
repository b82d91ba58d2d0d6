/*
 * Lets the user pick an amount of credits and pay for it, either through a PayPal or card flow or,
 * for users whose country is TR, a carrier billing flow. The amount comes from six preset price
 * buttons or from a typed amount, and both write into creditsPriceText, the one value every pay
 * button reads. On creation the user's info is fetched, and its response decides which pay buttons
 * appear and wires them to makePayment. makePayment calls the payment web service and opens the
 * returned or built payment page in WebViewActivity for a result. onActivityResult then refreshes
 * the current user info when that page reports success.
 */
package com.lorrevex.aisteps.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.PaymentWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.OrderPaymentJson;
import com.lorrevex.aisteps.rest.entity.PayByMeResponse;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.user.UserService;

import java.util.Calendar;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;

/**
 * The activity is its own focus listener for the price buttons, so moving focus onto a price
 * button acts like tapping it.
 */
@ContentView(R.layout.activity_payment_methods)
public class PaymentActivity extends BaseRoboFragmentActivity implements View.OnFocusChangeListener {

    /**
     * Six preset price buttons; onCreate registers this activity as the focus listener of each of
     * them.
     */
    @InjectView(R.id.payment_button_price_1)
    private RelativeLayout price1Button;
    @InjectView(R.id.payment_button_price_2)
    private RelativeLayout price2Button;
    @InjectView(R.id.payment_button_price_3)
    private RelativeLayout price3Button;
    @InjectView(R.id.payment_button_price_4)
    private RelativeLayout price4Button;
    @InjectView(R.id.payment_button_price_5)
    private RelativeLayout price5Button;
    @InjectView(R.id.payment_button_price_6)
    private RelativeLayout price6Button;
    /**
     * Holds the chosen credit amount as text; the preset buttons and the typed amount both write
     * it, and every pay listener reads it back as the amount to pay.
     */
    @InjectView(R.id.payment_creditstobuyprice_tw)
    TextView creditsPriceText;
    @InjectView(R.id.payment_paypal_button)
    ImageView paypalButton;
    @InjectView(R.id.payment_card_button)
    ImageView cardButton;
    @InjectView(R.id.payment_avea_button)
    ImageView aveaButton;
    @InjectView(R.id.payment_vodafone_button)
    ImageView vodafoneButton;
    /**
     * Free amount entry; its watcher in onCreate caps or clears the value and mirrors it into
     * creditsPriceText.
     */
    @InjectView(R.id.payment_editText_amount)
    EditText amountEditText;
    @InjectView(R.id.editInvisibleFocusHolder)
    private EditText focusHolderEditText;
    @Inject
    private UserInfoWebService userInfoWebService;

    @Inject
    UserService userService;
    @Inject
    PaymentWebService paymentWebService;

    /**
     * Log tag used by every AppLog call in the class.
     */
    String tag = PaymentActivity.class.getSimpleName();

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only a gain of focus triggers the click, so moving focus from one price button to
        // another clicks only the newly focused one.
        if (b)
            view.performClick();
    }

    /**
     * Pairs the type and currency strings sent with an order; makePayment passes them to
     * createOrderPayment on the PAY_PAL path, while the carrier request is sent without them.
     */
    enum PaymentType {
        PAY_PAL("paypal", "GBP"),
        AVEA_VODAFONE("avea_vodafone", "TL");

        private String type, currency;

        PaymentType(String type, String currency) {
            this.type = type;
            this.currency = currency;
        }

        public String getCurrency() {
            return currency;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Maps the clicked price button's id to its credit amount and writes it into creditsPriceText;
     * an id outside the six cases leaves the current amount untouched.
     */
    public void getCredits(View v) {
        switch (v.getId()) {
            case R.id.payment_button_price_1:
                creditsPriceText.setText("5");
                break;
            case R.id.payment_button_price_2:
                creditsPriceText.setText("10");
                break;
            case R.id.payment_button_price_3:
                creditsPriceText.setText("15");
                break;
            case R.id.payment_button_price_4:
                creditsPriceText.setText("25");
                break;
            case R.id.payment_button_price_5:
                creditsPriceText.setText("50");
                break;
            case R.id.payment_button_price_6:
                creditsPriceText.setText("100");
                break;
        }
    }

    // Starts a carrier billing payment or creates an order and opens its payment page
    private void makePayment(String amountStr, PaymentType paymentType) {
        // The spinner shown here is hidden again in each success and error callback below.
        setProgressBarIndeterminateVisibility(true);
        // getUserId must yield a String for this to compile, so this is concatenation, not
        // addition: millis 12345 with user id "7" gives "123457". It is final so the PayPal
        // callback can put the same number into its link.
        final String orderNumber = Calendar.getInstance().getTimeInMillis() + userService.getUserId();

        // Carrier path: the server creates the payment from the amount and user id and answers
        // with a page to redirect to; orderNumber is not sent.
        if (PaymentType.AVEA_VODAFONE.equals(paymentType)) {
            paymentWebService.makeServerPayment(
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            PayByMeResponse payByMeResponse = (PayByMeResponse) response;
                            Intent returnLinkIntent = new Intent(PaymentActivity.this, WebViewActivity.class);
                            // The redirect link is taken as is from the response's result and
                            // handed to WebViewActivity under the "URL" extra.
                            String returnLink = payByMeResponse.getResult().getRedirectTo();
                            returnLinkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            returnLinkIntent.putExtra("URL", returnLink);
                            setProgressBarIndeterminateVisibility(false);
                            // Both paths use request code 1; onActivityResult does not tell them
                            // apart and acts on the result code alone.
                            startActivityForResult(returnLinkIntent, 1);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.error(tag, "volleyError", error);
                            setProgressBarIndeterminateVisibility(false);
                            // Only this carrier error path shows the user a toast; the order path
                            // below just logs.
                            Toast.makeText(PaymentActivity.this, getString(R.string.services_are_not_available_now), Toast.LENGTH_LONG).show();

                        }
                    }, amountStr, userService.getUserId());

        } else {
            // Card and PayPal path: an order is created on the server with the amount, the PAY_PAL
            // type and currency strings and the local order number.
            paymentWebService.createOrderPayment(
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {

                            OrderPaymentJson orderPayment = (OrderPaymentJson) response;


                            Intent returnLinkIntent = new Intent(PaymentActivity.this, WebViewActivity.class);
                            // The checkout link is built on the client: it carries the same
                            // orderNumber sent with the order, a fixed GBP currency code, the
                            // amount as returned in the order response rather than amountStr, and
                            // the user id as customer key.
                            String returnLink = "https://api.example/rvil/libs/paypal/process.php?" +
                                    "item_name=Demo credits&" +
                                    "itemnumber=" + orderNumber + "&" + "" +
                                    "currencycode=GBP&" +
                                    "amount=" + orderPayment.getAmountRealVat() + "&" +
                                    "customer_pk=" + userService.getUserId();
                            returnLinkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            returnLinkIntent.putExtra("URL", returnLink);
                            setProgressBarIndeterminateVisibility(false);
                            startActivityForResult(returnLinkIntent, 1);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logs and hides the spinner; no toast is shown here.
                            AppLog.error(tag, "createOrder error", error);
                            AppLog.error(tag, "volleyError", error);
                            setProgressBarIndeterminateVisibility(false);
                        }
                    }, amountStr, paymentType.getType(), paymentType.getCurrency(), orderNumber);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is handled; only RESULT_OK triggers a refresh of the current user's
        // info, whose success callback only logs.
        if (resultCode == RESULT_OK) {
            userInfoWebService.getCurrentUserInfo(new Response.Listener() {
                                                      @Override
                                                      public void onResponse(Object response) {
                                                          AppLog.info(tag, "balace updated");
                                                      }
                                                  }, new Response.ErrorListener() {
                                                      @Override
                                                      public void onErrorResponse(VolleyError error) {
                                                          setProgressBarIndeterminateVisibility(false);
                                                          AppLog.error(tag, "volleyError", error);
                                                          AppLog.error(tag, "volleyError", error);
                                                      }
                                                  }
            );

        } else {
            // Payment was not successful.
            Log.i("paymentExample", "An invalid payment was submitted. Please see the docs.");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this precedes
        // super.onCreate; it enables the spinner toggled by setProgressBarIndeterminateVisibility.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.title_activity_payments));
        // The pay buttons are made visible and wired only inside this response, so until the user
        // info arrives, or if the request fails, they keep the state the layout gives them.
        userInfoWebService.getUserInfo(userService.getUserId(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UserInfo userInfo = (UserInfo) response;
                        cardButton.setVisibility(View.VISIBLE);
                        paypalButton.setVisibility(View.VISIBLE);

                        // Card and PayPal share one listener that always pays with PAY_PAL. It
                        // accepts any amount text except "-" and the empty string: "15" starts a
                        // payment of 15, while "" shows the not_valid_credits toast.
                        View.OnClickListener buttonsListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (creditsPriceText.getText().toString().compareTo("-") != 0
                                        && creditsPriceText.getText().toString().compareTo("") != 0) {
                                    makePayment(creditsPriceText.getText().toString(), PaymentType.PAY_PAL);
                                } else {
                                    Toast.makeText(PaymentActivity.this, R.string.not_valid_credits, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                        };
                        paypalButton.setOnClickListener(buttonsListener);
                        cardButton.setOnClickListener(buttonsListener);
                        // Only users whose country key equals "TR", in any letter case, get the
                        // carrier buttons; buttonsListener is reused for their AVEA_VODAFONE
                        // listener after the card and PayPal buttons already hold the first one.
                        if ("TR".equalsIgnoreCase(userInfo.getCountryFk())) {
                            aveaButton.setVisibility(View.VISIBLE);
                            vodafoneButton.setVisibility(View.VISIBLE);

                            buttonsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (creditsPriceText.getText().toString().compareTo("-") != 0
                                            && creditsPriceText.getText().toString().compareTo("") != 0) {
                                        makePayment(creditsPriceText.getText().toString(), PaymentType.AVEA_VODAFONE);
                                    } else {
                                        Toast.makeText(PaymentActivity.this, R.string.not_valid_credits, Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                            };
                            aveaButton.setOnClickListener(buttonsListener);
                            vodafoneButton.setOnClickListener(buttonsListener);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure only logs, leaving the pay buttons unwired.
                        AppLog.error(tag, "volleyError", error);
                        return;
                    }
                },
                true
        );

        // Focus on any price button now fires its click through onFocusChange.
        price1Button.setOnFocusChangeListener(this);
        price2Button.setOnFocusChangeListener(this);
        price3Button.setOnFocusChangeListener(this);
        price4Button.setOnFocusChangeListener(this);
        price5Button.setOnFocusChangeListener(this);
        price6Button.setOnFocusChangeListener(this);
        // Initial focus is moved off the amount field and the price buttons, whose focus listener
        // would otherwise fire a click on launch.
        amountEditText.clearFocus();
        // An input type of none means the focus holder takes no typed text.
        focusHolderEditText.setInputType(InputType.TYPE_NULL);
        focusHolderEditText.requestFocus();

        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                // Empty text skips all checks and simply clears creditsPriceText below.
                if (s1.length() > 0) {
                    double valToCompare;
                    try {
                        valToCompare = Double.parseDouble(s1);
                    } catch (NumberFormatException e) {
                        // A lone "." is no amount yet.
                        creditsPriceText.setText("");
                        return;
                    }
                    // Amounts over 1000 are capped: "1500" parses to 1500, so the field is set to
                    // "1000", which re-enters this watcher, passes unchanged and is copied to
                    // creditsPriceText; setSelection then puts the cursor back at the end.
                    if (s1.length() > 3 && valToCompare > 1000) {
                        s1 = "1000";
                        amountEditText.setText(s1);
                        amountEditText.setSelection(s1.length());
                    }
                    // Zero, typed as "0" or "0.00", clears the field; the nested watcher call sees
                    // empty text, and both calls leave creditsPriceText empty, so the pay buttons
                    // reject it.
                    if (valToCompare == 0) {
                        s1 = "";
                        amountEditText.setText(s1);
                    }
                }
                // The typed value replaces any preset amount picked through getCredits, so the
                // last input of either kind decides the amount.
                creditsPriceText.setText(s1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
