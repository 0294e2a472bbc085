package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the edit-profile form from a Facebook login result and records when the sync happened. It
 * checks that the user is at least 16 and marks the date field if not. It then uploads the
 * Facebook profile image and saves the profile. The fragment's input fields, its ageIssue flag and
 * the user held by UserSingleton are all changed in place. The image upload is asynchronous, and
 * saveProfile is reached only from its success callback.
 */
class EditProfileFacebookSyncListener implements FacebookManager.FacebookManagerLoginListener {
    final EditProfileFragment fragment;
    EditProfileFacebookSyncListener(EditProfileFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest request) {
        // The sync time in milliseconds is stored first, so it is recorded even when no user is
        // loaded and the upload is skipped.
        SharedPreferenceManager.get().save("FB_SYNC_DONE_DATE", System.currentTimeMillis());

        fragment.nameInput.setText(request.getName());
        fragment.surnameInput.setText(request.getSurname());
        fragment.genderInput.setText(request.getGender());

        // Without a birthday, the date field, ageIssue and the field's styling all keep their
        // current values.
        if (request.getBirthday() != null) {
            Date date = FormatUtils.parseServerDate(request.getBirthday());
            fragment.birthInput.setText(FormatUtils.formatDate(date, fragment.getActivity()));
            // The date is parsed back from the field text, so the age check uses exactly the date
            // shown in the activity's format.
            Date selectedDate = FormatUtils.deserializeDate(fragment.birthInput.getText().toString(), fragment.getActivity());
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.setTime(selectedDate);
            Calendar cal16 = Calendar.getInstance();
            // cal16 is now minus 16 years, with the same day and time. For example, if today is
            // day 10 of a month in year Y, a birthday on day 11 of that month in Y-16 is after
            // cal16 and is flagged, while day 9 passes.
            cal16.set(Calendar.YEAR, cal16.get(Calendar.YEAR) - 16);
            // Birth date less than 16 years ago
            if (selectedCal.after(cal16)) {
                // The tag lookup stops a second error dialog from stacking on one that is already
                // showing.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) == null) {
                    ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.age_issue);
                    errorDialog.show(fragment.getActivity().getSupportFragmentManager(),
                            ErrorDialog.TAG);
                }

                // ageIssue is kept on the fragment, and the red background and visible bar mark
                // the date field.
                fragment.ageIssue = true;
                fragment.dateRootLayout.setBackgroundColor(fragment.getResources().getColor(R.color.color_esb_red_20_alarm));
                fragment.dateBar.setVisibility(View.VISIBLE);
            } else {
                fragment.ageIssue = false;
                fragment.dateRootLayout.setBackgroundColor(fragment.getResources().getColor(R.color.solid_white));
                fragment.dateBar.setVisibility(View.GONE);
            }
        }

        // With no user loaded, the form fields are still filled, but no upload and no save happen.
        if (UserSingleton.get().getUser() != null) {
            fragment.updateFbSyncText();

            // The current URL is kept so the error callback can put it back.
            final String previousUrlProfileImage = UserSingleton.get().getUser().getUrlProfileImage();
            // The decoded URL is set on the user right away, while the raw URL is what gets sent
            // to the server.
            UserSingleton.get().getUser().setUrlProfileImage(URLDecoder.decode(request.getProfileImageUrl()));

            UserLogic.setImageProfile(null, request.getProfileImageUrl(), new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String tag, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The URL returned by the server replaces the one set earlier. If parsing
                        // fails, the Facebook URL stays and the exception goes to Crashlytics.
                        String imagePath = URLDecoder.decode(jsonObject.getString("url"));
                        UserSingleton.get().getUser().setUrlProfileImage(imagePath);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // The call sits after the try, so the profile is saved whether or not the
                    // returned URL could be read.
                    fragment.saveProfile();
                }

                @Override
                public void onResponseParsed(String tag, Object object) {

                }

                @Override
                public void onResponseError(String tag, int statusCode) {
                    // The user is checked again because this callback runs later and the user may
                    // have been cleared by then.
                    if (UserSingleton.get().getUser() != null) {
                        UserSingleton.get().getUser().setUrlProfileImage(previousUrlProfileImage);
                    }
                    // The activity check covers a fragment that was detached before the response
                    // arrived.
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onFacebookLoginError(String errorMessage) {
        // The error message is not shown; only a generic toast appears.
        Toast.makeText(fragment.getActivity(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookLoginCanceled() {
        Toast.makeText(fragment.getActivity(), R.string.facebook_login_cancel, Toast.LENGTH_SHORT).show();
    }
}
