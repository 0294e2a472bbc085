/*
 * Shows and edits the signed-in user's profile: name, surname, birthday, gender, height, weight, a
 * five-part address, phone and the Facebook sync status. onCreate captures the user and their unit
 * system, and onCreateView fills the form from that user and wires the focus styling, info icons
 * and picker dialogs. Dialogs report back through onDateSet, onCountrySelected and the picker
 * callbacks, which update the shared fields heightValue, weightValue, metric, country and
 * ageIssue. The confirm menu item runs saveProfile, which validates the form, builds an
 * UpdateUserDTO and sends it through PersonalPageLogic. On a parsed update response it notifies
 * the activity listener, which is only assigned in onResume.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.EditProfileActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewEditProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FbSyncConfirmDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HeightPickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.WeightPickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives birthday picks as the DatePickerFragment's date listener, and country picks through the
 * host activity's EditProfileListener callback.
 */
public class EditProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener, NewEditProfileActivity.EditProfileListener
{
	public static final String TAG = EditProfileFragment.class.getSimpleName();
	public static final String FACEBOOK_SYNC_DIALOG = "FACEBOOK_SYNC_DIALOG";
	/**
	 * onActivityResult forwards results carrying this request code to the application's callback
	 * manager; results with any other code only reach the superclass.
	 */
	public static final int REQUEST_CODE_FB = 64206;

	/**
	 * dateBar is shown and dateRootLayout is tinted with the alarm color while the chosen birthday
	 * is rejected as underage.
	 */
	View dateBar, dateRootLayout;
	/**
	 * Set only by onDateSet and checked by saveProfile, which refuses to save while it is true; it
	 * starts false, so a stored birthday that is never re-picked is not age-checked.
	 */
	boolean ageIssue;

	EditText nameInput, surnameInput, genderInput, birthInput; //General
	private TextView nameTitle, surnameTitle, genderTitle, birthTitle, fbSyncText, locationTitle, houseNumberTitle, postalCodeTitle, cityTitle, countryTitle, phoneTitle; //Texts
	private ImageView nameIcon, surnameIcon, birthIcon, genderIcon, locationIcon, houseNumberIcon, postalCodeIcon, cityIcon, countryIcon, phoneIcon; //Icons
	private TextView heightText, weightText; //Stats
	private View heightImage, weightImage; //Images
	private EditText streetAddressInput, houseNumberInput, postalCodeInput, cityInput, countryInput, phoneInput; //Address
	/**
	 * Placeholder values: a stored name or surname equal to one of these, ignoring case, leaves
	 * its input empty.
	 */
	public static final String SURNAME = "surname";
	public static final String NAME = "name";
	private User user;
	/**
	 * Five slots holding street, house number, postal code, city and country, split from the
	 * user's comma-joined city string.
	 */
	private String[] cityParts;
	/**
	 * Captured in onAttach and used by showBirthdayPicker to reach the support fragment manager.
	 */
	private AppCompatActivity activity;
	/**
	 * Assigned from the host activity in onResume; openSexDialog calls it without a null check,
	 * while the save callback checks for null first.
	 */
	private EditProfileActivityListener listener;

	/**
	 * -1 marks "no value": saveProfile leaves height or weight out of the DTO while its value is
	 * still -1, and the pickers skip reformatting the other value in that case.
	 */
	private Double heightValue = -1d;
	private Double weightValue = -1d;

	/**
	 * Starts from the user's setting and is overwritten by whichever picker reports last;
	 * saveProfile sends it as the system of measurement.
	 */
	private boolean metric;
	/**
	 * Stays null until the country dialog reports a pick, so typing in the country input alone
	 * never sets a country code.
	 */
	private Country country;

