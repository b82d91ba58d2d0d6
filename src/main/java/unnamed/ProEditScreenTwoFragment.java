/*
 * Lets a professional edit call and chat settings: voice/video with a price, chat, free minutes,
 * call forwarding and a list of countries they serve. onViewCreated wires every control, then
 * fills them from the current UserAccount taken from UserService. The checkbox listeners are
 * attached before the setChecked calls at the end, so those calls also enable or show the
 * dependent fields. Free-minute choices come from a network request whose result replaces
 * freeSecValues, and picking one sets selectedIndex. Countries are picked in a multi-choice dialog
 * whose OK button rebuilds selectedCountries and the chip text on a background task.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.dictionaries.Country;
import com.lorrevex.aisteps.rest.entity.professional.FreeSecResponse;
import com.lorrevex.aisteps.user.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Professional Registration Screen Two Fragment
 */
public final class ProEditScreenTwoFragment extends RoboFragment {

  /**
   * Log tag for errors from the free-seconds request and from parsing the account flags below.
   */
  String tag = ProEditScreenTwoFragment.class.getCanonicalName();
  /** Voice or video price. */
  @InjectView(R.id.proreg2_voice_video_price_et)
  public EditText voiceVideoPriceEt;

  @InjectView(R.id.proreg2_voice_video_cb)
  public CheckBox voiceVideoCb;

  @InjectView(R.id.proreg2_chat_cb)
  public CheckBox chatCb;

  @InjectView(R.id.proreg2_free_min_cb)
  public CheckBox freeMinCb;

  @InjectView(R.id.proreg2_free_min_et)
  public EditText freeMinEt;

  @InjectView(R.id.proreg2_forward_call_cb)
  public CheckBox forwardCallCb;

  @InjectView(R.id.proreg2_available_country_cb)
  public CheckBox availableCountryCb;

  @InjectView(R.id.proreg2_available_country_et)
  EditText availableCountryEt;

  /** User Account information */
  UserAccount userAccount;

  @Inject
  private UserService userService;
  @Inject
  private UserInfoWebService userInfoWebService;

  /**
   * Values looked up in the country map for each checked name; cleared and refilled each time OK
   * is pressed in the country dialog.
   */
  public List<String> selectedCountries = new ArrayList<String>();
  Context context;

  /**
   * Comma-prefixed list of checked display names, e.g. ",France,Spain", rebuilt by the same task;
   * the leading comma is stripped before chips are built.
   */
  String selectedCountriesText = "";
  private String lastText = "";

  /**
   * Free-second options from the server, in seconds; stays an empty list until the request
   * succeeds.
   */
  public List<Integer> freeSecValues = new ArrayList<Integer>();
  /**
   * Position picked in the free-minute dialog. The dialog lists one entry per freeSecValues
   * element in the same order, so this also indexes that list; it is 0 before any pick.
   */
  public int selectedIndex = 0;

