/*
 * Collects and checks a user's name, surname, email, birth date, weight, height, unit system and
 * profile privacy, either to finish registration or to update an existing account. Starting values
 * arrive in the arguments bundle: onCreate reads them and onCreateView writes them into the views.
 * Picker and info dialogs then update the fields, and the fields ageInvalid, emailEdited, metric,
 * weight and height carry state between those callbacks and submitForm. The confirm menu item runs
 * submitForm, which checks age, email and required fields and then hands the values to the host
 * activity through OnFragmentInteractionListener. When emailEdited is set, submitForm instead asks
 * the server to verify the address and opens a confirmation code dialog.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HeightPickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.WeightPickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Must be created through newInstance with a non-null arguments bundle, because onCreate,
 * onCreateView and submitForm all read getArguments() without a null check. The host activity must
 * implement OnFragmentInteractionListener.
 */
public class CompleteInformationActivityFragment extends Fragment {
    /**
     * Bundle keys read by this fragment. ARG_IS_FB counts by its presence alone, and
     * ARG_DATE_OF_BIRTH's presence decides whether a date is shown and age-checked; the other keys
     * fall back to defaults when absent.
     */
    public static final String ARG_DATE_OF_BIRTH = "ARG_DATE_OF_BIRTH";
    public static final String ARG_NAME = "ARG_NAME";
    public static final String ARG_SURNAME = "ARG_SURNAME";
    public static final String ARG_EMAIL = "ARG_EMAIL";
    public static final String ARG_WEIGHT = "ARG_WEIGHT";
    public static final String ARG_HEIGHT = "ARG_HEIGHT";
    public static final String ARG_IS_METRIC = "ARG_IS_METRIC";
    public static final String ARG_IS_FB = "ARG_IS_FB";
    public static final String ARG_IS_UPDATING_INFO = "ARG_IS_UPDATING_INFO";

    public static final String TAG = CompleteInformationActivityFragment.class
            .getSimpleName();

    private View profileLayout;

    /**
     * With dateRootLayout this shows the date error state: the bar is VISIBLE over a red
     * background when the age check fails, and GONE over white otherwise.
     */
    private View dateBar;

    /**
     * With emailRootLayout this shows the email error state in the same red-or-white way as the
     * date bar.
     */
    private View emailBar;

    private View dateRootLayout;

    private View emailRootLayout;
    /**
     * Set when the email text changes after onCreateView prefilled it, or when ARG_IS_FB is
     * present. While it is true, submitForm starts server verification of the address instead of
     * calling the listener. Package-private, like emailText, so classes in this package can reach
     * it.
     */
    boolean emailEdited;

    private TextView dateOfBirthText;

    private EditText nameInput;

    private SwitchCompat privateSwitch;

    TextView emailText;

    private EditText surnameInput;

    private TextView weightText;

    /**
     * Weight as the picker reports it (weightKg). UnitHelper converts it for display according to
     * metric.
     */
    private Double weight;

    private TextView heightText;

    /**
     * Height as the picker reports it (heightCm). UnitHelper converts it for display according to
     * metric.
     */
    private Double height;

    /**
     * Display unit shared by weight and height. Either picker can change it, so each picker
     * callback rewrites the other field in the new unit.
     */
    private boolean metric;

    private String dateOfBirth;

    private OnFragmentInteractionListener listener;

    /**
     * True when the chosen birth date is less than sixteen years back, or when submitForm finds
     * the date field empty. submitForm stops at the age dialog while it is set.
     */
    private boolean ageInvalid;