	public static EditProfileFragment newInstance(Bundle data)
	{
		EditProfileFragment fragment = new EditProfileFragment();
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Facebook login results delivered to this fragment are handed to the shared callback manager
	 * so the login flow can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FB)
		{
			ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Registers with NewEditProfileActivity so the activity can pass the selected country to
	 * onCountrySelected; the cast requires every host to be an AppCompatActivity.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (AppCompatActivity) activity;
		if (activity instanceof NewEditProfileActivity)
		{
			((NewEditProfileActivity) activity).attachFragmentListener(this);
		}
	}

	/**
	 * Keeps the Country object for its ISO code at save time and shows only its name in the input.
	 */
	@Override
	public void onCountrySelected(Country country)
	{
		this.country = country;
		countryInput.setText(country.getCountryName());
	}

	/**
	 * Enables the options menu and reads the current user, which must be non-null because metric
	 * is read from it right away and onCreateView reads it as well.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		user = UserSingleton.get().getUser();
		metric = user.isMetric();
	}

	/**
	 * Adds the menu that holds the confirm_edit item handled in onOptionsItemSelected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.edit_profile_menu, menu);
	}

	/**
	 * Binds every field, fills the form from the user captured in onCreate, and attaches the
	 * listeners that style fields on focus and open the pickers and dialogs.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

		// Captures the Views from the layout
		dateBar = rootView.findViewById(R.id.dateBar);
		dateRootLayout = rootView.findViewById(R.id.dateRootLayout);
		nameInput = (EditText) rootView.findViewById(R.id.editName);
		nameTitle = (TextView) rootView.findViewById(R.id.editNameTitle);
		nameIcon = (ImageView) rootView.findViewById(R.id.editNameImg);
		surnameInput = (EditText) rootView.findViewById(R.id.editSurname);
		surnameTitle = (TextView) rootView.findViewById(R.id.editSurnameTitle);
		surnameIcon = (ImageView) rootView.findViewById(R.id.editSurnameImg);
		birthInput = (EditText) rootView.findViewById(R.id.editBirth);
		birthTitle = (TextView) rootView.findViewById(R.id.editBirthTitle);
		birthIcon = (ImageView) rootView.findViewById(R.id.editBirthImg);
		genderInput = (EditText) rootView.findViewById(R.id.editGender);
		genderTitle = (TextView) rootView.findViewById(R.id.editGenderTitle);
		genderIcon = (ImageView) rootView.findViewById(R.id.editGenderImg);
		fbSyncText = (TextView) rootView.findViewById(R.id.editFbSyncText);
		heightText = (TextView) rootView.findViewById(R.id.editHeight);
		weightText = (TextView) rootView.findViewById(R.id.editWeight);
		heightImage = rootView.findViewById(R.id.editHeightImg);
		weightImage = rootView.findViewById(R.id.editWeightImg);

		streetAddressInput = (EditText) rootView.findViewById(R.id.editStreetAddress);
		locationTitle = (TextView) rootView.findViewById(R.id.editLocationTitle);
		locationIcon = (ImageView) rootView.findViewById(R.id.editLocationImg);

		houseNumberInput = (EditText) rootView.findViewById(R.id.editHouseNumber);
		houseNumberTitle = (TextView) rootView.findViewById(R.id.editHouseNumberTitle);
		houseNumberIcon = (ImageView) rootView.findViewById(R.id.editHouseNumberImg);

		postalCodeInput = (EditText) rootView.findViewById(R.id.editPostalCode);
		postalCodeTitle = (TextView) rootView.findViewById(R.id.editPostalCodeTitle);
		postalCodeIcon = (ImageView) rootView.findViewById(R.id.editPostalCodeImg);

		cityInput = (EditText) rootView.findViewById(R.id.editCity);
		cityTitle = (TextView) rootView.findViewById(R.id.editCityTitle);
		cityIcon = (ImageView) rootView.findViewById(R.id.editCityImg);

		countryInput = (EditText) rootView.findViewById(R.id.editCountry);
		countryTitle = (TextView) rootView.findViewById(R.id.editCountryTitle);
		countryIcon = (ImageView) rootView.findViewById(R.id.editCountryImg);

		phoneInput = (EditText) rootView.findViewById(R.id.editPhone);
		phoneTitle = (TextView) rootView.findViewById(R.id.editPhoneTitle);
		phoneIcon = (ImageView) rootView.findViewById(R.id.editPhoneImg);

		//Show info dialogs
		birthIcon.setOnClickListener(v -> ShowInfoDialog.newInstance(getString(R.string.birthday), getString(R.string.birthday_description))
		                                                .show(getActivity().getSupportFragmentManager(), ShowInfoDialog.TAG));

		// The height and weight info icons open the same hint text under different titles, as the
		// birthday icon does with its own text.
		heightImage.setOnClickListener(v -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_height), getString(R.string.complete_signin_hint))
		                                                  .show(getActivity().getSupportFragmentManager(), ShowInfoDialog.TAG));

		weightImage.setOnClickListener(v -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_weight), getString(R.string.complete_signin_hint))
		                                                  .show(getActivity().getSupportFragmentManager(), ShowInfoDialog.TAG));

		// Sets the EditTexts data according with the information of the current user
		if (user.getName() != null && !user.getName().isEmpty() && !user.getName().equalsIgnoreCase(NAME))
		{
			nameInput.setText(user.getName());

			// Puts the cursor after the prefilled name so typing appends to it.
			if (nameInput.getText().length() > 0)
			{
				nameInput.setSelection(nameInput.getText().length());
			}
		}
		if (user.getSurname() != null && !user.getSurname().isEmpty() && !user.getSurname().equalsIgnoreCase(SURNAME))
		{
			surnameInput.setText(user.getSurname());
		}
		// The birthday is shown as formatted text; saveProfile parses this text back into a date,
		// so onDateSet must write it in a format that parse accepts.
		if (user.getBirthday() != null)
		{
			birthInput.setText(FormatUtils.formatDate(user.getBirthday(), getActivity()));
		}
		if(user.getPhone() != null)
		{
			phoneInput.setText(user.getPhone());
		}
		// Maps the stored code M, F or D (any case) to a localized label; any other code leaves
		// the field empty, and saveProfile then sends no gender.
		if (user.getGender() != null && !user.getGender().isEmpty())
		{
			if (user.getGender().equalsIgnoreCase("M"))
			{
				genderInput.setText(getString(R.string.editProfileMaleVerbose));
			}
			else if (user.getGender().equalsIgnoreCase("F"))
			{
				genderInput.setText(getString(R.string.editProfileFemaleVerbose));
			}
			else if (user.getGender().equalsIgnoreCase("D"))
			{
				genderInput.setText(getString(R.string.edit_p_diver));
			}
		}
		// Defaults every slot to an empty string so a missing city or a short split still leaves
		// text for all five inputs.
		cityParts = new String[]{"", "", "", "", ""};
		if (user.getCity() != null && !user.getCity().isEmpty())
		{
			// For example, "Main St,12,1000,Lisbon,Portugal" fills all five slots in order, while
			// "Main St,12" fills two and leaves the other three empty; any part past the fifth is
			// dropped.
			String[] city = user.getCity().split(",");
			for (int i = 0; i < city.length && i < cityParts.length; i++)
			{
				cityParts[i] = city[i];
			}
		}
		streetAddressInput.setText(cityParts[0]);
		houseNumberInput.setText(cityParts[1]);
		postalCodeInput.setText(cityParts[2]);
		cityInput.setText(cityParts[3]);
		countryInput.setText(cityParts[4]);

		// Set FB sync text related to user status and configuration
		if (FacebookManager.getInstance().userIsConnectedWithFacebook())
		{
			// Connected users see either the date of the last sync or a generic connected label;
			// everyone else sees the not-connected text.
			updateFbSyncText();
		}
		else
		{
			fbSyncText.setText(getString(R.string.header_user_not_connected_with_facebook));
		}

		// Displays the stored height in the user's units and seeds heightValue so an unchanged
		// height is still sent on save.
		if (user.getHeight() != null)
		{
			String height = UnitHelper.getHeightUserRelated(user.getHeight(), user.isMetric());
			heightText.setText(height);
			heightValue = user.getHeight();
		}

		if (user.getWeight() != null)
		{
			String weight = UnitHelper.getWeightUserRelated(user.getWeight(), user.isMetric());
			// setWeightText adds the kg or lbs unit around the converted number.
			setWeightText(user.isMetric(), weight);
			weightValue = user.getWeight();
		}

		//Name field watcher: Change field color on focus;
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// The focused field gets a red title, the active icon and a white background;
					// losing focus restores black, the plain icon and a transparent background.
					nameTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					nameIcon.setImageResource(R.drawable.esb_edit_name_active);
					nameInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					nameTitle.setTextColor(getResources().getColor(R.color.color_black));
					nameIcon.setImageResource(R.drawable.esb_edit_name);
					nameInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});

		//Surname field watcher: Change field color on focus;
		surnameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					surnameTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					surnameIcon.setImageResource(R.drawable.esb_edit_surname_active);
					surnameInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					surnameTitle.setTextColor(getResources().getColor(R.color.color_black));
					surnameIcon.setImageResource(R.drawable.esb_edit_surname);
					surnameInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});

		//Birth field: open the date picker on click;
		birthInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the date picker preset to the stored birthday, or to today when there is
				// none.
				EditProfileFragment.showBirthdayPicker(EditProfileFragment.this);
			}
		});

		//Gender field watcher: Change field color on focus;
		genderInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					genderTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					genderIcon.setImageResource(R.drawable.esb_edit_gender_active);
					genderInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
					// Gaining focus also opens the gender dialog; the click listener below covers
					// taps while the field already has focus, since no further focus change fires
					// then.
					openSexDialog(EditProfileFragment.this);
				}//if
				else
				{
					genderTitle.setTextColor(getResources().getColor(R.color.color_black));
					genderIcon.setImageResource(R.drawable.esb_edit_gender);
					genderInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		genderInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openSexDialog(EditProfileFragment.this);
			}
		});

		//Street address field watcher: Change field color on focus;
		streetAddressInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					locationTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					locationIcon.setImageResource(R.drawable.esb_edit_location_active);
					streetAddressInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					locationTitle.setTextColor(getResources().getColor(R.color.color_black));
					locationIcon.setImageResource(R.drawable.esb_edit_location);
					streetAddressInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		// The house number, phone, postal code, city and country fields reuse the location icons
		// for their focus styling.
		houseNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					houseNumberTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					houseNumberIcon.setImageResource(R.drawable.esb_edit_location_active);
					houseNumberInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					houseNumberTitle.setTextColor(getResources().getColor(R.color.color_black));
					houseNumberIcon.setImageResource(R.drawable.esb_edit_location);
					houseNumberInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					phoneTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					phoneIcon.setImageResource(R.drawable.esb_edit_location_active);
					phoneInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					phoneTitle.setTextColor(getResources().getColor(R.color.color_black));
					phoneIcon.setImageResource(R.drawable.esb_edit_location);
					phoneInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		postalCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					postalCodeTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					postalCodeIcon.setImageResource(R.drawable.esb_edit_location_active);
					postalCodeInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					postalCodeTitle.setTextColor(getResources().getColor(R.color.color_black));
					postalCodeIcon.setImageResource(R.drawable.esb_edit_location);
					postalCodeInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		cityInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					cityTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					cityIcon.setImageResource(R.drawable.esb_edit_location_active);
					cityInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					cityTitle.setTextColor(getResources().getColor(R.color.color_black));
					cityIcon.setImageResource(R.drawable.esb_edit_location);
					cityInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		countryInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					countryTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
					countryIcon.setImageResource(R.drawable.esb_edit_location_active);
					countryInput.setBackgroundColor(getResources().getColor(R.color.solid_white));
				}//if
				else
				{
					countryTitle.setTextColor(getResources().getColor(R.color.color_black));
					countryIcon.setImageResource(R.drawable.esb_edit_location);
					countryInput.setBackgroundColor(getResources().getColor(R.color.transparent));
				}//else
			}
		});
		countryInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The country dialog returns its choice through the host activity, which calls
				// onCountrySelected.
				SelectCountryDialog.getInstance().show(getFragmentManager(), SelectCountryDialog.TAG);
			}
		});

		//Height input: open the height picker on click;
		heightText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens preset to the current heightValue, which can be -1, and the current unit
				// system; the callback stores the new height and unit system and redisplays both
				// values.
				HeightPickerDialog heightPickerDialog = HeightPickerDialog
						.newInstance(getString(R.string.edit_profile_height), new HeightPickerDialog.OnHeightSelectedListener()
				{
					@Override
					public void onHeightSelected(final Double height, boolean isMetric)
					{
						metric = isMetric;
						heightValue = height;
						String heightText1 = UnitHelper.getHeightUserRelated(height, metric);
						heightText.setText(heightText1);
						// Picking a height may switch units, so a known weight is redisplayed in
						// the new system.
						if (weightValue != -1d)
						{
							setWeightText(metric, UnitHelper.getWeightUserRelated(weightValue, metric));
						}
					}
				}, heightValue, metric);
				heightPickerDialog.show(getFragmentManager(), HeightPickerDialog.TAG);
			}
		});

		//Weight input: open the weight picker on click;
		weightText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mirrors the height picker: it stores the weight and unit system, then redisplays
				// a known height in that system.
				WeightPickerDialog weightPickerDialog = WeightPickerDialog.newInstance(getString(R.string.edit_profile_weight),
				                                                                       (weight, isMetric) -> {
					                                                                       metric = isMetric;
					                                                                       weightValue = weight;
					                                                                       String text = UnitHelper.getWeightUserRelated(weight, metric);
					                                                                       setWeightText(metric, text);
					                                                                       if (heightValue != -1d)
					                                                                       {
						                                                                       String text1 = UnitHelper.getHeightUserRelated(heightValue, metric);
						                                                                       heightText.setText(text1);

					                                                                       }
				                                                                       }, weightValue, metric);
				weightPickerDialog.show(getFragmentManager(), WeightPickerDialog.TAG);
			}
		});

		fbSyncText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Demo accounts get an alert instead of any Facebook action.
				if (UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null)
				{
					ErrorDialog.newInstance(R.string.demo_account_alert)
					           .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
				}
				else if (FacebookManager.getInstance().userIsConnectedWithFacebook())
				{
					// If the user logged with Facebook, show the dialog to launch the synchronization
					if (FacebookManager.getInstance().userIsLoggedWithFacebook())
					{
						// Check that the facebook user id corresponds with the logged user
						if (FacebookManager.getSessionFBUserId() != null && UserSingleton.get()
						                                                                 .getUser()
						                                                                 .getFbId()
						                                                                 .equalsIgnoreCase(
								                                                                 FacebookManager.getSessionFBUserId()))
						{
							// The confirm dialog appears only when the session's Facebook id
							// matches the user's stored fbId, ignoring case; a null session id or
							// a mismatch does nothing. Confirming starts the profile request and
							// cancelling does nothing.
							FbSyncConfirmDialog.newInstance(new FbSyncConfirmDialog.FbSyncDialogListener()
							{
								@Override
								public void onOk()
								{
									requestFacebookMe(EditProfileFragment.this);
								}

								@Override
								public void onCancel()
								{

								}
							}).show(getFragmentManager(), FACEBOOK_SYNC_DIALOG);
						}
					}

					else
					{
						// Connected but not logged in to Facebook: start a login that reports to
						// the session listener.
						loginFacebook(EditProfileFragment.this);
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Writes the picked date into the birthday field, clamping it to the picker's maximum, and
	 * sets ageIssue with the matching warning styling by comparing the picked date against the
	 * date 16 years before now.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Clamp the selected date to the picker's maximum date
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(year, monthOfYear, dayOfMonth);
		// Only the displayed text is clamped; selectedDate keeps the picked value and is what the
		// age check below compares.
		if (selectedDate.getTimeInMillis() > view.getMaxDate())
		{
			Calendar maxDate = Calendar.getInstance();
			maxDate.setTimeInMillis(view.getMaxDate());
			year = maxDate.get(Calendar.YEAR);
			monthOfYear = maxDate.get(Calendar.MONTH);
			dayOfMonth = maxDate.get(Calendar.DAY_OF_MONTH);
		}

		String birth = FormatUtils.serializeDate(year, monthOfYear, dayOfMonth, getActivity());

		birthInput.setText(birth);

		Calendar minimum = Calendar.getInstance();
		// Same month, day and time of day as now, but 16 years earlier: a birthday one day after
		// that point counts as underage, while one at or before it passes.
		minimum.set(Calendar.YEAR, minimum.get(Calendar.YEAR) - 16);

		// If is younger than the described age limit, show the error dialog
		if (selectedDate.after(minimum))
		{
			// Skips showing the error when one is already showing under the same tag, so repeated
			// picks don't stack dialogs.
			if(getActivity().getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) == null)
			{
				ErrorDialog.newInstance(R.string.age_issue).show(getActivity().getSupportFragmentManager(), ErrorDialog.TAG);
			}

			ageIssue = true;
			dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
			dateBar.setVisibility(View.VISIBLE);
		}
		else
		{
			ageIssue = false;
			dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
			dateBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the confirm item is handled here; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.confirm_edit)
		{
			saveProfile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Requires the host activity to implement EditProfileActivityListener, or this cast
		// throws; it runs on every resume, so the listener follows the current host.
		listener = (EditProfileActivityListener) getActivity();
	}

	/**
	 * Passes the stored gender to the activity's dialog only when it equals the editProfileMale or
	 * editProfileFemale string or "D", ignoring case; otherwise it passes an empty string. It
	 * reads the user's stored value, not the text in genderInput.
	 */
	static void openSexDialog(EditProfileFragment fragment)
	{
		String seleccion = fragment.user.getGender();
		if (seleccion != null && (seleccion.equalsIgnoreCase(fragment.getActivity()
		                                                             .getString(R.string.editProfileMale)) || seleccion.equalsIgnoreCase(
				fragment.getActivity()
				        .getString(R.string.editProfileFemale)) || seleccion.equalsIgnoreCase("D")))
		{
			fragment.listener.onOpenSexDialog(seleccion);
		}
		else
		{
			fragment.listener.onOpenSexDialog("");
		}
	}

