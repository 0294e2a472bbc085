/*
 * Keeps one shared map helper that receives device position fixes, stores the latest one and
 * passes it to the map positioner, the navigation recorder and every registered listener, in that
 * order. startLocationUpdates creates the position provider and routes its callbacks back into
 * this object. When the map library reports initialization, it registers itself for map version
 * events and applies any newly detected version. It also holds the application context and a day
 * flag.
 */
package com.talnoria.esocialbike.mobileapp.util.manager;

import android.app.Application;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.util.ArrayList;
import java.util.List;

public class SKMapManager implements SKMapsInitializationListener, SKCurrentPositionListener, SKMapVersioningListener {

    private Application context;
    /**
     * Created lazily by getInstance and cleared by resetInstance, so the next getInstance call
     * builds a fresh manager with an empty listener list.
     */
    public static SKMapManager instance;
    private SKPosition currentPosition;
    /**
     * Set to this manager in the constructor, so the provider's fixes arrive in
     * onCurrentPositionUpdate before being passed on to positionListeners.
     */
    private SKCurrentPositionListener positionListener;
    private boolean day = true;
    private SKCurrentPositionProvider positionProvider;
    private List<SKCurrentPositionListener> positionListeners;

    private SKMapManager(Application context) {
        // Static setting applied every time a new singleton is constructed, including after
        // resetInstance.
        SKMapSurfaceView.setPreserveGLContext(false);
        this.context = context;
        this.positionListeners = new ArrayList<>();
        this.positionListener = SKMapManager.this;
    }

    /**
     * The context is only used when no instance exists yet; later calls ignore the argument, so
     * use setContext to replace it.
     */
    public static SKMapManager getInstance(Application context) {
        if (instance == null) {
            instance = new SKMapManager(context);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public void addCurrentPositionListener(SKCurrentPositionListener positionListener) {
        // Adding the same listener twice is ignored, so each listener receives each fix once.
        if (positionListeners.contains(positionListener)) {
            return;
        }
        positionListeners.add(positionListener);
    }

    public Application getContext() {
        return context;
    }

    public SKPosition getCurrentPosition() {
        return currentPosition;
    }

    public SKCurrentPositionProvider getCurrentPositionProvider() {
        return positionProvider;
    }

    public List<SKCurrentPositionListener> getSkParentPositionListener() {
        return positionListeners;
    }

    public void initialize() {
        boolean test = this.isInitialized();
        if (!test) {
        }
    }

    public boolean isDay() {
        return day;
    }

    public boolean isInitialized() {
        return SKMaps.getInstance().isSKMapsInitialized();
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition position) {
        // The fix is stored first so that a listener calling getCurrentPosition during the loop
        // below sees this same position.
        this.currentPosition = position;
        SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
        NavigationRecordLogic.getInstance().notifyPositionChanged(position);


        // The list is created in the constructor and never set to null, so only the size test has
        // any effect.
        if (getSkParentPositionListener() != null && getSkParentPositionListener().size() > 0) {
            for (SKCurrentPositionListener listener :
                    getSkParentPositionListener()) {
                listener.onCurrentPositionUpdate(position);
            }
        }
    }

    @Override
    public void onLibraryAlreadyInitialized() {
    }

    @Override
    public void onLibraryInitialized(boolean b) {
        // The versioning listener is registered before the check so that the result of
        // checkNewVersion reaches the callbacks below.
        SKVersioningManager.getInstance().setMapVersioningListener(this);
        SKVersioningManager.getInstance().checkNewVersion(10);
        this.initialize();
    }

    @Override
    public void onMapVersionSet(int version) {

    }

    @Override
    public void onNewVersionDetected(int version) {
        // A detected version is applied at once, without asking the user.
        SKVersioningManager.getInstance().updateMapsVersion(version);
    }

    @Override
    public void onNoNewVersionDetected() {

    }

    @Override
    public void onVersionFileDownloadTimeout() {

    }

    public void removeCurrentPositionListener(SKCurrentPositionListener positionListener) {
        // Removing a listener that was never added leaves the list unchanged.
        this.positionListeners.remove(positionListener);
    }

    public void setContext(Application context) {
        this.context = context;
    }

    public void setDay(boolean day) {
        this.day = day;
    }

    public void startLocationUpdates() {
        // The previous provider is stopped before it is replaced, so only one provider delivers
        // fixes at a time.
        if (positionProvider != null) {
            positionProvider.stopLocationUpdates();
        }
        positionProvider = new SKCurrentPositionProvider(context);
        positionProvider.setCurrentPositionListener(positionListener);
        // GPS and network sources are requested according to what the device actually has.
        positionProvider.requestLocationUpdates(NavigationUtil.hasGpsModule(context), NavigationUtil.hasNetworkModule(context), true);
    }
}