    /**
     * Checks run in a fixed order. An empty or under-age date shows an error dialog and returns
     * early, so in that case the name, surname, weight and height errors are not flagged.
     * Otherwise the email is checked, and then every remaining field is checked, so all empty
     * fields show errors together. success stays true only if no check failed and no email
     * verification was started.
     */
    final void submitForm() {
        // The later steps need the activity for dialog fragment managers and date parsing, so a
        // detached fragment does nothing.
        if (getActivity() == null) {
            return;
        }

        boolean success = true;

        // An empty date field counts as an invalid age, so one age dialog covers a missing date
        // too.
        int dateStringLength = dateOfBirthText.getText().toString().trim().length();

        if (dateStringLength == 0) {
            ageInvalid = true;
        }

        if (ageInvalid) {
            ErrorDialog.newInstance(R.string.age_issue)
                    .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
            dateBar.setVisibility(View.VISIBLE);
            return;
        } else {
            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
            dateBar.setVisibility(View.GONE);

            // Empty and malformed addresses are rejected alike. Trimming means surrounding spaces
            // neither fail nor pass the check.
            if (emailText.getText().toString().trim().length() == 0 || !FormatUtils.isValidEmail(emailText.getText().toString().trim())) {
                ErrorDialog.newInstance(R.string.email_issue)
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                emailBar.setVisibility(View.VISIBLE);
                emailRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
                success = false;
            } else {
                emailBar.setVisibility(View.GONE);
                emailRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));

                // An edited address is not submitted from here: success becomes false, and if the
                // device is online the server verifies the address. Success then opens
                // ConfirmCodeDialog through showConfirmCode. Offline, only a toast appears.
                if (emailEdited) {
                    success = false;
                    if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                        UserLogic userLogic = new UserLogic();
                        // The entered text is sent trimmed, like the value that was validated
                        // above.
                        userLogic.verify(emailText.getText().toString().trim(), UserLogic.RegistrationType.EMAIL, true,  new VolleyResponseListener() {
                            @Override
                            public void onResponseSuccess(String resultCode, String result) {
                                showConfirmCode(CompleteInformationActivityFragment.this);
                            }

                            @Override
                            public void onResponseError(String errorMessage, int statusCode) {
                                // Status 412 shows the user-exists error dialog. Any other failure
                                // shows a short generic server error toast.
                                if (statusCode == 412) {
                                    ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.alert_title_error))
                                            .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                                } else {
                                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onResponseParsed(String resultCode, Object object) {
                            }
                        });
                    } else {
                        AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        // These checks run even after an email failure, so every empty field is marked at once.
        if (nameInput.getText().toString().trim().length() == 0) {
            nameInput.setError(getString(R.string.empty_field));
            success = false;
        }
        if (surnameInput.getText().toString().trim().length() == 0) {
            surnameInput.setError(getString(R.string.empty_field));
            success = false;
        }
        // Weight and height text comes from the pickers rather than typing, so a field that is no
        // longer empty has its old error cleared here.
        if (weightText.getText().toString().trim().length() == 0) {
            weightText.setError(getString(R.string.empty_field));
            success = false;
        } else {
            weightText.setError(null);
        }
        if (heightText.getText().toString().trim().length() == 0) {
            heightText.setError(getString(R.string.empty_field));
            success = false;
        } else {
            heightText.setError(null);
        }

        // The updating flow sends only the entered email. Registration also sends the original
        // ARG_EMAIL value next to it, plus the birth date converted by
        // FormatUtils.deserializeDateForProfile. Weight and height go out as the stored numbers,
        // not the display text.
        if (success) {
            if (getArguments().getBoolean(ARG_IS_UPDATING_INFO, false)) {
                listener.onUpdateUserInfo(
                        nameInput.getText().toString().trim(),
                        surnameInput.getText().toString().trim(),
                        height,
                        weight,
                        metric,
                        privateSwitch.isChecked(),
                        emailText.getText().toString().trim()
                );
            } else {
                listener.onRegister(
                        nameInput.getText().toString().trim(),
                        surnameInput.getText().toString().trim(),
                        height,
                        weight,
                        metric,
                        FormatUtils.deserializeDateForProfile(dateOfBirthText.getText().toString(), getActivity()),
                        privateSwitch.isChecked(),
                        getArguments().getString(ARG_EMAIL),
                        emailText.getText().toString().trim()
                );
            }
        }

    }

    /**
     * Both overloads route to attachListener. The platform's Fragment.onAttach(Context) itself
     * calls onAttach(Activity) when a host activity exists, so the listener may be assigned twice;
     * the second call stores the same activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attachListener(activity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        attachListener(activity);
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnFragmentInteractionListener, because submitForm calls the listener without a null check.
     */
    private void attachListener(Context activity) {
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu adds the confirm item that triggers submitForm.
        setHasOptionsMenu(true);

        // Missing arguments fall back to metric units, a height of 175 and a weight of 70.
        // getDouble returns a primitive that is boxed into the Double fields, so they are never
        // null after this.
        metric = getArguments().getBoolean(ARG_IS_METRIC, true);
        height = getArguments().getDouble(ARG_HEIGHT, 175.0d);
        weight = getArguments().getDouble(ARG_WEIGHT, 70.0d);
        dateOfBirth = getArguments().getString(ARG_DATE_OF_BIRTH);

        // Only the key's presence is checked, not its stored value.
        if (getArguments().containsKey(ARG_IS_FB)) {
            //Just to push the user to confirm email, if it is Fb Auth
            emailEdited = true;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_complete_information, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up before argument values are written in, because the later
        // steps and the listeners all use these fields.
        View rootView = inflater.inflate(R.layout.fragment_complete_information, container, false);

        nameInput = (EditText) rootView.findViewById(R.id.editName);
        emailText = (TextView) rootView.findViewById(R.id.editEmail);
        dateBar = (View) rootView.findViewById(R.id.dateBar);
        emailBar = (View) rootView.findViewById(R.id.emailBar);
        dateRootLayout = (View) rootView.findViewById(R.id.dateRootLayout);
        emailRootLayout = (View) rootView.findViewById(R.id.emailRootLayout);
        surnameInput = (EditText) rootView.findViewById(R.id.editSurname);
        weightText = (TextView) rootView.findViewById(R.id.editWeight);
        heightText = (TextView) rootView.findViewById(R.id.editHeight);
        profileLayout = (View) rootView.findViewById(R.id.rel_layout_profile);
        profileLayout.setVisibility(View.INVISIBLE);
        TextView privateProfileText = (TextView) rootView.findViewById(R.id.private_profile_setting);
        dateOfBirthText = (TextView) rootView.findViewById(R.id.editDateOfBirth);
        privateSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_private);
        // Registered before setChecked(true), so that call also updates the on/off label whenever
        // it changes the state.
        privateSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                privateProfileText.setText(isChecked ? R.string.on : R.string.off)
        );
        privateSwitch.setChecked(true);

        View dateLayout = (View) rootView.findViewById(R.id.dateLayout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs when the user confirms a date. It writes the formatted date into the field,
                // clears any field error, and repeats the sixteen-year age check to set ageInvalid
                // and the error styling.
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(year, monthOfYear, dayOfMonth);

                        // A date past the picker's maximum is replaced by the maximum for the text
                        // written below.
                        if (selectedDate.getTimeInMillis() > view.getMaxDate()) {
                            Calendar maxCalendar = Calendar.getInstance();
                            maxCalendar.setTimeInMillis(view.getMaxDate());
                            year = maxCalendar.get(Calendar.YEAR);
                            monthOfYear = maxCalendar.get(Calendar.MONTH);
                            dayOfMonth = maxCalendar.get(Calendar.DAY_OF_MONTH);
                        }

                        String birthday = FormatUtils.serializeDate(
                                year, monthOfYear, dayOfMonth, getActivity());
                        dateOfBirthText.setText(birthday);
                        dateOfBirthText.setError(null);

                        // The cutoff is today moved back sixteen years, and a date after it means
                        // the user is younger than sixteen. For example, a birth date fifteen
                        // years ago lies after the cutoff and sets ageInvalid, while one seventeen
                        // years ago does not.
                        final Calendar now = Calendar.getInstance();
                        now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 16);

                        if (selectedDate.after(now)) {
                            ErrorDialog.newInstance(R.string.age_issue)
                                    .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                            ageInvalid = true;
                            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
                            dateBar.setVisibility(View.VISIBLE);
                        } else {
                            ageInvalid = false;
                            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
                            dateBar.setVisibility(View.GONE);
                        }
                    }
                };

                // The picker opens on the date currently shown, parsed from the field's text by
                // FormatUtils.deserializeDate.
                DatePickerFragment.newInstance(dateSetListener, getString(R.string.edit_profile_birthday), FormatUtils.deserializeDate(dateOfBirthText.getText().toString(), getActivity()))
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), DatePickerFragment.TAG);
            }
        });

        // Each info icon opens a ShowInfoDialog with a title and an explanation for its field. The
        // weight and height icons share the same hint text.
        ImageView editEmailImg = (ImageView) rootView.findViewById(R.id.editEmailImg);
        editEmailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInfoDialog.newInstance(getString(R.string.email),
                        getString(R.string.email_description)
                ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG);
            }
        });

        ImageView editDateOfBirthImage = (ImageView) rootView.findViewById(R.id.editDateOfBirthImage);
        editDateOfBirthImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInfoDialog.newInstance(getString(R.string.birthday),
                        getString(R.string.birthday_description)
                ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG);
            }
        });

        ImageView editWeightImg = (ImageView) rootView.findViewById(R.id.editWeightImg);
        editWeightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInfoDialog.newInstance(getString(R.string.edit_profile_weight),
                        getString(R.string.complete_signin_hint)
                ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG);
            }
        });

        ImageView editHeightImg = (ImageView) rootView.findViewById(R.id.editHeightImg);
        editHeightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInfoDialog.newInstance(getString(R.string.edit_profile_height),
                        getString(R.string.complete_signin_hint)
                ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG);
            }
        });

        ImageView editPrivateProfile = (ImageView) rootView.findViewById(R.id.editPrivateProfileImg);
        // The private-profile explanation is a format string filled with the app's label.
        editPrivateProfile.setOnClickListener(v -> ShowInfoDialog.newInstance(getString(R.string.private_profile),
                String.format(getString(R.string.info_private_profile), getString(R.string.app_label))
        ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        final ImageView nameImg = (ImageView) rootView.findViewById(R.id.editNameImg);
        final ImageView surnameImg = (ImageView) rootView.findViewById(R.id.editSurnameImg);

        // The email is prefilled before the TextWatcher is added, so the prefill itself does not
        // set emailEdited. Any later change does, even one that restores the same text.
        if (getArguments().containsKey(ARG_EMAIL)) {
            emailText.setText(getArguments().getString(ARG_EMAIL));
        }
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                emailEdited = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Initial weight text: showWeight wraps the converted value in the kg or lbs label.
        String weightString = UnitHelper.getWeightUserRelated(weight, metric);
        showWeight(metric, weightString);

        // The same sixteen-year rule as the picker callback, applied to a date passed in the
        // arguments, so an under-age date shows its error as soon as the view is built.
        if (getArguments().containsKey(ARG_DATE_OF_BIRTH)) {
            dateOfBirthText.setText(dateOfBirth);
            Date date = FormatUtils.deserializeDate(dateOfBirthText.getText().toString(), getActivity());
            final Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(date);
            final Calendar now = Calendar.getInstance();
            now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 16);

            if (selectedDate.after(now)) {
                ErrorDialog.newInstance(R.string.age_issue)
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                ageInvalid = true;
                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
                dateBar.setVisibility(View.VISIBLE);
            } else {
                ageInvalid = false;
                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
                dateBar.setVisibility(View.GONE);
            }
        }

        // Initial height text, converted for the current unit.
        String heightString = UnitHelper.getHeightUserRelated(height, metric);
        heightText.setText(heightString);

        // A missing name or surname argument leaves that field empty, which submitForm later
        // flags.
        nameInput.setText(getArguments().getString(ARG_NAME, ""));
        surnameInput.setText(getArguments().getString(ARG_SURNAME, ""));

        // Each field's icon follows its focus through the activated state.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                nameImg.setActivated(b);
            }
        });

        surnameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                surnameImg.setActivated(b);
            }
        });

        weightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeightPickerDialog weightPickerDialog = WeightPickerDialog.newInstance(
                        getString(R.string.complete_information_weight),
                        new WeightPickerDialog.OnWeightSelectedListener() {
                            @Override
                            public void onWeightSelected(Double weightKg, boolean metric) {
                                // The unit chosen in the weight picker applies to both fields, so
                                // the height text is rewritten in that unit too. A height of -1
                                // skips this.
                                CompleteInformationActivityFragment.this.metric = metric;
                                weight = weightKg;
                                String weightString = UnitHelper.getWeightUserRelated(weight, CompleteInformationActivityFragment.this.metric);
                                showWeight(CompleteInformationActivityFragment.this.metric, weightString);
                                if (height != -1) {
                                    String heightString = UnitHelper.getHeightUserRelated(height, CompleteInformationActivityFragment.this.metric);
                                    heightText.setText(heightString);
                                }
                            }
                        },
                        weight,
                        metric
                );
                weightPickerDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), WeightPickerDialog.TAG);
            }
        });

        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeightPickerDialog heightPickerDialog = HeightPickerDialog.newInstance(
                        getString(R.string.complete_information_height),
                        new HeightPickerDialog.OnHeightSelectedListener() {
                            @Override
                            public void onHeightSelected(Double heightCm, boolean metric) {
                                // Mirror of the weight callback: the chosen unit also rewrites the
                                // weight text, unless the weight is -1.
                                CompleteInformationActivityFragment.this.metric = metric;
                                height = heightCm;
                                String heightString = UnitHelper.getHeightUserRelated(height, CompleteInformationActivityFragment.this.metric);
                                heightText.setText(heightString);
                                if (weight != -1) {
                                    showWeight(CompleteInformationActivityFragment.this.metric, UnitHelper.getWeightUserRelated(weight, CompleteInformationActivityFragment.this.metric));
                                }
                            }
                        },
                        height,
                        metric
                );
                heightPickerDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), HeightPickerDialog.TAG);
            }
        });

        return rootView;
    }

    /**
     * Picks the kg or lbs label resource by metric and fills it with weightString using the
     * default locale.
     */
    private void showWeight(boolean metric, String weightString) {
        weightText.setText(String.format(Locale.getDefault(), getString(metric ? R.string.social_info_weight_unit_kg : R.string.social_info_weight_unit_lbs), weightString));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_confirm) {
            submitForm();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The bundle is the fragment's only input, and it must not be null because the lifecycle
     * methods read it unchecked.
     */
    public static CompleteInformationActivityFragment newInstance(Bundle b) {
        CompleteInformationActivityFragment fragment = new CompleteInformationActivityFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Implemented by the host activity. onRegister receives the original ARG_EMAIL value as email
     * and the entered text as confirmedEmail. onUpdateUserInfo receives only the entered address
     * and no birth date.
     */
    public interface OnFragmentInteractionListener {
        void onRegister(String name, String surname, Double height, Double weight, boolean metric, String dateOfBirth, boolean privateProfile, String email, String confirmedEmail);
        void onUpdateUserInfo(String name, String surname, Double height, Double weight, boolean metric, boolean privateProfile, String email);
    }

    /**
     * Called from the verify success callback with this fragment. It rejects null explicitly, then
     * shows ConfirmCodeDialog on the fragment's activity with a CompleteInformationConfirmListener
     * built around the fragment.
     */
    static void showConfirmCode(CompleteInformationActivityFragment completeInformationActivityFragment) {
        if (completeInformationActivityFragment == null) {
            throw new NullPointerException();
        }
        ConfirmCodeDialog confirmCodeDialog = ConfirmCodeDialog.newInstance(new CompleteInformationConfirmListener(completeInformationActivityFragment));
        confirmCodeDialog.show(((BaseActivity) completeInformationActivityFragment.getActivity()).getSupportFragmentManager(), ConfirmCodeDialog.TAG);
    }
}