	/**
	 * Starts a Facebook login from the host activity; the session listener gets this fragment so
	 * it can update the form.
	 */
	static void loginFacebook(EditProfileFragment instance)
	{
		FacebookManager.getInstance().login(instance.getActivity(), new EditProfileFacebookSessionListener(instance));
	}

	/**
	 * Asks Facebook for the current user's profile; the sync listener gets this fragment to apply
	 * the result.
	 */
	static void requestFacebookMe(EditProfileFragment instance)
	{
		FacebookManager.doMeRequest(new EditProfileFacebookSyncListener(instance));
	}

	/**
	 * Reads the birthday from UserSingleton rather than the fragment's user field, and needs
	 * onAttach to have run so activity is set.
	 */
	static void showBirthdayPicker(EditProfileFragment editProfileFragment)
	{
		Date birthday = UserSingleton.get().getUser().getBirthday() != null ? UserSingleton.get().getUser().getBirthday() : new Date();

		DatePickerFragment birthPicker = DatePickerFragment.newInstance(editProfileFragment,
		                                                                editProfileFragment.getString(R.string.edit_profile_birthday), birthday);

		birthPicker.show(editProfileFragment.activity.getSupportFragmentManager(), DatePickerFragment.TAG);
	}

	/**
	 * Shows the field's inline error only when its trimmed text is empty, so whitespace-only input
	 * counts as empty.
	 */
	private void markEmptyField(TextView textView)
	{
		String str = textView.getText().toString().trim();

		if (str.isEmpty())
		{
			textView.setError(getString(R.string.empty_field));
		}
	}

