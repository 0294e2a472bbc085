/*
 * Collects the owner's personal data and postal address on a page of the add-bike wizard, then
 * registers the bike with the server and finishes the wizard. onCreateView fills the form from the
 * signed-in user, and every edit or dialog choice runs updateFormState, which sets formValid and
 * redraws the options menu so the confirm item is enabled only for a complete form. Confirming
 * sends the insert request, which also carries values from earlier wizard pages passed in the
 * arguments bundle. A successful "bikeInsert" reply may upload a bill, then stores the bike
 * locally and requests "userConnectToBike". That reply shows the confirmation dialog, which either
 * shares the new bike or finishes the wizard.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.util.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeInsertResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.BrandData;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeBrandEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeConfirmationDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeSelectGenderDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single callback target for the date picker, gender dialog, network requests,
 * confirmation dialog, sharing and country selection, so every result of this page flows back into
 * the methods below.
 */
public class AddBikeFragmentPage5 extends Fragment implements DatePickerDialog.OnDateSetListener,
        AddBikeSelectGenderDialog.OnGenderSelectedListener, VolleyResponseListener,
        AddBikeConfirmationDialog.OnFinishButtonClickedListener, ShareUtil.ShareListener, AddBikeWizardActivity.EditCountryListener {

    public static final String TAG_ADD_BIKE_SELECT_GENDER = "TAG_ADD_BIKE_SELECT_GENDER";
    /**
     * Tag of the progress dialog in the host's fragment manager; looking it up by this tag is how
     * the confirm action detects that a request is already running.
     */
    private static final String progressDialogTag = AppHelpers.appendClassNameAndSuffix(AddBikeFragmentPage5.class, new StringBuilder(), "_TAG_PROGRESS_DIALOG");

    /** User's name **/
    private EditText nameInput;
    /** User's surname **/
    private EditText surnameInput;
    /** User's birthdate **/
    private TextView birthdateView;
    /** User's gender **/
    private TextView genderView;
    /** Street address */
    private EditText streetInput;
    /** House Number address */
    private EditText houseNumberInput;
    /** Postal code address */
    private EditText postalCodeInput;
    /** City address */
    private EditText cityInput;
    /** Country address field */
    private EditText countryInput;
    /** Phone number **/
    private EditText phoneInput;
    /** User's gender list **/
    private List<String> genderOptions;

    private TextView emailView;

    private BaseActivity baseActivity;

    /**
     * Comma-joined address built by updateFormState; it is set only once all five address fields
     * are non-empty, and it is what the confirm action sends as the address.
     */
    private String addressSummary;

    /**
     * Read by onPrepareOptionsMenu to enable or disable the confirm item; written only by
     * updateFormState.
     */
    private boolean formValid = false;

    /**
     * Stored names equal to these strings, ignoring case, are treated as placeholders and are not
     * prefilled into the name fields.
     */
    public static final String NAME = "name";
    public static final String SURNAME = "surname";

    /**
     * Created once in the constructor and reused, so isShowing and dismiss in the response
     * callbacks act on the same instance that the confirm action showed.
     */
    private ProgressDialog progressDialog;

    /**
     * Five address slots (street, house number, postal code, city, country), filled from the
     * user's stored city string when the view is created.
     */
    private String[] addressParts;

    private Wizard wizard;

    public AddBikeFragmentPage5() {
        super();
        // Creating the dialog here means it already exists before any network callback can try to
        // dismiss it.
        progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    }

    /**
     * Standard factory: the bundle carries the choices made on earlier wizard pages, such as
     * purchase date, model, shop, Bluetooth name, serial and board flags.
     */
    public static AddBikeFragmentPage5 newInstance(Bundle bundle) {
        AddBikeFragmentPage5 fragment = new AddBikeFragmentPage5();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
        AddBikeWizardActivity addBikeWizardActivity = ((AddBikeWizardActivity) activity);
        this.wizard = addBikeWizardActivity.getWizard();
        if (activity instanceof AddBikeWizardActivity) {
            addBikeWizardActivity.attachFragmentListener(this);
        }
    }

    @Override
    public void onCountrySelected(Country selectedCountry) {
        // The country field is not watched by fieldWatcher, so the form state has to be recomputed
        // here after the dialog sets its text.
        countryInput.setText(selectedCountry.getCountryName());
        updateFormState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called and the confirm
        // item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float x = size.x;
        Animator anim;
        if (enter) {
            anim = ObjectAnimator.ofFloat(this, "translationX", x, 0);
        } else {
            anim = ObjectAnimator.ofFloat(this, "translationX", 0, x);
        }
        anim.setDuration(400);
        return anim;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_bike_user_data, container, false);

        nameInput = (EditText) v.findViewById(R.id.add_bike_username);
        surnameInput = (EditText) v.findViewById(R.id.add_bike_usersurname);
        birthdateView = (TextView) v.findViewById(R.id.add_bike_userbirthdate);
        genderView = (TextView) v.findViewById(R.id.add_bike_usergender);
        streetInput = (EditText) v.findViewById(R.id.editStreetAddress);
        houseNumberInput = (EditText) v.findViewById(R.id.editHouseNumber);
        postalCodeInput = (EditText) v.findViewById(R.id.editPostalCode);
        cityInput = (EditText) v.findViewById(R.id.editCity);
        countryInput = (EditText) v.findViewById(R.id.editCountry);
        phoneInput = (EditText) v.findViewById(R.id.add_bike_phone);
        // The order male, female, diverse matters only for display in the gender dialog; on
        // submit, the chosen text is mapped back to a code by string comparison.
        genderOptions = new ArrayList<>();
        genderOptions.add(getString(R.string.editProfileMaleVerbose));
        genderOptions.add(getString(R.string.editProfileFemaleVerbose));
        genderOptions.add(getString(R.string.edit_p_diver));
        LinearLayout selectGender = (LinearLayout) v.findViewById(R.id.selectGenderLayout);

        emailView = (TextView) v.findViewById(R.id.userEmail);

        // Prefilling happens only when a user is loaded; otherwise every field starts empty and
        // the form stays invalid.
        if (UserSingleton.get().getUser() != null) {
            if (UserSingleton.get().getUser().getBirthday() != null) {
                birthdateView.setText(FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), getActivity()));
            }

            if (UserSingleton.get().getUser().getGender() != null && !"".equals(UserSingleton.get().getUser().getGender())) {
                // Stored codes M, F and D map to localized display text; any other non-empty code
                // leaves the gender view empty, so the user must pick one.
                switch (UserSingleton.get().getUser().getGender()) {
                    case "M":
                        genderView.setText(getString(R.string.editProfileMaleVerbose));
                        break;
                    case "F":
                        genderView.setText(getString(R.string.editProfileFemaleVerbose));
                        break;
                    case "D":
                        genderView.setText(getString(R.string.edit_p_diver));
                        break;
                }
            }

            if (!"".equals(UserSingleton.get().getUser().getEmail())) {
                emailView.setText(UserSingleton.get().getUser().getEmail());
            }

            if (UserSingleton.get().getUser().getPhone() != null && !UserSingleton.get().getUser().getPhone().isEmpty()) {
                phoneInput.setText(UserSingleton.get().getUser().getPhone());
            }

            // Placeholder values "name" / "surname" are not shown to the user
            if (UserSingleton.get().getUser().getName() != null && !UserSingleton.get().getUser().getName().isEmpty() && !NAME.equalsIgnoreCase(UserSingleton.get().getUser().getName())) {
                nameInput.setText(UserSingleton.get().getUser().getName());
            }

            if (UserSingleton.get().getUser().getSurname() != null && !UserSingleton.get().getUser().getSurname().isEmpty() && !SURNAME.equalsIgnoreCase(UserSingleton.get().getUser().getSurname())) {
                surnameInput.setText(UserSingleton.get().getUser().getSurname());
            }

            //address data
            addressParts = new String[]{"", "", "", "", ""};
            // The stored city string holds the whole address as comma-separated parts, for example
            // "Main St,12,10115,Berlin,Germany" gives five parts; with fewer parts the rest stay
            // "", and parts beyond the fifth are ignored.
            if (UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty()) {
                String[] tmp = UserSingleton.get().getUser().getCity().split(",");
                for (int i = 0; i < tmp.length && i < addressParts.length; i++) {
                    addressParts[i] = tmp[i];
                }
            }

            streetInput.setText(addressParts[0]);
            houseNumberInput.setText(addressParts[1]);
            postalCodeInput.setText(addressParts[2]);
            cityInput.setText(addressParts[3]);
            countryInput.setText(addressParts[4]);

        }
        // Runs before the watchers are attached, so prefilled text decides the first enabled state
        // of the confirm item.
        updateFormState();

        // Every editable address field is watched, so each edit re-evaluates the form state.
        nameInput.addTextChangedListener(fieldWatcher);
        surnameInput.addTextChangedListener(fieldWatcher);
        emailView.addTextChangedListener(fieldWatcher);
        streetInput.addTextChangedListener(fieldWatcher);
        houseNumberInput.addTextChangedListener(fieldWatcher);
        postalCodeInput.addTextChangedListener(fieldWatcher);
        cityInput.addTextChangedListener(fieldWatcher);
        phoneInput.addTextChangedListener(fieldWatcher);
        // The country is chosen from a dialog rather than typed; its result comes back through
        // onCountrySelected.
        countryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCountryDialog.getInstance().show(baseActivity.getSupportFragmentManager(), SelectCountryDialog.TAG);
            }
        });
        LinearLayout selectBirthDate = (LinearLayout) v.findViewById(R.id.selectBirthdateLayout);
        // Opens the picker at the date currently shown, parsed back from the displayed text with
        // the same locale-aware format that onDateSet writes.
        selectBirthDate.setOnClickListener(v12 -> {
            Date birthdate = FormatUtils.deserializeDate(birthdateView.getText().toString(), getActivity());
            DatePickerFragment birthdatePicker = DatePickerFragment.newInstance(AddBikeFragmentPage5.this, getString(R.string.edit_profile_birthday), birthdate);
            birthdatePicker.show(baseActivity.getSupportFragmentManager(), DatePickerFragment.TAG);
        });

        selectGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup stops a second gender dialog from opening when the layout is
                // tapped again while one is already showing.
                if (baseActivity != null && baseActivity.getSupportFragmentManager().findFragmentByTag(TAG_ADD_BIKE_SELECT_GENDER) == null) {
                    AddBikeSelectGenderDialog dialog = AddBikeSelectGenderDialog.newInstance(
                            getString(R.string.edit_profile_select_gender),
                            genderView.getText().toString(),
                            genderOptions,
                            AddBikeFragmentPage5.this);
                    dialog.show(baseActivity.getSupportFragmentManager(), TAG_ADD_BIKE_SELECT_GENDER);
                }
            }
        });

        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, and monthOfYear from the picker uses the same base, so
        // they can be passed straight through.
        c.set(year, monthOfYear, dayOfMonth);
        if (c.getTimeInMillis() > view.getMaxDate()) {
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTimeInMillis(view.getMaxDate());
            year = maxCal.get(Calendar.YEAR);
            monthOfYear = maxCal.get(Calendar.MONTH);
            dayOfMonth = maxCal.get(Calendar.DAY_OF_MONTH);
        }

        String formattedDate = FormatUtils.serializeDate(year, monthOfYear, dayOfMonth, getActivity());
        birthdateView.setText(formattedDate);
        updateFormState();
    }

    @Override
    public void onFinishButtonClicked(AddBikeConfirmationDialog dialog, AddBikeConfirmationDialog.DismissAction action, boolean fbShareSelected, boolean twShareSelected) {
        // first action shares the new bike, second one closes the wizard
        switch (action.ordinal()) {
            case 0:
                // Sharing needs the network and the current bike set by registerBikeLocally; if
                // either is missing, nothing is shared and the wizard stays open.
                if (ConnectionHelper.isConnected(baseActivity)) {
                    BikeEntity bike = UserSingleton.get().getCurrentBike();
                    if (bike != null) {
                        // Completion comes back through onShareSuccess, which finishes the wizard,
                        // or through onShareError, which does nothing.
                        ShareUtil.get().share(
                                AppHelpers.getUserId(),
                                fbShareSelected,
                                twShareSelected,
                                bike.getBikeSerial(),
                                SocialContentBean.ContentType.NEW_BIKE,
                                bike.getBrandEntity().getName(),
                                bike.getDisplayName(),
                                null,
                                null,
                                this,
                                baseActivity);
                    }
                } else {
                    Toast.makeText(baseActivity, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // Skipped once the fragment is detached, because dismissing and finishing need a
                // live host.
                if (getActivity() != null) {
                    dialog.dismissAllowingStateLoss();
                    wizard.finishWizard();
                }
                break;
        }
    }

    @Override
    public void onGenderSelected(String genderSelected) {
        genderView.setText(genderSelected);
        updateFormState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:
                if (ConnectionHelper.isConnected(getActivity())) {
                    // A showing progress dialog means an insert request is already running, so the
                    // tap is consumed without sending another.
                    if (baseActivity.getSupportFragmentManager().findFragmentByTag(progressDialogTag) != null) {
                        return true;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateSt = getArguments().getString("SELECTED_PURCHASE_DATE");
                    String bikeModelSt = getArguments().getString("SELECTED_BIKE_MODEL");
                    String shopSt = getArguments().getString("SELECTED_SHOP");

                    // The purchase date from an earlier page is stored in display format and is
                    // reformatted here to yyyy-MM-dd for the request.
                    String date = sdf.format(FormatUtils.deserializeDate(dateSt, getActivity()));
                    String bikeModel = bikeModelSt;
                    String shop = shopSt;

                    List<Integer> serviceActiveBoard = collectBoardServices();

                    String birthdate = sdf.format(FormatUtils.deserializeDate(birthdateView.getText().toString(), getActivity()));
                    // The confirm item is enabled only when formValid is true, which requires the
                    // address check to have passed, so addressSummary has been built by this
                    // point.
                    String address = addressSummary;
                    String phone = phoneInput.getText().toString();
                    // Prefers a non-empty ARG_BIKE_SERIAL argument and otherwise falls back to
                    // INSERTED_SERIAL_NUMBER; containsKey guards the isEmpty call against a
                    // missing key.
                    String serial = getArguments().containsKey("ARG_BIKE_SERIAL") && !getArguments().getString("ARG_BIKE_SERIAL").isEmpty() ? getArguments().getString("ARG_BIKE_SERIAL") : getArguments().getString("INSERTED_SERIAL_NUMBER");

                    // Maps the display text back to a code: male text gives "M", female text gives
                    // "F", and any other text gives "D".
                    String gender = genderView.getText().toString().equals(getString(R.string.editProfileMaleVerbose)) ? "M" : genderView.getText().toString().equals(getString(R.string.editProfileFemaleVerbose)) ? "F" : "D";
                    HashMap result = (HashMap) getArguments().getSerializable("BLUETOOTH_RESULT_MAP");
                    // The reply arrives asynchronously in onResponseSuccess or onResponseError
                    // under the request name "bikeInsert", with this fragment as the listener.
                    BikeListLogic.get().insertBike((FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE"), date, bikeModel, shop, getArguments().getString("BT_NAME_TO_CONNECT"),
                            serviceActiveBoard, address, phone, nameInput.getText().toString(), surnameInput.getText().toString(), gender, birthdate, emailView.getText().toString(), result, serial, this);

                    // The dialog stays up through the insert, the optional bill upload and the
                    // connect request; it is dismissed on any error or when the
                    // "userConnectToBike" reply arrives.
                    if (baseActivity != null && baseActivity.getSupportFragmentManager().findFragmentByTag(progressDialogTag) == null) {
                        progressDialog.show(baseActivity.getSupportFragmentManager(), progressDialogTag);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only onTextChanged does work, re-running updateFormState on each keystroke in the watched
     * fields.
     */
    private TextWatcher fieldWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            updateFormState();
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (formValid) {
            menu.findItem(R.id.action_confirm).setEnabled(true);
        } else {
            menu.findItem(R.id.action_confirm).setEnabled(false);
        }
    }

    @Override
    public void onResponseParsed(String requestName, Object responseObject) {

    }

    @Override
    public void onResponseError(String requestName, int errorStatusCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if ("bikeInsert".equals(requestName)) {
            Toast.makeText(baseActivity, R.string.alert_server_error, Toast.LENGTH_SHORT).show();

            // After a failed insert over BLE, writes a single zero byte to the characteristic
            // named by the two UUID strings, but only if checkGattCharacteristic reports that it
            // exists.
            if (BikeConnectionLogic.getInstance().isBleConnection()) {
                if (BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic(
                        "7ed35413-9069-4904-9578-2f76fd916a4d",
                        "1f4a7916-6ca1-4143-a791-828c9d590464")) {
                    TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                    byte[] value = new byte[1];
                    value[0] = (byte) 0;
                    BikeConnectionLogic.getInstance().getBleService().writeServiceData(trackerBleService, "1f4a7916-6ca1-4143-a791-828c9d590464", value);
                }
            }
        } else if ("userConnectToBike".equals(requestName)) {
            // A 404 on the connect request is shown as a wrong-email message; every other status
            // gets the generic server error.
            if (errorStatusCode == 404) {
                Toast.makeText(baseActivity, R.string.add_bike_wrong_email, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(baseActivity, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public void onResponseSuccess(String requestName, String responseBodyAsString) {
        // Read before the request name is checked, from the host activity kept since onAttach.
        Integer has_hw_tracker = baseActivity.getResources().getInteger(R.integer.has_hw_tracker);

        if ("bikeInsert".equals(requestName)) {
            final BikeInsertResponse response = (BikeInsertResponse) AppHelpers.parseJson(responseBodyAsString,
                    BikeInsertResponse.class);

            // A non-null, non-zero error code in the insert body is a failure even though the HTTP
            // call succeeded; codes 1, 2, 4, 5 and 6 have their own messages, and any other code,
            // such as 3, shows the generic server error.
            if (response.getError() != null && response.getError() != 0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                switch (response.getError()) {
                    case 1:
                        Toast.makeText(baseActivity, R.string.add_bike_alert_duplicated_mail_title, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(baseActivity, R.string.add_bike_alert_duplicated_bluetooth_name_title, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(baseActivity, R.string.add_bike_alert_duplicated_battery_serial_title, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(baseActivity, R.string.add_bike_alert_invalid_bike_serial_title, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(baseActivity, R.string.add_bike_alert_duplicated_bike_serial_title, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(baseActivity, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // When a bill was uploaded on an earlier page, it is attached to the new bike
                // first. Both callbacks run the same three steps, so a failed bill update still
                // completes the registration.
                if (getArguments().getString("UPLOADED_BILL") != null && !getArguments().getString("UPLOADED_BILL").isEmpty()) {
                    BikeDetailLogic.bikeUpdateBill(AppHelpers.getUserId(), response.getBikeId(), getArguments().getString("UPLOADED_BILL"), new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String requestName, int errorStatusCode) {
                            BikeListLogic.get().setClockBoardFromGoogle();
                            registerBikeLocally(response);
                            BikeListLogic.get().setConnectToBikeForRegister(response.getBikeId(), AddBikeFragmentPage5.this, emailView.getText().toString(), collectBoardServices());
                        }

                        @Override
                        public void onResponseParsed(String requestName, Object responseObject) {

                        }

                        @Override
                        public void onResponseSuccess(String requestName, String responseBodyAsString) {
                            BikeListLogic.get().setClockBoardFromGoogle();
                            registerBikeLocally(response);
                            BikeListLogic.get().setConnectToBikeForRegister(response.getBikeId(), AddBikeFragmentPage5.this, emailView.getText().toString(), collectBoardServices());
                        }
                    });
                } else {
                    // Order matters: registerBikeLocally makes the new bike current before the
                    // connect request, whose reply later updates that current bike's battery
                    // serial.
                    BikeListLogic.get().setClockBoardFromGoogle();
                    registerBikeLocally(response);
                    BikeListLogic.get().setConnectToBikeForRegister(response.getBikeId(), AddBikeFragmentPage5.this, emailView.getText().toString(), collectBoardServices());
                }
            }
        } else if ("userConnectToBike".equals(requestName)) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject responseJSON = new JSONObject(responseBodyAsString);
                // optString returns "" when the key is absent, so the battery serial is applied
                // only when the server sends a non-empty value.
                String batterySerial = responseJSON.optString("batterySerial");

                // getLong throws if the timestamp is missing or not a number; the catch then falls
                // back to setClockBoardFromGoogle, and the battery serial read just before is not
                // applied.
                long clock = responseJSON.getLong("timestamp");
                Date clockBoard = new Date(clock);

                DataLoggerLogic.get().setClockOnBoard(clockBoard);
                if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCurrentBike() != null && !batterySerial.isEmpty()) {
                    UserSingleton.get().getUser().getCurrentBike().setBatterySerial(batterySerial);
                }
            } catch (JSONException e) {
                BikeListLogic.get().setClockBoardFromGoogle();
            }
            // When the resource integer equals 2, the confirmation dialog is shown directly and no
            // data-logger work is done.
            if (has_hw_tracker == 2) {
                AddBikeConfirmationDialog.newInstance(this, baseActivity).show(baseActivity.getSupportFragmentManager(), AddBikeConfirmationDialog.TAG, wizard);
            } else {

                // Without a BLE connection, the command list comes from getCommandList when
                // checkFirstBikeConnection returns false, and from the local database otherwise.
                if (!BikeConnectionLogic.getInstance().isBleConnection()) {
                    if (!DataLoggerLogic.get().checkFirstBikeConnection()) {
                        DataLoggerLogic.get().getCommandList();
                    } else {
                        DataLoggerLogic.get().getCommandListFromDB();
                    }
                }

                if (getActivity() != null) {
                    // Kills the existing scheduler before starting cyclical work again, so only
                    // one schedule runs; this is skipped along with the dialog when the fragment
                    // is detached.
                    DataLoggerLogic.get().killScheduler();
                    DataLoggerLogic.get().doCyclicalOperation();
                    AddBikeConfirmationDialog.newInstance(this, baseActivity).show(baseActivity.getSupportFragmentManager(), AddBikeConfirmationDialog.TAG, wizard);
                }
            }
        }
    }

    /**
     * Adds the bike to the bike list under the user id, or "" when no user is loaded, then builds
     * a BikeEntity from the response and the wizard arguments and makes it the user's current
     * bike.
     */
    private void registerBikeLocally(BikeInsertResponse response) {
        if (response != null) {

            if (UserSingleton.get().getUser() != null) {
                BikeListLogic.get().addBike(AppHelpers.getUserId(), response.getBikeId(), getArguments().getString("BT_NAME_TO_CONNECT"), getArguments().getBoolean("BIKE_IS_PLUS"));
            } else {
                BikeListLogic.get().addBike("", response.getBikeId(), getArguments().getString("BT_NAME_TO_CONNECT"), getArguments().getBoolean("BIKE_IS_PLUS"));
            }

            //create NEW BIKE
            Date purchaseDate = FormatUtils.deserializeDate(getArguments().getString("SELECTED_PURCHASE_DATE"), baseActivity);
            FindByBTNameDto result = (FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
            int brandId;

            BikeEntity bike = new BikeEntity();
            BikeBrandEntity brand = new BikeBrandEntity();

            // The brand is found by matching SELECTED_BRAND_ID against the brands in the lookup
            // result; with no match, or no network info, the bike keeps an empty brand entity.
            if (result != null && result.getNetworkInfo() != null) {
                brandId = getArguments().getInt("SELECTED_BRAND_ID");
                for (BrandData b : result.getNetworkInfo().getBrands()) {
                    if (brandId == b.getId()) {
                        brand.setImgLogo(b.getManufacturerImage());
                        brand.setName(b.getBrand());
                    }
                }
            }

            // The server's bike id serves as both serial and id of the local entity, while the
            // frame serial comes from INSERTED_SERIAL_NUMBER.
            bike.setBikeSerial(response.getBikeId());
            bike.setId(response.getBikeId());
            bike.setBrandEntity(brand);
            // The purchase date is stored as epoch milliseconds in string form, parsed from the
            // display-format argument.
            bike.setPurchaseDate(String.valueOf(purchaseDate.getTime()));
            bike.setImg(getArguments().getString("SELECTED_BIKE_IMAGE"));
            bike.setName(getArguments().getString("SELECTED_BIKE_MODEL"));
            bike.setBtName(getArguments().getString("BT_NAME_TO_CONNECT"));
            bike.setIsPlus(getArguments().getBoolean("BIKE_IS_PLUS"));
            bike.setBoardServices(collectBoardServices());
            bike.setBikeFrameSn(getArguments().getString("INSERTED_SERIAL_NUMBER"));

            //add the new bike to singleton and set it as current.
            User user = UserSingleton.get().getUser();
            if (user != null) {
                user.addNewBike(bike);
                // The current bike is chosen by Bluetooth name, which matches the btName set on
                // the entity just added.
                user.setCurrentBike(getArguments().getString("BT_NAME_TO_CONNECT"));
            }
        }
    }

    /**
     * Requires all five address fields to be non-empty before building addressSummary, then
     * requires name, surname, birthdate, gender and a valid email for the form to count as valid.
     */
    private void updateFormState() {
        // Each empty address field returns early, after the menu has been invalidated with the
        // form marked invalid.
        formValid = false;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (streetInput.getText().toString().isEmpty()) {
            formValid = false;
            return;
        }

        if (houseNumberInput.getText().toString().isEmpty()) {
            formValid = false;
            return;
        }

        if (postalCodeInput.getText().toString().isEmpty()) {
            formValid = false;
            return;
        }

        if (cityInput.getText().toString().isEmpty()) {
            formValid = false;
            return;
        }

        if (countryInput.getText().toString().isEmpty()) {
            formValid = false;
            return;
        }

        // Joins the trimmed fields with commas, for example "Main St", "12", "10115", "Berlin",
        // "Germany" gives "Main St,12,10115,Berlin,Germany", the same layout onCreateView splits.
        addressSummary = streetInput.getText().toString().trim().concat(",").concat(houseNumberInput.getText().toString().trim()).concat(",").concat(postalCodeInput.getText().toString().trim()).concat(",").concat(cityInput.getText().toString().trim()).concat(",").concat(countryInput.getText().toString().trim());

        if (!"".equals(nameInput.getText().toString()) && !"".equals(surnameInput.getText().toString()) && !"".equals(birthdateView.getText().toString()) &&
                !"".equals(genderView.getText().toString()) && !"".equals(emailView.getText().toString())
                && FormatUtils.isValidEmail(emailView.getText().toString())) {
            formValid = true;
        } else {
            formValid = false;
        }

        // The second invalidation makes the menu reflect the final formValid value once the
        // address check has passed.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns null without a BLE connection. Otherwise it returns ten slots holding 0 or 1, with
     * only the first four set from the BMS, controller, tracker and MAT flags; for example, BMS
     * and tracker give [1,0,1,0,0,0,0,0,0,0].
     */
    private List<Integer> collectBoardServices() {
        List<Integer> serviceActive;
        if (BikeConnectionLogic.getInstance().isBleConnection()) {
            serviceActive = new ArrayList<>();
            boolean hasBms = getArguments().getBoolean("BOARD_HAS_BMS");
            boolean hasCmu = getArguments().getBoolean("BOARD_HAS_CONTROLLER");
            boolean hasTracker = getArguments().getBoolean("BOARD_HAS_TRACKER");
            boolean hasMat = getArguments().getBoolean("BOARD_HAS_MAT");

            for (int i = 0; i < 10; i++) {
                serviceActive.add(0);
            }

            serviceActive.set(0, hasBms ? 1 : 0);
            serviceActive.set(1, hasCmu ? 1 : 0);
            serviceActive.set(2, hasTracker ? 1 : 0);
            serviceActive.set(3, hasMat ? 1 : 0);
        } else {
            serviceActive = null;
        }
        return serviceActive;
    }

    @Override
    public void onShareSuccess() {
        wizard.finishWizard();
    }

    @Override
    public void onShareError() {
    }

    @Override
    public void showAllowTwitterError() {
        ErrorDialog.newInstance(R.string.share_allow_tw, getString(R.string.alert_title_error)).show(baseActivity.getSupportFragmentManager(), ErrorDialog.TAG);
    }
}
