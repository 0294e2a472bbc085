/*
 * Drives the home screen: a three-tab pager, a Bluetooth link to the user's bike, background
 * location updates, and the antitheft and alarm state reported by the bike and by the server. On
 * create it loads the bike list from the server, binds the BLE service and starts a permission
 * check; handleBikeList then decides whether tabs are enabled and which bike to connect. A
 * connection attempt goes through connectToBike, a short ConnectRetryTimer and a location
 * permission check before connectWithPermissions, and a lost link falls back to the next bike in
 * savedBikeMap. Location runs from onStart through onConnected, onResult and requestUpdates, and
 * the latest fix is attached to antitheft updates sent to the server. Fragments are updated
 * through the optional OnBikeDataUpdateListener, and each call checks it for null first.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.util.AppHelpers;

import com.android.volley.RequestQueue;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeErrorEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnChangeBikeInfo;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnClickBackButtonEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnCloseNavigationDrawerEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnNavigationPageSelectedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnUserIsLeavingNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.RoutesChangedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.SelectSectionUserChoose;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.interfaces.UpdateAntitheftStatusListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.DeleteTokenService;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity.OnDispatchActivityEventListener.TrackerState;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeDetailsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewDiagnosticActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.WarrantyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment.BluetoothState;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.pager.CustomViewPager;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HomeBikeFragmentBottomDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.LocationSettingsDisabledDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Home page activity hosting the bike, cockpit and navigation tabs.
 */