	/**
	 * Validates in stages and stops at the first failure: demo account, then underage birthday,
	 * then the four required fields, then the address and phone fields. Only when every stage
	 * passes does it send an UpdateUserDTO and wait for the listener callbacks.
	 */
	final void saveProfile()
	{
		if (UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null)
		{
			ErrorDialog.newInstance(R.string.demo_account_alert)
			           .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
		}
		else
		{
			// Re-shows the underage warning and returns before any field is validated.
			if (ageIssue)
			{
				if(getActivity().getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) == null)
				{
					ErrorDialog.newInstance(R.string.age_issue).show(getActivity().getSupportFragmentManager(), ErrorDialog.TAG);
				}

				dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
				dateBar.setVisibility(View.VISIBLE);
				return;
			}
			// Clears any earlier warning styling once the age check passes.
			dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
			dateBar.setVisibility(View.GONE);
			// Name, surname, weight and height are required
			if (nameInput.getText().toString().trim().isEmpty() || surnameInput.getText()
			                                                                   .toString()
			                                                                   .trim()
			                                                                   .isEmpty()
					|| weightText.getText().toString().trim().isEmpty() || heightText.getText()
			                                                                 .toString()
			                                                                 .trim()
			                                                                 .isEmpty())
			{
				// Marks each required field that is empty; markEmptyField does nothing for fields
				// that have text.
				markEmptyField(nameInput);
				markEmptyField(surnameInput);
				markEmptyField(weightText);
				markEmptyField(heightText);
			}
			else
			{
				// New profile object
				UpdateUserDTO updateProfile = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
				// Names are trimmed before sending, matching the trimmed emptiness check above.
				updateProfile.setFirstname(nameInput.getText().toString().trim());
				updateProfile.setSurname(surnameInput.getText().toString().trim());
				// The birthday comes from the displayed text, which onCreateView or onDateSet
				// wrote in a parseable format.
				updateProfile.setBirthday(FormatUtils.deserializeDateForProfile(birthInput.getText()
				                                                                          .toString(), getContext()));

				// Reverses the label mapping from onCreateView; text matching none of the three
				// labels leaves the gender unset.
				if (!genderInput.getText().toString().isEmpty())
				{
					if (genderInput.getText()
					               .toString()
					               .equalsIgnoreCase(getString(R.string.editProfileMaleVerbose)))
					{
						updateProfile.setGender("M");
					}
					else if (genderInput.getText()
					                    .toString()
					                    .equalsIgnoreCase(getString(R.string.editProfileFemaleVerbose)))
					{
						updateProfile.setGender("F");
					}
					else if (genderInput.getText()
					                    .toString()
					                    .equalsIgnoreCase(getString(R.string.edit_p_diver)))
					{
						updateProfile.setGender("D");
					}
				}

				// The checks run as a chain, so only the first empty field, in street, house
				// number, postal code, city, country, phone order, is marked, and the request is
				// not sent. These checks are not trimmed, so a field of spaces passes here.
				if (streetAddressInput.getText().toString().isEmpty())
				{
					markEmptyField(streetAddressInput);
				}
				else if (houseNumberInput.getText().toString().isEmpty())
				{
					markEmptyField(houseNumberInput);
				}
				else if (postalCodeInput.getText().toString().isEmpty())
				{
					markEmptyField(postalCodeInput);
				}
				else if (cityInput.getText().toString().isEmpty())
				{
					markEmptyField(cityInput);
				}
				else if (countryInput.getText().toString().isEmpty())
				{
					markEmptyField(countryInput);
				}
				else if (phoneInput.getText().toString().isEmpty())
				{
					markEmptyField(phoneInput);
				}
				else
				{

					// Joins the five trimmed parts with commas, for example street "Main St",
					// number "12", code "1000", city "Lisbon" and country "Portugal" become "Main
					// St,12,1000,Lisbon,Portugal", the same layout onCreateView splits.
					updateProfile.setCity(
							streetAddressInput.getText().toString().trim()
							                  .concat(",")
							                  .concat(houseNumberInput.getText().toString().trim())
							                  .concat(",")
							                  .concat(postalCodeInput.getText().toString().trim())
							                  .concat(",")
							                  .concat(cityInput.getText().toString().trim())
							                  .concat(",")
							                  .concat(countryInput.getText().toString().trim())
					);

					// Sends a country code only when a country was picked in this session through
					// the dialog.
					if (country != null)
					{
						updateProfile.setCountryCode(country.getIsoCode());
					}

					updateProfile.setPhone(phoneInput.getText().toString());

					// Selected values: height weight
					if (heightValue != -1d)
					{
						// Height and weight go out only when they were loaded from the user or
						// picked, not while they are still at -1.
						updateProfile.setHeight(heightValue);
					}
					if (weightValue != -1d)
					{
						updateProfile.setWeight(weightValue);
					}
					// 1 = metric, 2 = imperial
					updateProfile.setSystemOfMeasurement(metric ? 1 : 2);

					// Carries the stored Facebook id into the update unchanged.
					updateProfile.setFbId(UserSingleton.get().getUser().getFbId());

					PersonalPageLogic logic = new PersonalPageLogic();

					logic.updateProfile(updateProfile, false, new VolleyResponseListener()
					{
						@Override
						public void onResponseError(String error, int statusCode)
						{
							// The response can arrive after the fragment has detached; without an
							// activity there is nothing to show a toast on.
							if (getActivity() == null)
							{
								return;
							}

							// Only status 503 and the code 2 produce a message; any other error
							// code is ignored without feedback.
							switch (statusCode)
							{
								case 503:
									Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT)
									     .show();
									break;
								case 2:
									Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
									     .show();
									break;
							}//switch

						}

						@Override
						public void onResponseParsed(String requestPath, Object udto)
						{
							// Notifies the activity only for responses to the update_user path,
							// and only when a listener is set.
							if (ApplicationSingleton.getApplication().getPath("update_user")
							                        .equals(requestPath))
							{
								if (listener != null)
								{
									listener.onUpdateProfile();
								}
							}
						}

						@Override
						public void onResponseSuccess(String requestPath, String jsonString)
						{

						}
					});
				}
			}
		}

	}

	/**
	 * A stored FB_SYNC_DONE_DATE, with -1 meaning none, is shown as a formatted date; otherwise
	 * the generic connected label is shown.
	 */
	final void updateFbSyncText()
	{
		// Update text
		if (SharedPreferenceManager.get().getLong("FB_SYNC_DONE_DATE", -1L) != -1L)
		{
			long date = SharedPreferenceManager.get()
			                                   .getLong("FB_SYNC_DONE_DATE", -1L);
			// Without an activity the date is not formatted and the existing text is kept.
			if (getActivity() != null)
			{
				fbSyncText.setText(FormatUtils.formatDate(new Date(date), getActivity()));
			}

		}
		else
		{
			fbSyncText.setText(getString(R.string.header_user_connected_with_facebook));
		}
	}

	/**
	 * The unit string is a format pattern that receives the converted weight, formatted with the
	 * default locale.
	 */
	private void setWeightText(boolean isMetric, String weight)
	{
		String weightUnit = isMetric ? getString(R.string.social_info_weight_unit_kg) : getString(R.string.social_info_weight_unit_lbs);
		weightText.setText(String.format(Locale.getDefault(), weightUnit, weight));
	}

}