  /**
   * Builds a comma-terminated name list, skipping null entries and blank names, e.g. " France" and
   * "Spain" give "France,Spain,". A null list gives an empty string.
   */
  private String joinCountryNames(final List<Country> countries) {
    String result = "";
    // Logs the account's restricted countries, whatever list is passed in.
    AppLog.debug("userAccount.getRestrictCountries()", userAccount.restrictCountries + "");
    if (countries != null) {
      for (Country c : countries) {
        if (c != null && !TextUtils.isEmpty(c.getName())) {
          result += c.getName().trim() + ",";
        }
      }
    }
    return result;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflates without a parent; the fragment framework attaches the returned view itself.
    return inflater.inflate(R.layout.pro_edit_screen_two, null, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Application context, which outlives the activity; the dialogs below still build on
    // getActivity().
    context = getActivity().getApplicationContext();
    // The account must already be loaded, since its fields are read below without a null check.
    userAccount = userService.currentAccount;

    // The map's keys become the dialog items, and the map turns a checked name back into its
    // value.
    Map map = CommonUtils.getValueToKeyMap(getActivity());
    Set set = map.keySet();
    final CharSequence[] items = (CharSequence[]) set.toArray(new CharSequence[set.size()]);
    // One flag per item, captured by the listeners below so choices persist across openings. The
    // dialog writes each click into this array, which is why the item listener is empty.
    final boolean[] checked = new boolean[items.length];
    final Map countries = map;

    voiceVideoPriceEt.setFilters(new InputFilter[] { new DecimalInputFilter(voiceVideoPriceEt, Character.MIN_VALUE) });

    availableCountryEt.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Acts only on finger lift; returning false lets the EditText still handle the touch
        // itself.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
            }
          });
          builder.setPositiveButton("OK",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  dialog.cancel();
                  // show all items that are checked
                  final Activity activity = getActivity();
                  activity.setProgressBarIndeterminateVisibility(true);
                  new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                      selectedCountriesText = "";
                      selectedCountries.clear();
                      // Walks items and checked in step, e.g. items France, Spain and Italy with
                      // the last two checked give ",Spain,Italy" and two values in
                      // selectedCountries.
                      for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                          selectedCountriesText += ("," + items[i]);
                          ((List) selectedCountries).add(countries.get(items[i]));
                        }
                      }
                      // With nothing checked the text is empty, null is returned and the field
                      // keeps its previous chips.
                      if (selectedCountriesText.length() > 2) {
                        return FormUtils.buildChipSpans(activity, selectedCountriesText.replaceFirst(",", ""));
                      }
                      return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                      SpannableStringBuilder ssb = (SpannableStringBuilder) result;
                      // The fragment may be detached by the time the task finishes, so nothing is
                      // touched without an activity.
                      if (getActivity() == null) {
                        return;
                      }
                      getActivity().setProgressBarIndeterminateVisibility(false);
                      if (ssb != null) {
                        availableCountryEt.setText(ssb);
                        // Puts the cursor after the last chip.
                        availableCountryEt.setSelection(availableCountryEt.getText().length());
                      }
                    }
                  }.execute();
                }
              }
          );
          builder.setNegativeButton("Select none", null);
          builder.setNeutralButton("Select all", null);
          final AlertDialog dialog = builder.create();
          // The dialog buttons exist only after show(), so the listeners below must be set after
          // this call.
          dialog.show();
          // own click listeners so that these buttons keep the dialog open
          Button button3 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
          button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              for (int i = 0; i < checked.length; i++) {
                // Updates both the list view and the array so the next OK reads the same state
                // that is shown.
                dialog.getListView().setItemChecked(i, false);
                checked[i] = false;
              }
            }
          });
          Button button2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
          button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              for (int i = 0; i < checked.length; i++) {
                dialog.getListView().setItemChecked(i, true);
                checked[i] = true;
              }
            }
          });
        }
        return false;
      }
    });
    // Hidden until availableCountryCb is checked, which toggles it through the listener below.
    availableCountryEt.setVisibility(View.GONE);

    // disable voice / video price
    voiceVideoPriceEt.setEnabled(false);
    voiceVideoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          voiceVideoPriceEt.setEnabled(true);
        } else {
          voiceVideoPriceEt.setEnabled(false);
        }
      }
    });

    // The spinner stays on until the response or error listener turns it off.
    getActivity().setProgressBarIndeterminateVisibility(true);
    Response.Listener<FreeSecResponse> listener = new Response.Listener<FreeSecResponse>() {
      @Override
      public void onResponse(FreeSecResponse response) {
        if (getActivity() != null) {
          getActivity().setProgressBarIndeterminateVisibility(false);
          // Replaces the empty initial list; on error it stays empty.
          freeSecValues = response.getFreeSecValues();
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (getActivity() != null) {
          AppLog.error(tag, "error", error);
          getActivity().setProgressBarIndeterminateVisibility(false);
        }
      }
    };
    // request the free seconds values, bypassing the cached response
    Uri.Builder uriBuilder = Uri.parse("https://wg.vod.example/rvil/rest/professional.php?format=json").buildUpon();
    uriBuilder.appendQueryParameter("action", "free_sec_values");
    uriBuilder.appendQueryParameter("customer_pk", userAccount.customerPk);
    String url = uriBuilder.build().toString();
    userInfoWebService.requestQueue.getCache().remove(url);
    AppLog.debug(userInfoWebService.tag, "getFreeSeconds url = " + url);
    JacksonRequest<FreeSecResponse> request = new JacksonRequest<FreeSecResponse>(url, FreeSecResponse.class, listener, errorListener);
    // Runs asynchronously; the listeners above fire when it completes.
    userInfoWebService.requestQueue.add(request);

    freeMinCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          freeMinEt.setEnabled(true);
        } else {
          freeMinEt.setEnabled(false);
        }
      }
    });
    // free minute
    if (userAccount.proFreeSec > 0) {
      freeMinCb.setChecked(true);
      final SimpleDateFormat date_format = new SimpleDateFormat("mm:ss");
      date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = new Date(userAccount.proFreeSec * 1000);
      String strFreeTime = date_format.format(date);
      freeMinEt.setText(strFreeTime + " " + getString(R.string.minutes));
    }
    freeMinEt.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          // show free minute dialog
          final List<String> items = new ArrayList<String>();
          // Labels are built the same way as the stored value. If the request has not returned,
          // the list is empty and the dialog offers no choices.
          for (int i = 0 ; i < freeSecValues.size(); i++) {
            int freeSec = freeSecValues.get(i); // in seconds
            final SimpleDateFormat date_format = new SimpleDateFormat("mm:ss");
            date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(freeSec * 1000);
            String strFreeTime = date_format.format(date);
            items.add(strFreeTime + " " + getString(R.string.minutes));
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          // Titles the dialog with the field's current text.
          builder.setTitle(freeMinEt.getText());
          final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
          builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              freeMinEt.setText(items.get(i));
              selectedIndex = i;

              dialogInterface.dismiss();
            }
          });
          AlertDialog dialog = builder.create();
          dialog.show();
        }
        return false;
      }
    });

    availableCountryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          availableCountryEt.setVisibility(View.VISIBLE);
        } else {
          availableCountryEt.setVisibility(View.GONE);
        }
      }
    });

    // A flag value of 1 means on; any other value leaves the box unchecked.
    if (userAccount.voice != null) {
      try {
        boolean voiceVideo = userAccount.voice.intValue() == 1 ? true : false;
        voiceVideoCb.setChecked(voiceVideo);
        voiceVideoPriceEt.setText(userAccount.voicePrice + "");
        // Enables the price field only when voice/video is on, overriding the disabled default set
        // earlier.
        voiceVideoPriceEt.setEnabled(voiceVideo);
      } catch (NumberFormatException e) {
        AppLog.error(tag, "error", e);
      }
    }
    if (userAccount.chat != null) {
      try {
        boolean chat = userAccount.chat.intValue() == 1 ? true : false;
        chatCb.setChecked(chat);
      } catch (NumberFormatException e) {
        AppLog.error(tag, "error", e);
      }
    }
    if (userAccount.forwardCall != null) {
      try {
        // forwardCall is a string; a non-numeric value is logged and the box keeps its state.
        boolean forward = Integer.parseInt(userAccount.forwardCall) == 1 ? true : false;
        forwardCallCb.setChecked(forward);
      } catch (NumberFormatException e) {
        AppLog.error(tag, "error", e);
      }
    }
    if (userAccount.restrictCountriesFlag != null) {
      try {
        boolean restrict = Integer.parseInt(userAccount.restrictCountriesFlag) == 1 ? true : false;
        availableCountryCb.setChecked(restrict);
        // showing the chip span
        if (restrict) {
          availableCountryEt.setVisibility(View.VISIBLE);
          availableCountryEt.setText(FormUtils.buildChipSpans(getActivity(), joinCountryNames(userAccount.restrictCountries.getCountries())));
        }
      } catch (NumberFormatException e) {
        AppLog.error(tag, "error", e);
      }
    }
  }

}