public class MainPageActivity extends NavigationDrawerActivity implements Observer, HomeBikeFragmentListener, ErrorDialog.ErrorDialogListener, UpdateAntitheftStatusListener, BaseActivity.OnDispatchActivityEventListener,
		GoogleApiClient.ConnectionCallbacks, ResultCallback<LocationSettingsResult>,
		LocationListener, GoogleApiClient.OnConnectionFailedListener,
		VolleyResponseListener, LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener, HomeBikeFragmentBottomDialog.OnFinishButtonClickedListener,
		RouteRegistrationManager.RouteRegistrationListener {

	/**
	 * Intent extra that makes onCreate open the add-bike wizard at once; onCreate then removes it
	 * from the intent.
	 */
	public static final String EXTRA_FROM_REGISTER = "EXTRA_FROM_REGISTER";

	/**
	 * Age limit in seconds for the stored fix: updateAlarmStatus compares it with the current time
	 * in seconds, and a fix older than 180 s is not sent to the server.
	 */
	public static final long OLD_POSITION_THRESHOLD = 180;

	/**
	 * Shared by every instance: low-power priority, a 10 s update interval and at most one update
	 * every 5 s; it feeds both the settings check and requestUpdates.
	 */
	private static final LocationRequest locationRequest;

	static {
        // create the object only once!
        locationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_LOW_POWER)
				.setInterval(10 * 1000) // 10 seconds
				.setFastestInterval(5 * 1000); // 5 seconds
	}

	/**
	 * Overlay that tintLayoutForAlarm fills with the alarm or the normal gradient.
	 */
	private ImageView backgroundOverlayView;



	private CustomViewPager viewPager;
	private BikeListLogic bikeListLogic;

	private TabLayout tabLayout;
	private HomePagePagerAdapter homePagerAdapter;
	/**
	 * The bundle given to onCreate, kept so handleBikeList and onCheckBTResponseReceived can skip
	 * reconnecting when it marks a configuration change; it is null on a fresh start.
	 */
	private Bundle savedInstanceState;

	/**
	 * Created only by handleBikeList when at least one bike is plus, so both timers stay null for
	 * users without such bikes; switchAlarmTimers and refreshAlarmAndSecurityStatus restart only
	 * one of them at a time.
	 */
	private CountDownTimer normalStatusTimer;
	/**
	 * Restarted instead of normalStatusTimer while a bike is in alarm.
	 */
	private CountDownTimer alarmStatusTimer;


	/**
	 * Saved bikes keyed by Bluetooth name, used as a queue of fallbacks: connectNextSavedBike
	 * removes each name it tries, and the current bike's name is removed before connecting to it
	 * so it is not tried twice; reloaded when the bike list arrives and when Bluetooth turns on.
	 */
	private Map<String, String> savedBikeMap;

	/**
	 * Built once in onCreate from locationRequest and checked by checkLocationSettings each time
	 * the API client connects.
	 */
	private LocationSettingsRequest locationSettingsRequest;

	/**
	 * Last accepted position and its time in seconds, filled by onConnected and onLocationChanged;
	 * all stay null until a first fix arrives, and they are sent with antitheft updates.
	 */
	private Double latitude;
	private Double longitude;
	private Long lastLocationTime;

	// Google API client used for the location services
	private GoogleApiClient googleApiClient;

	/**
	 * Any message hides the system bars again; scheduleHideSystemUi posts message 0 with a delay.
	 */
	private Handler systemUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OSUtils.hideSystemUI(MainPageActivity.this);
		}
	};
	/**
	 * Set by a fragment through setOnBikeDataUpdateListener; it may be null, so every use below
	 * checks it first.
	 */
	private OnBikeDataUpdateListener dataUpdateListener;

	/**
	 * Set while the Bluetooth receiver has seen the adapter turning off; connectToBike then only
	 * shows the disabled state instead of trying.
	 */
	private boolean bluetoothDisabled = false;

	/**
	 * True between onBikeConnected and a lost connection; update turns the image to disconnected
	 * only while this is set.
	 */
	private boolean bikeConnected = false;

	/**
	 * Set when the user cancels the Bluetooth enable prompt (request code 100) and cleared when
	 * Bluetooth turns on, so the prompt is not shown again in between.
	 */
	private boolean bluetoothEnableDeclined;
	
	/**
	 * True once location updates are registered; requestLocationPermission does nothing while it
	 * holds, and onStop clears it.
	 */
	private boolean locationUpdatesActive;
	/**
	 * Set when requestLocationPermission starts a request and cleared in requestUpdates; while
	 * set, a finishing ConnectRetryTimer does not start a second permission request.
	 */
	boolean permissionRequestPending = false;
	/**
	 * Set by ConnectRetryTimer instead of connecting; requestUpdates clears it and connects to the
	 * current bike.
	 */
	boolean connectAfterPermission = false;

	/**
	 * Hands the BLE service, bound while the main page lives, to the bike connection, its manager ready.
	 */
	private final ServiceConnection bleServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The LocalBinder cast gives the service object directly; its BLE manager is
			// initialised before bikeConnectionLogic receives the service, so the manager is ready
			// when handed over.
			BleService bleService = ((BleService.LocalBinder) binder).getService();
			bleService.getBleManager().initialize(getApplicationContext());
			bikeConnectionLogic.setBleService(bleService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Callbacks from bikeConnectionLogic; connectWithPermissions passes this handler to each
	 * one-shot connect, and refreshBikeState installs it on the logic.
	 */
	private BikeConnectionLogic.BikeConnectionHandler bikeConnectionHandler = new BikeConnectionLogic.BikeConnectionHandler() {
		@Override
		public void onBikeConnected(String bluetoothName, boolean isPlus) {
			super.onBikeConnected(bluetoothName, isPlus);

			// The connected name becomes the user's current bike before anything below reads
			// getCurrentBike.
			UserSingleton.get().getUser().setCurrentBike(bluetoothName);
			// Publishes connected=true to DataLoggerLogic observers; update reads the same key.
			MainPageActivity.notifyConnectionState(MainPageActivity.this,
												   true);
			setConnectedImage(true);
			bikeConnected = true;
			// Diagnostic data, fragment info and the background image are refreshed only when a
			// current bike entity exists after the switch.
			if (UserSingleton.get().getCurrentBike() != null) {
				BikeListLogic.get().setCurrentBikeForDiagnostic(
						UserSingleton.get().getCurrentBike()
									 .getBtName(),
						AppHelpers.getCurrentBikeSerial(), UserSingleton.get()
																		.getUser()
																		.getUserId(),
						isPlus);
				if (dataUpdateListener != null) {
					dataUpdateListener.onUpdateCurrentBikeInfo(UserSingleton.get()
																			.getCurrentBike());
				}
				loadBackgroundImage();
			}
		}

		@Override
		public void onAntitheftOn() {
			super.onAntitheftOn();
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateAntitheftStatus(true);
			}

			// The cached entity mirrors the bike, so later reads of isAntitheftOn, such as the
			// server update in onAntitheftStatusChanged, match it.
			BikeEntity currentBikeEntity = UserSingleton.get().getCurrentBike();
			if (currentBikeEntity != null) {
				currentBikeEntity.setIsAntitheftOn(true);
			}
		}

		@Override
		public void onAntitheftOff() {
			super.onAntitheftOff();
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateAntitheftStatus(false);
			}

			BikeEntity currentBikeEntity = UserSingleton.get().getCurrentBike();
			if (currentBikeEntity != null) {
				currentBikeEntity.setIsAntitheftOn(false);
			}
		}

		@Override
		public void onConnectionLost(String bluetoothName) {
			super.onConnectionLost(bluetoothName);
			// A lost link moves on to the next saved bike unless Bluetooth itself is going off;
			// that case is handled by bluetoothStateReceiver.
			if (BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF
					&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF) {
				connectNextSavedBike(MainPageActivity.this);
			}
			bikeConnected = false;
		}

		@Override
		public void onConnectionLost() {
			// Same fallback as the variant that receives a Bluetooth name.
			super.onConnectionLost();
			if (BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF
					&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF) {
				connectNextSavedBike(MainPageActivity.this);
			}
			bikeConnected = false;
		}

		@Override
		public void onBleCommandFailed(BleCommand bleCommand) {
			super.onBleCommandFailed(bleCommand);
			// Only a failed security notify command is shown to the user; other failed commands go
			// to the superclass alone.
			if (bleCommand instanceof SecurityNotifyBleCommand) {
				showAntitheftErrorDialog();
				if (dataUpdateListener != null) {
					dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.ERROR);
				}
			}
		}

		@Override
		public void onAlarmOn() {
			super.onAlarmOn();

			// The alarm is recorded on the entity and in the DiagnosticDataPreferences alarm list,
			// which onResponseSuccess, bindToolbarBackground and refreshAlarmAndSecurityStatus
			// also read; the red tint is applied only when a current bike exists.
			BikeEntity currentBikeEntity = UserSingleton.get().getCurrentBike();
			if (currentBikeEntity != null) {
				currentBikeEntity.setIsInAlarm(true);

				DiagnosticDataPreferences.get()
										 .addBikeToListOfBikesInAlarm(currentBikeEntity.getBtName());

				tintLayoutForAlarm(true);
			}

			if (dataUpdateListener != null) {
				dataUpdateListener.notifyAlarmEvent();
			}
		}
	};


	/**
	 * Runs the fine-location permission check unless updates are already active; a grant registers
	 * updates through requestUpdates, and a denial changes nothing here.
	 */
	private void requestLocationPermission() {
		if (!locationUpdatesActive) {
			// Marks the request as open, so a ConnectRetryTimer that finishes meanwhile defers its
			// connection to requestUpdates instead of asking again.
			permissionRequestPending = true;

			// Ask for location update preference
			Dexter.withActivity(BaseActivity.currentActivity)
				  .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				  .withListener(new PermissionListener() {
					  @Override
					  public void onPermissionGranted(
							  PermissionGrantedResponse response) {
						  requestUpdates();
					  }

					  @Override
					  public void onPermissionRationaleShouldBeShown(
							  PermissionRequest permission,
							  PermissionToken token) {
						  token.continuePermissionRequest();
					  }

					  @Override
					  public void onPermissionDenied(
							  PermissionDeniedResponse response) {
					  }
				  })
				  .onSameThread()
				  .check();
		}
	}

	/**
	 * Shows the first and last tab and unlocks the drawer once route registration stops; the tab
	 * strip is the TabLayout's first child, and if it is missing this does nothing.
	 */
	private void enableNavigation() {
		if(getTabLayout().getChildAt(0)==null) return;

		((ViewGroup) getTabLayout().getChildAt(0)).getChildAt(0)
												  .setVisibility(View.VISIBLE);
		((ViewGroup) getTabLayout().getChildAt(0)).getChildAt(getTabLayout().getTabCount() -
															  1)
												  .setVisibility(View.VISIBLE);
		mToolbar.setNavigationIcon(R.drawable.esb_menu_icon);
		getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Hides the first and last tab, removes the menu icon and locks the drawer closed while a
	 * route is being recorded, as decided in setUpTabLayout and onRegistrationStarted.
	 */
	private void disableNavigation() {
		if(getTabLayout().getChildAt(0)==null) return;

		((ViewGroup) getTabLayout().getChildAt(0)).getChildAt(0)
												  .setVisibility(View.GONE);
		((ViewGroup) getTabLayout().getChildAt(0)).getChildAt(getTabLayout().getTabCount() -
															  1)
												  .setVisibility(View.GONE);
		mToolbar.setNavigationIcon(null);
		getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Asks for the location, storage and phone-state permissions together; whatever the report
	 * says, the current bike, if any, is then connected directly, without the retry timer.
	 */
	@Override
	public void checkPermissionAndConnect() {
		Dexter.withActivity(this)
			  .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
							   Manifest.permission.WRITE_EXTERNAL_STORAGE,
							   Manifest.permission.READ_PHONE_STATE)
			  .withListener(new MultiplePermissionsListener() {
				  @Override
				  public void onPermissionsChecked(
						  MultiplePermissionsReport report) {
					  if (UserSingleton.get().getCurrentBike() != null) {
						  String currentBikeBTName = UserSingleton.get()
																  .getCurrentBike()
																  .getBtName();
						  // Removing the name first keeps connectNextSavedBike from retrying the
						  // same bike after a failure.
						  savedBikeMap.remove(currentBikeBTName);
						  connectWithPermissions(currentBikeBTName);
					  }
				  }

				  @Override
				  public void onPermissionRationaleShouldBeShown(
						  List<PermissionRequest> permissions,
						  PermissionToken token) {
					  token.continuePermissionRequest();
				  }
			  })
			  .onSameThread()
			  .check();
	}

	/**
	 * Publishes the adapter state to DataLoggerLogic observers as a one-entry map under the key
	 * btOn.
	 */
	static void notifyBluetoothState(final MainPageActivity activity, final boolean enabled) {
		Map<String, Boolean> newConnectionStateToNotify = new HashMap<>();
		newConnectionStateToNotify.put("btOn", enabled);
		DataLoggerLogic.get().notifyObservers(newConnectionStateToNotify);
	}

	/**
	 * Same shape as notifyBluetoothState but with the key connected, which update reads.
	 */
	static void notifyConnectionState(final MainPageActivity activity, final boolean isConnected) {
		Map<String, Boolean> newConnectionStateToNotify = new HashMap<>();
		newConnectionStateToNotify.put("connected", isConnected);
		DataLoggerLogic.get().notifyObservers(newConnectionStateToNotify);
	}


	/**
	 * Returns true only when Play Services are usable. Otherwise it shows the resolution dialog
	 * with request code 10000 when the user can fix the problem, or finishes the activity when
	 * they cannot.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, 10000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Tries the first remaining saved bike and removes it, so repeated losses walk through the map
	 * once in its iteration order. For example, with bikes A and B left, the first loss tries A,
	 * the second tries B, and the third marks the state as error and shows the connection error
	 * dialog on currentActivity.
	 */
	static void connectNextSavedBike(final MainPageActivity activity) {
		final Iterator<Map.Entry<String, String>> iterator = activity.savedBikeMap.entrySet()
																				  .iterator();

		if (iterator.hasNext()) {
			final String bike = iterator.next().getKey();
			activity.savedBikeMap.remove(bike);
			activity.connectToBike(bike);
		} else {
			if (activity.dataUpdateListener != null) {
				activity.dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.ERROR);
			}
			((BaseActivity)BaseActivity.currentActivity).showConnectionErrorDialog();
		}
	}

	/**
	 * Applies a freshly loaded bike list and reloads the saved-bike map. With bikes, it enables
	 * tabs, creates the status timers if any bike is plus, passes each bike's name and serial to
	 * bikeListLogic, marks the current bike for diagnostics and, outside a configuration change,
	 * starts the Bluetooth check. With none, it disables tabs and clears the current bike.
	 */
	static void handleBikeList(final MainPageActivity activity, final List<BikeEntity> retrievedBikeList) {
		activity.updateMenuUI();

		activity.savedBikeMap = BikeListLogic.getSavedBikeMap(activity.getApplicationContext());

		if (!retrievedBikeList.isEmpty()) {
			activity.setTabsEnabled(true);

			if (activity.dataUpdateListener != null) {
				activity.dataUpdateListener.onUserHasBikes();
			}

			activity.loadBackgroundImage();

			for (BikeEntity bikeFromList : retrievedBikeList) {
				if (bikeFromList.isPlus()) {
					// Each timer is created once and reused by later lists; the normal one gets 90
					// s and 45 s and the alarm one 30 s and 15 s as its duration and interval.
					if (activity.normalStatusTimer == null) {
						activity.normalStatusTimer = new LocationStatusTimer(activity,
								90 * 1000, 45 * 1000);
					}
					if (activity.alarmStatusTimer == null) {
						activity.alarmStatusTimer = new AlarmLocationStatusTimer(activity,
								30 * 1000, 15 * 1000);
					}
				}
				activity.bikeListLogic.updateBikeBtName(bikeFromList.getBtName(),
						bikeFromList.getBikeSerial());
				if (bikeFromList.isCurrentBike()) {
					if (activity.dataUpdateListener != null) {
						activity.dataUpdateListener.onUpdateCurrentBikeInfo(bikeFromList);
					}
					// Update the current bike for diagnostic
					activity.bikeListLogic.setCurrentBikeForDiagnostic(
							bikeFromList.getBtName(),
							bikeFromList.getBikeSerial(), AppHelpers.getUserId(),
							bikeFromList.isPlus());

				}
			}

			// bike[0] is used as the serial and bike[1] as the Bluetooth name. When both are known
			// but the user has no current bike entity, a minimal entity is built from them so that
			// later code can connect to it.
			String[] bike = activity.bikeListLogic.getCurrentBike(UserSingleton.get()
																			   .getUser()
																			   .getUserId());
			if (bike[0] != null && bike[1] != null) {
				if (UserSingleton.get().getCurrentBike() == null) {
					final BikeEntity bikeEntity = new BikeEntity();
					bikeEntity.setBikeSerial(bike[0]);
					bikeEntity.setId(bike[0]);
					bikeEntity.setBtName(bike[1]);
					bikeEntity.setIsCurrentBike(true);
					UserSingleton.get().getUser().addNewBike(bikeEntity);
					UserSingleton.get().getUser().setCurrentBike(bike[1]);
				}
				BikeListLogic.get().setCaller(activity);
			}

			activity.refreshAlarmAndSecurityStatus();

			// On a configuration change the Bluetooth check and title refresh are skipped; only a
			// fresh start, or a bundle without mIsChangingConfig set, triggers them.
			if (activity.savedInstanceState == null
					|| !activity.savedInstanceState.getBoolean("mIsChangingConfig", false)) {
				BikeListLogic.get().checkIfBTisEnabled(
						new BluetoothResponseHandler(activity));
				activity.updateActionBarTitle();
			}
		} else {
			// no Bikes found for the user
			activity.setTabsEnabled(false);
			UserSingleton.get().getUser().setCurrentBike(null);
			if (activity.dataUpdateListener != null) {
				activity.dataUpdateListener.onNoBikesFound();
			}
		}
	}

	/**
	 * Needs a user with an id. The cached bike list response is invalidated first so the list is
	 * not served from the Volley cache, and the result goes to handleBikeList.
	 */
	private void loadBikeList() {
		if (UserSingleton.get().getUser() != null && AppHelpers.getUserId() != null) {
			bikeListLogic.setCaller(this);
			final String bikeListPath = ApplicationSingleton.getApplication()
															.getPath("bikeUserList");
			final String startListUrl = ApplicationSingleton.getApplication()
															.getServerPath()
										+ bikeListPath;
			VolleyRestHelper.getInstance()
							.invalidateCache(this, startListUrl);

			final HTTPClientUtil.OnBikeListReceivedListener bikeListReceivedListener = new HTTPClientUtil.OnBikeListReceivedListener() {
				@Override
				public void onBikeListReceived(final List<BikeEntity> retrievedBikeList) {
					MainPageActivity.handleBikeList(MainPageActivity.this, retrievedBikeList);
				}
			};

			final HTTPClientUtil client = HTTPClientUtil.getInstance();
			client.getBikeListRecursive(AppHelpers.getUserId(), bikeListReceivedListener);
		}
	}

	/**
	 * Posted to the UI thread so it can be called from network callbacks; the loop starts at 1, so
	 * the first tab stays usable while the other tabs and swiping are switched.
	 */
	private void setTabsEnabled(boolean enabled) {
		runOnUiThread(() -> {
			LinearLayout root = (LinearLayout) tabLayout.getChildAt(0);
			root.setEnabled(enabled);
			for (int i = 1; i < root.getChildCount(); i++) {
				root.getChildAt(i).setClickable(enabled);
				root.getChildAt(i).setEnabled(enabled);
			}
			viewPager.setSwipeAllowed(enabled);
		});
	}

	/**
	 * Cancels the other timer, then restarts the one for the chosen mode from its full duration
	 * and applies the matching tint; a null timer is skipped, so the tint still changes for users
	 * without plus bikes.
	 */
	private void switchAlarmTimers(boolean switchToAlarms) {
		if (switchToAlarms) {
			if (normalStatusTimer != null) {
				normalStatusTimer.cancel();
			}
			if (alarmStatusTimer != null) {
				alarmStatusTimer.cancel();
				alarmStatusTimer.start();
			}
		} else {
			if(alarmStatusTimer != null){
				alarmStatusTimer.cancel();
			}

			if (normalStatusTimer != null) {
				normalStatusTimer.cancel();
				normalStatusTimer.start();
			}
		}

		tintLayoutForAlarm(switchToAlarms);
	}

	/**
	 * When the fullscreen flag is cleared, the bars are hidden again after 4000 ms; removing
	 * pending messages first means repeated changes push the deadline back instead of queueing
	 * several hides.
	 */
	public void scheduleHideSystemUi(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			this.systemUiHandler.removeMessages(0);
			this.systemUiHandler.sendEmptyMessageDelayed(0, 4000);
			return;
		}
	}

	/**
	 * Left unchanged while any bike is in alarm, so the alarm gradient set by tintLayoutForAlarm
	 * is not faded away.
	 */
	public void bindToolbarBackground(final Fragment fragment) {
		if (DiagnosticDataPreferences.get()
									 .isABikeInAlarm()) {
			return;
		}

		final Toolbar toolbar = getToolbar();
		final TabLayout tabLayout = getTabLayout();
		if (toolbar != null && tabLayout != null) {
			UserInterfaceHelper.changeBackgroundDrawableFadeIn(toolbar, R.drawable.deep_gradient_horizontal);
			UserInterfaceHelper.changeBackgroundDrawableFadeIn(tabLayout, R.drawable.deep_gradient_horizontal);
		}
	}

	/**
	 * Wraps the static locationRequest so checkLocationSettings can ask whether the device
	 * settings allow it.
	 */
	protected void buildLocationSettingsRequest()
	{
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		builder.setAlwaysShow(false);
		locationSettingsRequest = builder.build();
	}

	/**
	 * The answer arrives asynchronously in onResult; this is called only from onConnected, once
	 * the client is connected.
	 */
	protected void checkLocationSettings() {
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(
						googleApiClient,
						locationSettingsRequest
				);
		result.setResultCallback(this);
	}

	/**
	 * The title follows the selected tab through the adapter.
	 */
	private void updateActionBarTitle() {
		getSupportActionBar().setTitle("");
		getSupportActionBar().setTitle(
				homePagerAdapter.getCurrentPageTitle(tabLayout.getSelectedTabPosition()));
	}

	/**
	 * With Bluetooth turned off, the fragments only show the disabled state. Otherwise the attempt
	 * waits 1000 ms in a ConnectRetryTimer, whose 500 ms ticks do nothing, and the timer then
	 * checks location permission before connecting.
	 */
	@Override
    public void connectToBike(String bluetoothName) {
		if(bluetoothDisabled) {
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.DISABLED);
			}
			return;
		}
		ConnectRetryTimer connectRetryTimer = new ConnectRetryTimer(this, 1 * 1000, 500, bluetoothName);
		connectRetryTimer.start();
	}

	/**
	 * Does nothing without a current bike; its name is dropped from savedBikeMap so the fallback
	 * chain does not try it again.
	 */
	@Override
	public void connectToCurrentBike() {
		if (UserSingleton.get().getCurrentBike() != null) {
			String currentBikeBTName =
					UserSingleton.get().getCurrentBike()
								 .getBtName();

			savedBikeMap.remove(currentBikeBTName);
			connectToBike(currentBikeBTName);
		}
	}

	/**
	 * Last step of a connect. The in-progress flag and image are set only when a listener exists;
	 * then a one-shot connect starts, and its results reach bikeConnectionHandler.
	 */
	public void connectWithPermissions(String bluetoothName) {
		if (dataUpdateListener != null) {
			BikeConnectionLogic.getInstance().setmConnectionInProgress(true);
			dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.CONNECTION_IN_PROGRESS);
		}

		bikeConnectionLogic.connectToBikeOneShot(bikeConnectionHandler,
				 bluetoothName);
	}

	public BikeConnectionLogic.BikeConnectionHandler getBikeConnectionHandler() {
		return this.bikeConnectionHandler;
	}

	/**
	 * Builds the three tabs in the order bike, cockpit, navigation; a fragment that
	 * onSaveInstanceState saved under its tag is reused, otherwise a new one is made.
	 */
	public HomePagePagerAdapter getPagerAdapter(FragmentManager fragmentManager, Bundle savedInstanceState) {
		final HomePagePagerAdapter adapter = new HomePagePagerAdapter(fragmentManager);
		adapter.addTab((savedInstanceState == null || fragmentManager.getFragment(savedInstanceState, HomeBikeFragment.TAG) == null ? HomeBikeFragment.newInstance(new Bundle()) : fragmentManager.getFragment(savedInstanceState, HomeBikeFragment.TAG)));
		adapter.addTab((savedInstanceState == null || fragmentManager.getFragment(savedInstanceState, HomeCockpitFragment.TAG) == null ? HomeCockpitFragment.newInstance(new Bundle()) : fragmentManager.getFragment(savedInstanceState, HomeCockpitFragment.TAG)));
		adapter.addTab((savedInstanceState == null || fragmentManager.getFragment(savedInstanceState, HomeNavigationFragment.TAG) == null ? HomeNavigationFragment.newInstance(new Bundle()) : fragmentManager.getFragment(savedInstanceState, HomeNavigationFragment.TAG)));
		return adapter;
	}

	public HomePagePagerAdapter getTabAdapter() {
		return this.homePagerAdapter;
	}

	public TabLayout getTabLayout() {
		return this.tabLayout;
	}

	public CustomViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * The activity handles its own request codes first, then forwards the result to every pager
	 * fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		processActivityResult(requestCode, resultCode);
		for (int i = 0; i < this.homePagerAdapter.getNumberOfItems(); i++) {
			this.homePagerAdapter.getItem(i)
								 .onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// On page index 1 the back key posts a leaving event instead of leaving the activity.
		if (viewPager.getCurrentItem() == 1) {
			BusManager.getInstance().post(new OnUserIsLeavingNavigationEvent(OnUserIsLeavingNavigationEvent.FromSection.BACK_BUTTON));
		} else {
			super.onBackPressed();
		}
	}

	// result: 0 = no bluetooth adapter, 1 = bluetooth off, 2 = bluetooth on
	public void onCheckBTResponseReceived(int result) {
		// if no hw config don't even try to check for bluetooth
		if (ApplicationSingleton.getApplication()
								.getSettings()
								.isNoHWConfig()) {
			return;
		}

		// The state is stored in the application and in VolleyRestHelper before any branch runs;
		// with no hardware configuration, the method has already returned and stores nothing.
		final boolean isBluetoothOn = (result == 2);
		ApplicationSingleton.getApplication()
							.setBluetoothOn(isBluetoothOn);
		VolleyRestHelper.getInstance()
						.setBtOn(isBluetoothOn);

		if (result == 0) {
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.DISABLED);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert_title_error).setMessage(
					R.string.bt_no_bluetooth_found).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		} else if (result == 1) {

			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.DISABLED);
			}

			// Show enable popup unless the user already declined it
			if (!bluetoothEnableDeclined) {
				// Request code 100 comes back through processActivityResult, where a cancel sets
				// bluetoothEnableDeclined.
				Intent enableBTIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enableBTIntent.putExtra(
						BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						0);
				startActivityForResult(enableBTIntent, 100);
			}

		} else if (result == 2) {
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.ENABLED);
			}

			// With Bluetooth on and no bike connected, the current bike is connected unless this
			// is a configuration change; if a bike is already connected, only the image is
			// refreshed.
			if (!BTConnectionManager.isBikeConnected()) {
				if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsChangingConfig", false)) {
					connectToCurrentBike();
				}
			} else {
				setConnectedImage(true);
			}
		}
	}

	/**
	 * Otto delivers these events only while the activity is registered, between onResume and
	 * onPause; the index must name an existing tab, or getTabAt returns null.
	 */
	@Subscribe
	public void onSelectSection(SelectSectionUserChoose userChoose) {
		tabLayout.getTabAt(userChoose.tabSection).select();
	}

	@Subscribe
	public void onClickBackButtonEvent(OnClickBackButtonEvent event) {
		// Calls the superclass directly, bypassing this class's onBackPressed and its page check.
		super.onBackPressed();
	}

	@Subscribe
	public void onCloseNavigationDrawerEvent(OnCloseNavigationDrawerEvent event) {
		closeDrawer();
	}

	@Subscribe
	public void onAntitheftStatusChanged(AntitheftStatusChangeEvent event) {

		BikeEntity currentBikeEntity = UserSingleton.get().getCurrentBike();

		// Switches on the status string; any other value only reaches the server update below.
		switch (event.antitheftStatus) {
			case "ANTITHEFT_ON":
				if (currentBikeEntity != null) {
					currentBikeEntity.setIsAntitheftOn(true);

					if (dataUpdateListener != null) {
						dataUpdateListener.onUpdateAntitheftStatus(true);
					}

					if (event.shouldShowMessage) {
						callShowAntitheftPopUp(R.drawable.esb_list_lock_on,
								getString(R.string.in_app_lock, currentBikeEntity.getNameExtended()));
					}

					//check battery
					Handler handler = new Handler();
					// After 3500 ms, if currentActivity exists and is not finishing, a battery
					// warning is shown when the latest board status reports an SPS of 1.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (currentActivity != null && !currentActivity.isFinishing() &&
									DataLoggerLogic.get().getLatestBoardStatusRegisterEntity() != null &&
									DataLoggerLogic.get().getLatestBoardStatusRegisterEntity().getSPS() == 1) {
								ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.alert_battery_out_of_charge_antitheft,
										currentActivity.getString(R.string.alert_title_warning),
										new ErrorDialog.ErrorDialogListener()
										{
											@Override
											public void onDismiss(ErrorDialog dialog) {
											}
										});
								errorDialog.show(((BaseActivity) currentActivity).getSupportFragmentManager(),
										ErrorDialog.TAG);
							}
						}
					}, 3500);
				}
				break;
			case "ANTITHEFT_OFF":
				if (currentBikeEntity != null) {
					// Leaving antitheft also leaves alarm mode: the normal timers and tint come
					// back, and the bike leaves the alarm list.
					switchAlarmTimers(false);

					DiagnosticDataPreferences.get()
											 .removeBikeFromListOfBikesInAlarm(
													 currentBikeEntity.getBtName());

					currentBikeEntity.setIsAntitheftOn(false);

					if (dataUpdateListener != null) {
						dataUpdateListener.onUpdateAntitheftStatus(false);
					}

					if (event.shouldShowMessage) {
						callShowAntitheftPopUp(R.drawable.esb_list_lock_off,
								getString(R.string.in_app_unlock,
										currentBikeEntity.getNameExtended()));
					}

				}
				break;
		}

		// here we have to make the request to update server
		if (currentBikeEntity != null && event.sequenceNumber != null) {
			SecurityLogic.getInstance()
						 .updateAntitheftStatus(
							 	currentBikeEntity.isAntitheftOn(),
								false,
								this.latitude,
							 	this.longitude,
								this.lastLocationTime,
								currentBikeEntity.getBtName(),
								event.sequenceNumber,
								null,
								this
						 );
		}

	}

	@Subscribe
	public void onAntitheftStatusErrorChanged(AntitheftStatusChangeErrorEvent event) {
		// An error event names the status that failed to apply, so each case shows the opposite
		// state again. A failed ON restarts the cyclical operation and shows off; a failed OFF
		// stops the scheduler, shows on and resets the command chain.
		BleCommandChain bleCommandChain = DataLoggerLogic.getBleCommandChain();

		switch (event.antitheftStatus) {
			case "ANTITHEFT_ON":
				DataLoggerLogic.get().doCyclicalOperation();
				if (dataUpdateListener != null) {
					dataUpdateListener.onUpdateAntitheftStatus(false);
				}
				break;
			case "ANTITHEFT_OFF":
				DataLoggerLogic.get().killScheduler();
				if (dataUpdateListener != null) {
					dataUpdateListener.onUpdateAntitheftStatus(true);
				}

				if (bleCommandChain != null) {
					bleCommandChain.resetBleCommandChain();
				}
				break;
		}
	}

	@Subscribe
	public void onChangeBikeInfo(OnChangeBikeInfo event) {
		loadBackgroundImage();
	}

	/**
	 * The Target is stored as the view's tag because Picasso keeps only a weak reference to
	 * targets; without that strong reference the load could be lost before it finishes.
	 */
	private void loadBackgroundImage() {

		final ImageView backgroundView = (ImageView) findViewById(getBackgroundImageId());

		final Target backgroundTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// Before setting the Bitmap into the ImageView, we need to calculate the Positioning Rules
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						UserInterfaceHelper.fromDpToPx(MainPageActivity.this, 370)
				);
				// A loaded image gets a fixed height of 370 dp below a top margin, while the
				// fallback drawable fills the parent.
				lp.setMargins(0,
						(int) getResources().getDimension(R.dimen.margin_top_bike_image_background),
						0,
						0);

				if (backgroundView != null) {
					// Update the positioning value
					backgroundView.setLayoutParams(lp);
					backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				backgroundView.setImageBitmap(bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				// Before setting the Drawable into the ImageView, we need to calculate the Positioning Rules
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT
				);

				if (backgroundView != null) {
					// Update the positioning value
					backgroundView.setLayoutParams(lp);
					backgroundView.setImageDrawable(errorDrawable);
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}
		};

		if (backgroundView != null)
			backgroundView.setTag(backgroundTarget);

		String imageUrl = "";
		// The current bike's image name is appended to the bikeGetImage server path as the image
		// query parameter.
		if(UserSingleton.get().getCurrentBike() != null) {
			final String imagePath = AppHelpers.appendServerAndPath(new StringBuilder(), "bikeGetImage");
			imageUrl = AppHelpers.newBuilderPair(imagePath, "?image=")
					.append(UserSingleton.get().getCurrentBike().getImg()).toString();
		}

		// The placeholder and the error image are both the default background, and every loaded
		// bitmap is blurred before it reaches the target.
		Picasso.with(this)
				.load(Uri.parse(imageUrl))
				.placeholder(R.drawable.esb_background_default)
				.error(R.drawable.esb_background_default)
				.noFade()
				.transform(new BlurTransformation(getApplicationContext()))
				.into(backgroundTarget);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the pager adapter must exist before setUpTabLayout, savedBikeMap
		// before any connect, and the API client before onStart connects it.
		super.onCreate(savedInstanceState);

		final View decorView = getWindow().getDecorView();
		// Every system UI change may schedule the bars to hide again.
		decorView.setOnSystemUiVisibilityChangeListener(this::scheduleHideSystemUi);

		loadBackgroundImage();

		buildLocationSettingsRequest();

		backgroundOverlayView = (ImageView) findViewById(R.id.backgroundImageOverlay);

		viewPager = (CustomViewPager) findViewById(R.id.viewPagerHome);
		homePagerAdapter = getPagerAdapter(getFragmentManager(), savedInstanceState);

		isInMainPageActivity = true;
		bikeListLogic = BikeListLogic.get();
		savedBikeMap = BikeListLogic.getSavedBikeMap(getApplicationContext());
		DataLoggerLogic.get().attachMainPageActivity(this);

		// Registers the current bike for diagnostics from cached user data, before the bike list
		// arrives.
		if (UserSingleton.get().getCurrentBike() != null) {
			BikeListLogic.get().setCurrentBikeForDiagnostic(
					UserSingleton.get().getCurrentBike().getBtName(),
					AppHelpers.getCurrentBikeSerial(), AppHelpers.getUserId(),
					UserSingleton.get().getCurrentBike().isPlus());
		}

		// Start the token service only if Google Play Services are available
		if (checkPlayServices()) {
			// Started only when Play Services are available; otherwise checkPlayServices has
			// already shown a dialog or finished the activity.
			Intent intent = new Intent(this, DeleteTokenService.class);
			startService(intent);
		}
		
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		// An empty stored version means this check has not run yet. The Volley cache is cleared
		// and the installed version name is stored, so later starts skip this block, and any
		// failure is recorded in Crashlytics.
		final String appVersion = sharedPreferences.getString("LAST_VERSION_NUMBER_BEFORE_UPDATE","");
		
		if (appVersion.equals("")) {
			// clean cache if no version is saved
			try {
				RequestQueue queue = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext());
				queue.getCache().clear();
				
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				
				sharedPreferences.edit().putString("LAST_VERSION_NUMBER_BEFORE_UPDATE", versionName).apply();
			} catch (Exception e) {
				FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
				crashlytics.recordException(e);
			}
		}

		setUpTabLayout();

		// The client is built once; onStart connects it and onStop disconnects it.
		if(googleApiClient == null){
			// Create an instance of GoogleAPIClient.
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}

		// Stored after setUpTabLayout and before loadBikeList, whose result reads it in
		// handleBikeList.
		this.savedInstanceState = savedInstanceState;

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);

		// The service stays bound until onDestroy; BIND_AUTO_CREATE creates it if needed, and
		// bleServiceConnection hands it to bikeConnectionLogic.
		bindService(new Intent(this, BleService.class), bleServiceConnection, Context.BIND_AUTO_CREATE);

		loadBikeList();

		if (getIntent().hasExtra(EXTRA_FROM_REGISTER)) {
			onOpenAddBikeWizard();
			getIntent().removeExtra(EXTRA_FROM_REGISTER);

		}

		// With no bike link at start, the permission check connects to the current bike directly.
		if (!BTConnectionManager.isBikeConnected()) {
			checkPermissionAndConnect();
		}

		showCrashDetectedDialog();

	}

	@Override
	protected void onDestroy() {

		// If the configuration did not change, the static variable is set to false as we are
		// effectively destroying the activity instead of only re-building the current running instance.
		if (!this.isChangingConfigurations()) {
			isInMainPageActivity = false;
		}

		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(bluetoothStateReceiver);
		RouteRegistrationManager.getInstance().unregisterListener(this);
		unbindService(bleServiceConnection);
	}

	/**
	 * Alarm state from the tracker. ALARM switches to the alarm timers and tint, while ANTITHEFT
	 * and NOT_IN_ALARM return to the normal ones. ANTITHEFT also shows antitheft off, and
	 * NOT_IN_ALARM tells the fragments that the alarm ended.
	 */
	@Override
	public void onDispatchTrackerEvent(TrackerState event) {
		switch (event) {
			case NOT_IN_ALARM: {
				mediaPlayerHelpers.handleAlarmSound(0);
				switchAlarmTimers(false);
				if (dataUpdateListener != null) {
					dataUpdateListener.notifyNotInAlarmEvent();
				}
				break;
			}
			case ANTITHEFT: {
				mediaPlayerHelpers.handleAlarmSound(0);
				switchAlarmTimers(false);
				if (dataUpdateListener != null) {
					dataUpdateListener.onUpdateAntitheftStatus(false);
				}
				break;
			}
			case ALARM: {
				mediaPlayerHelpers.handleAlarmSound(1);
				switchAlarmTimers(true);
				if (dataUpdateListener != null) {
					dataUpdateListener.notifyAlarmEvent();
				}
				break;
			}
		}
	}

	@Override
	public void onFinishButtonClicked(HomeBikeFragmentBottomDialog dialog, HomeBikeFragmentBottomDialog.DismissAction action) {
		dialog.dismiss();
	}

	/**
	 * Tells the user that the bike did not take the antitheft command.
	 */
	private void showAntitheftErrorDialog() {
		ErrorDialog.newInstance(R.string.antitheft_command_error, getString(R.string.alert_title_error), this)
				   .show(getSupportFragmentManager(), ErrorDialog.TAG);
	}

	private void callShowAntitheftPopUp(int iconRes, String text) {
		showPopUpAch(iconRes, text, 0, true);
	}

	@Subscribe
	public void onGoToHomeBikeEvent(GoToHomeBikeEvent onGoToHomeBikeEvent) {
		// Indexes 0 to 2 follow the tab order built in getPagerAdapter.
		tabLayout.getTabAt(0)
				 .select();
	}

	@Subscribe
	public void onGoToHomeCockpitEvent(GoToHomeCockpitEvent onGoToHomeCockpitEvent) {
		tabLayout.getTabAt(1)
				 .select();
	}

	@Subscribe
	public void onGoToHomeNavigationEvent(GoToHomeNavigationEvent onGoToHomeNavigationEvent) {
		tabLayout.getTabAt(2)
				 .select();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Only fixes with a known accuracy of at most 10 m are kept; for example, 8 m is used,
		// while 15 m, or 0 when no accuracy is known, is ignored. The time is stored in seconds to
		// match updateAlarmStatus.
		if (location.getAccuracy() > 0.0f && location.getAccuracy() <= 10.0f) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			lastLocationTime = location.getTime()/1000;
			RideTimeManager.get().reportNewSpeed(true, location.getSpeed());
			CaloriesManager.get().reportNewLocation(true, location);
		}
	}

	@Override
	public void onOpenAddBikeWizard() {
		// Connection work stops before the wizard opens; request code 3 comes back to
		// processActivityResult, which counts the new bike on success.
		this.shutdownConnectionOperations();

		final Intent intent = new Intent(this, AddBikeWizardActivity.class);
		intent.putExtra(AddBikeWizardActivity.EXTRA_CALLING_ACTIVITY, MainPageActivity.class.getSimpleName());
		startActivityForResult(intent, 3);
	}

	@Override
	public void onOpenBikeInfoActivity() {
		Intent intent = new Intent(MainPageActivity.this, BikeDetailsActivity.class);

		final BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();

		// Needs a bike with a server id, otherwise only a server-error toast is shown; request
		// code 111 comes back to processActivityResult.
		if (bikeEntity != null && bikeEntity.getId() != null) {
			intent.putExtra("bikeEntity", bikeEntity);
			startActivityForResult(intent, 111);
		} else {
			Toast.makeText(this,
					getString(R.string.alert_server_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onOpenDiagnosticActivity() {
		Intent intent = new Intent(MainPageActivity.this, NewDiagnosticActivity.class);
		startActivity(intent);
	}

	@Override
	public void onOpenSecurityActivity() {
		Dexter.withActivity(this)
			  .withPermissions(
					  Manifest.permission.WRITE_EXTERNAL_STORAGE,
					  Manifest.permission.READ_PHONE_STATE,
					  Manifest.permission.ACCESS_WIFI_STATE,
					  Manifest.permission.ACCESS_FINE_LOCATION)
			  .withListener(new MultiplePermissionsListener() {
				  @Override
				  public void onPermissionsChecked(MultiplePermissionsReport report) {
					  // The security screen opens only when all four permissions are granted,
					  // after SKMaps is initialised if needed; both initialisation callbacks open
					  // it, whatever the initialised flag says.
					  if (report.areAllPermissionsGranted()) {
						  if (!SKMaps.getInstance().isSKMapsInitialized()) {
							  SKMaps.getInstance().initializeSKMaps(getApplication(), new SKMapsInitializationListener() {

								  @Override
								  public void onLibraryAlreadyInitialized() {
									  Intent intent = new Intent(MainPageActivity.this,
											  SecurityActivity.class);
									  startActivity(intent);

								  }

								  @Override
								  public void onLibraryInitialized(boolean initialized) {
									  Intent intent = new Intent(MainPageActivity.this,
											  SecurityActivity.class);
									  startActivity(intent);
								  }
							  });
						  } else {
							  Intent intent = new Intent(MainPageActivity.this,
									  SecurityActivity.class);
							  startActivity(intent);
						  }

					  }
				  }

				  @Override
				  public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
					  token.continuePermissionRequest();
				  }
			  })
			  .onSameThread()
			  .check();


	}

	@Override
	public void onOpenWarrantyInfoActivity() {
		Intent intent = new Intent(MainPageActivity.this, WarrantyActivity.class);
		startActivity(intent);
	}



	@Override
	protected void onPause() {

		// Connection work shuts down only when the activity is really finishing; the timers are
		// always cancelled, and onResume restarts one through refreshAlarmAndSecurityStatus.
		if (isFinishing()) {
			shutdownConnectionOperations();
		}

		if (alarmStatusTimer != null) {
			alarmStatusTimer.cancel();
		}
		if (normalStatusTimer != null) {
			normalStatusTimer.cancel();
		}

		// Matches the register call in onResume.
		BusManager.getInstance().unregister(this);
		NavigationRecordLogic.getInstance().stoptRecordingGeoData();
		super.onPause();
	}

	@Override
	public void onRegistrationStarted() {
		disableNavigation();
	}

	@Override
	public void onRegistrationPaused() {

	}

	@Override
	public void onRegistrationStopped() {
		enableNavigation();
	}

	@Override
	public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData registrationData) {

	}

	@Override
	public void onResponseSuccess(String tag, String response) {
		final Gson gson = new Gson();
		// Handles the security status list. For the current bike, the server's antitheft state is
		// applied without a message unless the bike is connected over Bluetooth. Each bike's alarm
		// flag updates the stored alarm list, and that list then picks the tracker state.
		if (tag.equals("securityGetLocationAndStatus")) {

			SecurityBikeInfo[] securityList = gson.fromJson(response, SecurityBikeInfo[].class);

				for (SecurityBikeInfo securityBikeInfo : securityList) {

					if ((UserSingleton.get().getCurrentBike() != null
							&& UserSingleton.get().getCurrentBike().getBtName().equals(securityBikeInfo.getBtName()))) {
						// A connected bike makes the method return at once, so the alarm list and
						// the tracker state are not updated from this response.
						if (BTConnectionManager.isBikeConnected()) {
							return;
						}
						final AntitheftStatusChangeEvent event = new AntitheftStatusChangeEvent(
								securityBikeInfo.isAntitheftOn() ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", null, false);
						onAntitheftStatusChanged(event);
					}

					if (securityBikeInfo.isAlarmOn()) {
						DiagnosticDataPreferences.get()
												 .addBikeToListOfBikesInAlarm(
														 securityBikeInfo.getBtName());
					} else {
						DiagnosticDataPreferences.get()
												 .removeBikeFromListOfBikesInAlarm(
														 securityBikeInfo.getBtName());
					}
				}

			if (DiagnosticDataPreferences.get()
										 .isABikeInAlarm()) {
				onDispatchTrackerEvent(TrackerState.ALARM);
			} else {
				onDispatchTrackerEvent(TrackerState.NOT_IN_ALARM);
			}
		}
	}

	@Override
	public void onResponseError(String tag, int errorCode) {
	}
	@Override
	public void onResponseParsed(String tag, Object object) {
	}
	@Override
	public void onUpdateAntitheftResponseSuccess(String message) {
	}
	@Override
	public void onUpdateAntitheftResponseError(String message, int errorCode) {
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedState) {
		super.onRestoreInstanceState(savedState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		bikeConnectionLogic.setmForceStopConnection(false);

		BusManager.getInstance().register(this);
		RouteRegistrationManager.getInstance().registerListener(this);
		NavigationRecordLogic.getInstance().startRecordingGeoData();

		updateActionBarTitle();

		checkPlayServices();
		refreshAlarmAndSecurityStatus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save fragment states
		for (Fragment fragment : homePagerAdapter.getData()) {
			if (fragment.isAdded()) {
				if (fragment instanceof HomeCockpitFragment) {
					getFragmentManager().putFragment(outState, HomeCockpitFragment.TAG, fragment);
					continue;
				}
				if (fragment instanceof HomeBikeFragment) {
					getFragmentManager().putFragment(outState, HomeBikeFragment.TAG, fragment);
					continue;
				}
				if (fragment instanceof HomeNavigationFragment) {
					getFragmentManager().putFragment(outState, HomeNavigationFragment.TAG, fragment);
					continue;
				}
				if (fragment instanceof HomeSocialFragment) {
					getFragmentManager().putFragment(outState, SocialPostFragment.TAG, fragment);
				}
			}
		}
	}

	@Override
	public void onSettingsClicked() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	/**
	 * The Bluetooth receiver is registered in onCreate and unregistered in onDestroy. The Google API
	 * client is connected here and disconnected in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		googleApiClient.connect();

	}

	@Override
	protected void onStop() {
		super.onStop();

		googleApiClient.disconnect();
		// Cleared so that requestLocationPermission runs again after the next onConnected.
		locationUpdatesActive = false;
	}

	@Override
	protected void onToolbarNavigationClicked() {
		super.onToolbarNavigationClicked();

		if(viewPager.getCurrentItem() == 1) {
			BusManager.getInstance().post(new OnUserIsLeavingNavigationEvent(OnUserIsLeavingNavigationEvent.FromSection.NAV_DRAWER));
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Location lastKnownLocation = null;
		// Reads the last known position only when fine location is granted, then checks the
		// location settings; the chain continues in onResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			lastKnownLocation = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);
		}
		if(lastKnownLocation != null) {
			latitude = lastKnownLocation.getLatitude();
			longitude = lastKnownLocation.getLongitude();
			lastLocationTime = lastKnownLocation.getTime()/1000;
		}
		if (googleApiClient.isConnected()) {
			checkLocationSettings();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onIgnore() {

	}

	@Subscribe
	public void onUpdateMenuUIEvent(HTTPClientUtil.OnUpdateMenuUIEvent event) {
		// Update menu UI visuals
		updateMenuUI();
	}

	@Subscribe
	public void onConnectionStateChanged(ConnectionStateEvent event) {
		// Maps the bus state names to BluetoothState; unknown names are ignored.
		switch(event.connectionState) {
			case "CONNECTED":
				if(dataUpdateListener != null) {
					dataUpdateListener.onUpdateConnectionState(BluetoothState.CONNECTED);
				}
				break;
			case "CONNECTING":
				if(dataUpdateListener != null) {
					dataUpdateListener.onUpdateConnectionState(BluetoothState.CONNECTION_IN_PROGRESS);
				}
				break;
			case "DISCONNECTED":
				if(dataUpdateListener != null) {
					dataUpdateListener.onUpdateConnectionState(BluetoothState.DISCONNECTED);
				}
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void updateCompletedRoute(RoutesChangedEvent routesChangedEvent){
		updateMenuUI();
	}

	@Subscribe
	public void onGoToHomeBikeEvent(GoToHomeSocialEvent onGoToHomeSocialEvent) {
		TabLayout.Tab socialTab = tabLayout.getTabAt(3);
		// The tab may not exist, and then nothing is selected.
		if (socialTab != null) {
			socialTab.select();
		}
	}

	@Override
	public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();
		// Both success and a needed resolution lead to the permission request; other status codes
		// end the location chain here.
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				requestLocationPermission();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				requestLocationPermission();
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			OSUtils.hideSystemUI(this);
		}
	}


	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only adapter state changes are acted on, and only the turning-off and turning-on
			// states; EXTRA_STATE falls back to ERROR when absent.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					&& (state == BluetoothAdapter.STATE_TURNING_OFF)) {

				// Turning off: further connects only show the disabled state, observers get
				// btOn=false, and the off-adapter path runs, which may show the enable prompt.
				bluetoothDisabled = true;
				MainPageActivity.notifyBluetoothState(MainPageActivity.this, false);
				onCheckBTResponseReceived(1);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					&& (state == BluetoothAdapter.STATE_TURNING_ON)) {
				// Turning on: the saved map is reloaded so the fallback chain starts full again,
				// the flags are cleared, and the current bike is connected as for an adapter that
				// is on.
				savedBikeMap = BikeListLogic.getSavedBikeMap(getApplicationContext());
				bluetoothDisabled = false;
				bluetoothEnableDeclined = false;
				MainPageActivity.notifyBluetoothState(MainPageActivity.this, true);
				onCheckBTResponseReceived(2);
			}
		}
	};



	@Override
    protected int getLayoutResId() {
        return R.layout.activity_drawer_main_page;
    }

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
	    return this;
	}

	@Override
	protected int getSectionId() {
	    return R.id.navigation_drawer_item_home;
	}

	public int getBackgroundImageId() {
	    return R.id.backgroundImage;
	}

	protected void putFragmentContainerUnderToolbar() {
		if (viewPager != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
			viewPager.setLayoutParams(params);
		}
}

	/**
	 * When alarm mode ends, the current fragment is resumed only if the tab bar still carries the
	 * alarm gradient, compared by drawable constant state, so repeated calls in normal mode do not
	 * resume it again.
	 */
	private void tintLayoutForAlarm(boolean isInAlarm) {

		if (isInAlarm) {
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				backgroundOverlayView.setImageDrawable(
						ContextCompat.getDrawable(this,
								R.drawable.deep_gradient_alarm_horizontal));
			} else {
				backgroundOverlayView.setImageDrawable(
						ContextCompat.getDrawable(this,
								R.drawable.deep_gradient_alarm_horizontal));
			}
			this.tabLayout.setBackground(ContextCompat.getDrawable(this,
					R.drawable.deep_gradient_alarm_horizontal));
			this.getToolbar().setBackground(ContextCompat.getDrawable(this,
					R.drawable.deep_gradient_alarm_horizontal));

		} else {
			//if the currently displayed fragment is a FragmentLifecycle, call its
			//onResumeFragment
			if (this.tabLayout.getBackground() != null &&
					this.tabLayout.getBackground().getConstantState() == ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal).getConstantState()) {
				final Fragment currentFragment = this.homePagerAdapter.getItem(this.viewPager.getCurrentItem());
				if (currentFragment != null
						&& currentFragment instanceof HomePagePagerAdapter.FragmentLifecycle) {
					((HomePagePagerAdapter.FragmentLifecycle) currentFragment).onResumeFragment();
				}
			}

			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				backgroundOverlayView.setImageDrawable(
						ContextCompat.getDrawable(this,
								R.drawable.deep_gradient_horizontal));
			} else {
				backgroundOverlayView.setImageDrawable(
						ContextCompat.getDrawable(this,
								R.drawable.deep_gradient_horizontal));
			}
			this.tabLayout.setBackground(
					ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
			this.getToolbar().setBackground(
					ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
		}

	}

	/**
	 * End of a granted location permission. It registers updates if the client is connected,
	 * recording an IllegalStateException in Crashlytics, then performs any connection that a
	 * ConnectRetryTimer deferred.
	 */
	public void requestUpdates() {
		permissionRequestPending = false;
		if (googleApiClient != null && googleApiClient.isConnected()) {
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
					locationRequest, this);
				locationUpdatesActive = true;
			} catch (IllegalStateException e) {
				FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
				crashlytics.recordException(e);
			}
		}
		if(connectAfterPermission) {
			connectAfterPermission = false;
			connectToCurrentBike();
		}
	}

	@Override
	protected void setToolbarPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void setStatusAntitheft(String antitheftStatus) {
		// The write runs on a new thread; nothing happens when the service has no listener.
		final BleServiceListener serviceListener = bikeConnectionLogic.getBleService().getServiceListener();
		if (serviceListener != null) {
			new Thread(() -> serviceListener.writeSetStatusAntitheft(antitheftStatus)).start();
		}
	}

	public void setTabAdapter(HomePagePagerAdapter homeTabsAdapter) {
		this.homePagerAdapter = homeTabsAdapter;
	}

	public void setTabLayout(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	/**
	 * Setup the {@link HomePagePagerAdapter}, set the ViewPager and setup
	 * the TabLayout.
	 */
	public void setUpTabLayout() {

		this.viewPager.setAdapter(homePagerAdapter);
		// The offscreen limit equals the page count, so all three fragments stay alive.
		this.viewPager.setOffscreenPageLimit(viewPager.getAdapter()
													  .getCount());
		this.tabLayout = (TabLayout) findViewById(R.id.tabs);
		// In landscape the tab bar and the system bars are hidden; portrait shows both.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

			// in landscape the tablayout is hidden
			this.tabLayout.setVisibility(View.GONE);

			OSUtils.hideSystemUI(this);
		} else {
			this.tabLayout.setVisibility(View.VISIBLE);
			OSUtils.showSystemUI(this);
		}

		if (tabLayout != null) {
			this.tabLayout.setupWithViewPager(viewPager);
			// make sure tablayout has been created then set appropriates images
			homePagerAdapter.updateTabs(tabLayout);

			// set initial toolbar title
			getSupportActionBar().setTitle(homePagerAdapter.getCurrentPageTitle(0));
		}
		this.viewPager.setOnPageChangeListener(homePagerAdapter);

		// The navigation state follows any route recording already running when the layout is
		// built.
		if (RouteRegistrationManager.getInstance().isRecording()) {
			disableNavigation();
		} else {
			enableNavigation();
		}

		this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updateActionBarTitle();
				OSUtils.hideKeyboard(MainPageActivity.this);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Leaving page index 1 posts the event, asks for location again and drops the
				// keep-screen-on flag.
				if (tab.getPosition() == 1) { // We are currently leaving the Navigation Page
					BusManager.getInstance().post(new OnNavigationPageSelectedEvent(false));
						requestLocationPermission();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	public void setUserDeniedBluetoothActivation(boolean denied) {
		this.bluetoothEnableDeclined = denied;
	}



	public void processActivityResult(int requestCode, int resultCode) {
		// Request codes: 3 is the add-bike wizard, 111 is bike details returning a result code of
		// 111, and 100 is the Bluetooth enable prompt.
		if (requestCode == 3
				&& resultCode == Activity.RESULT_OK)
		{
			UserSingleton.get().getUser().setOwnedBikeNumber(
					UserSingleton.get().getUser().getOwnedBikeNumber()+1);

			refreshBikeState();
		} else if (requestCode == 111 && resultCode == 111) {
			// Forces the current connection closed before the bike state is reloaded.
			BikeConnectionLogic.getInstance().setmForceStopConnection(true);
			BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
			refreshBikeState();
		} else if (requestCode == 100) {
			bluetoothEnableDeclined = (resultCode == Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Reloads the list and resets the image and the handler; tabs are enabled only when the user
	 * owns at least one bike.
	 */
	private void refreshBikeState() {
		loadBikeList();
		setConnectedImage(BTConnectionManager.isBikeConnected());
		this.bikeConnectionLogic.setBikeConnectionHandler(this.bikeConnectionHandler);

		if (this.bikeListLogic.userHasPlusBikes(UserSingleton.get().getUser().getUserId())) {
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateAntitheftStatus(false);
			}
		}
		if(UserSingleton.get().getUser()
				.getOwnedBikeNumber() >= 1) {
			setTabsEnabled(true);
			if (dataUpdateListener != null) {
				dataUpdateListener.onUpdateCurrentBikeInfo(UserSingleton.get().getCurrentBike());
			}
		} else {
			setTabsEnabled(false);
		}
	}

	@Override
	protected void setConnectedImage(boolean connected) {
		if (dataUpdateListener != null) {
			if (connected) {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.CONNECTED);
			} else {
				dataUpdateListener.onUpdateBluetoothStateImage(BluetoothState.DISCONNECTED);
			}
		}
	}

	public void setOnBikeDataUpdateListener(OnBikeDataUpdateListener listener) {
		this.dataUpdateListener = listener;
	}

	public void setViewPager(CustomViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Expects a map built like the one in notifyConnectionState; only connected=false while a
		// bike is connected turns the image to disconnected, and other keys are ignored.
		@SuppressWarnings("unchecked")
		final Map<String, Boolean> dataToUpdate = (Map<String, Boolean>) data;
		if (dataToUpdate != null) {
			final Boolean isConnected = dataToUpdate.get("connected");
			if (bikeConnected
					&& ((isConnected != null) && !isConnected)) {
				setConnectedImage(false);
			}
		}
	}

	/**
	 * The bike link told of an alarm: the screen shows it and the server is told of it.
	 */
	@Override
	public void onAlarmEventReceived(final String sequenceNumber, final Integer alarmCode, final boolean fromNotification) {
		super.onAlarmEventReceived(sequenceNumber, alarmCode, fromNotification);
		updateAlarmStatus(sequenceNumber, alarmCode);
	}

	/**
	 * Reports an alarm for the current bike and sends the position only if it is at most 180 s
	 * old. For example, a fix stored at 1000 s with a clock of 1150 s gives a gap of 150 and is
	 * sent; at 1200 s the gap is 200, and nulls are sent instead.
	 */
	public void updateAlarmStatus(String sequenceNumber, Integer resetReason) {
		if (UserSingleton.get().getCurrentBike() != null) {
			Long tLong = System.currentTimeMillis() / 1000;
			if (lastLocationTime == null || tLong - lastLocationTime > OLD_POSITION_THRESHOLD){
				SecurityLogic.getInstance()
						.updateAntitheftStatus(
							UserSingleton.get().getCurrentBike().isAntitheftOn(),
							true,
							null,
							null,
							null,
							UserSingleton.get().getCurrentBike().getBtName(),
							sequenceNumber,
							resetReason,
							this
						);
			} else {
				SecurityLogic.getInstance()
						.updateAntitheftStatus(
							UserSingleton.get().getCurrentBike().isAntitheftOn(),
							true,
							this.latitude,
							this.longitude,
							this.lastLocationTime,
							UserSingleton.get().getCurrentBike().getBtName(),
							sequenceNumber,
							resetReason,
							this
						);
			}
		}
	}

	/**
	 * Restarts the alarm timer while any bike is in alarm, or the normal one otherwise, then asks
	 * the server for location and status, with this activity as the response listener.
	 */
	private void refreshAlarmAndSecurityStatus() {
		if (DiagnosticDataPreferences.get()
				.isABikeInAlarm()) {
			if (alarmStatusTimer != null) {
				alarmStatusTimer.cancel();
				alarmStatusTimer.start();
			}
		} else {
			if (normalStatusTimer != null) {
				normalStatusTimer.cancel();
				normalStatusTimer.start();
			}
		}

		if (UserSingleton.get().getUser() != null) {
			SecurityLogic.getInstance().getLocationAndStatus(UserSingleton.get().getUser().getUserId(), this);
		}
	}

	public class OnHomePageUnselectedEvent {}

	/**
	 * Interface to set up the listener for updating bike's info.
	 */
	public interface OnBikeDataUpdateListener {

		void onNoBikesFound();

		void onUserHasBikes();

		void onUpdateCurrentBikeInfo(BikeEntity bikeEntity);

		void onUpdateAntitheftStatus(boolean isOn);

		void onUpdateConnectionState(BluetoothState state);

		void onUpdateBluetoothStateImage(BluetoothState bluetoothStateImageMode);

		void notifyAlarmEvent();

		void notifyNotInAlarmEvent();
	}
}
