/*
 * Collects static one-step helpers for string concatenation and StringBuilder appends, small
 * integer and float arithmetic, list and map inserts, Handler message dispatch, and lookups on the
 * user and application singletons. The methods keep no state of their own. Helpers that take a
 * StringBuilder append to the caller's builder, so its text grows across calls and any returned
 * string holds everything appended so far. A few helpers join two side effects in a fixed order,
 * such as posting a message before closing the Bluetooth connection, or recording a crash report
 * before telling a listener.
 */
package app.util;

import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;

import com.amazonaws.logging.Log;
import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostDetailFragment;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.measurement.internal.zzfl;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import org.json.JSONException;

/**
 * Every member is static and reads or writes only its arguments or the singletons it names, so
 * callers never create an instance.
 */
public class AppHelpers {

    /**
     * Java string concatenation writes each int in decimal, so ("id=", 3, "&n=", 7) gives
     * "id=3&n=7"; a null string part appears as the text "null".
     */
    public static String concatMixed(String prefix, int value1, String mid, int value2) {
        return prefix + value1 + mid + value2;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    /**
     * The fragment is rendered through its toString(), and a null fragment becomes "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatFile(String prefix, File file) {
        return prefix + file;
    }

    public static String concatFileSuffix(String prefix, File file, String suffix) {
        return prefix + file + suffix;
    }

    public static String concatStrings(String prefix, String value) {
        return prefix + value;
    }

    public static String concatThree(String prefix, String mid, String suffix) {
        return prefix + mid + suffix;
    }

    /**
     * The result includes whatever sb already held; calling toString() on first throws
     * NullPointerException when first is null, while a null value is appended as "null".
     */
    public static String appendAndBuild(String first, StringBuilder sb, String value) {
        sb.append(first.toString());
        sb.append(value);
        return sb.toString();
    }

    /**
     * Multiplication runs before the truncating division, so (7, 3, 2, 1) gives 21 / 2 = 10, plus
     * 1 = 11; a large product can overflow int before the division.
     */
    public static int mapIntValue(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    public static String concatType(String prefix, Type value) {
        return prefix + value;
    }

    public static String appendIntAndString(StringBuilder sb, int value, String first) {
        sb.append(value);
        sb.append(first);
        return sb.toString();
    }

    /**
     * The server path is read from BaseLogic on every call, so a later change to it shows up in
     * later results.
     */
    public static String appendServerPath(StringBuilder sb, String value) {
        sb.append(BaseLogic.getServerPath());
        sb.append(value);
        return sb.toString();
    }

    /**
     * Both pieces come from the application singleton, and value is passed through getPath before
     * it is appended.
     */
    public static String appendServerAndPath(StringBuilder sb, String value) {
        sb.append(ApplicationSingleton.getApplication().getServerPath());
        sb.append(ApplicationSingleton.getApplication().getPath(value));
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String appendThreeParts(StringBuilder sb, String p1, String p2, String p3) {
        sb.append(p1);
        sb.append(p2);
        sb.append(p3);
        return sb.toString();
    }

    /**
     * A null exception message is appended as "null".
     */
    public static String appendExceptionMessage(Throwable ex, StringBuilder sb) {
        sb.append(ex.getMessage());
        return sb.toString();
    }

    /**
     * The map insert runs before the resource lookup, so the entry stays even if getResourceName
     * throws for an unknown ID.
     */
    public static String putAndGetResourceName(LinkedHashMap map, String key, String value, Context context, int resId) {
        map.put(key, value);
        return context.getResources().getResourceName(resId);
    }

    public static StringBuffer newStringBuffer(String initial) {
        return new StringBuffer().append(initial);
    }

    public static StringBuilder newBuilderFromChar(char initial) {
        return new StringBuilder().append(initial);
    }

    /**
     * String.valueOf turns null into "null", so (null, 2) gives 4 + 2 = 6.
     */
    public static int stringLengthPlus(String value, int extra) {
        return String.valueOf(value).length() + extra;
    }

    /**
     * capacity only sizes the initial buffer, and the builder grows past it as needed; a negative
     * capacity throws NegativeArraySizeException.
     */
    public static StringBuilder newBuilderWithCapacity(int capacity, String initial) {
        return new StringBuilder(capacity).append(initial);
    }

    public static StringBuilder newBuilderFromFour(int capacity, String p1, String p2, String p3, String p4) {
        return new StringBuilder(capacity).append(p1).append(p2).append(p3).append(p4);
    }

    public static StringBuilder newBuilderFrom(String initial) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilderMixed(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilderTriple(String p1, String p2, String p3) {
        return new StringBuilder().append(p1).append(p2).append(p3);
    }

    /**
     * For example, (10, 2, 0.5, 1) gives (10 - 2) * 0.5 + 1 = 5.
     */
    public static float scaleAndOffset(float value, float subtract, float scale, float offset) {
        return (value - subtract) * scale + offset;
    }

    /**
     * Any list already stored under key is replaced, and the returned list is the same instance
     * the map holds, so the caller fills it in place.
     */
    public static ArrayList newListInLinkedMap(LinkedHashMap map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * Math.round rounds halves up, so (1.2, 1.3, 3) gives 7.5, which becomes 8.
     */
    public static int roundScaledSum(float a, float b, float scale) {
        return Math.round((a + b) * scale);
    }

    public static ArrayList newListInMap(Map map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * Logs prefix and value under tag first, then returns the command-log singleton so the caller
     * can chain a call on it.
     */
    public static BluetoothCommandLogManager logAndGetCommandLog(String prefix, float value, String tag) {
        TalnoriaLogger.logDebug(tag, prefix + value);
        return BluetoothCommandLogManager.getInstance();
    }

    /**
     * The float is boxed into the message's obj field, and sendToTarget queues the message on the
     * handler's own thread.
     */
    public static void sendFloatMessage(float value, Handler handler, int what) {
        handler.obtainMessage(what, value).sendToTarget();
    }

    /**
     * The parcel is recycled right after the binder is read, so the caller must not touch it
     * afterwards.
     */
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    /**
     * The toast uses the application context, so it does not depend on an activity being alive.
     */
    public static void showToast(int messageResId, int length) {
        Toast.makeText(ApplicationSingleton.getApplication(), messageResId, length).show();
    }

    /**
     * The char is boxed before being passed to the function; an index outside text throws
     * IndexOutOfBoundsException.
     */
    public static Object invokeAtChar(CharSequence text, int index, Function1 function) {
        return function.invoke(text.charAt(index));
    }

    /**
     * getEndInclusive is the last value in the range, so range 1..5 with offset 1 gives 6.
     */
    public static int rangeEndPlus(IntRange range, int offset) {
        return range.getEndInclusive() + offset;
    }

    /**
     * A new Gson instance is built on each call; malformed JSON makes fromJson throw instead of
     * returning a value.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public static void sendIntMessage(int value, Handler handler, int what) {
        handler.obtainMessage(what, value).sendToTarget();
    }

    /**
     * fromEnd counts from the end starting at 1, so 1 is the last element and 0 throws
     * IndexOutOfBoundsException.
     */
    public static Object getFromEnd(ArrayList list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /**
     * The message is only queued before the connection is closed, so the handler processes it
     * afterwards, once the close has already run.
     */
    public static void sendMessageAndCloseConnection(Handler handler, int what) {
        handler.obtainMessage(what).sendToTarget();
        BTConnectionManager.closeConnection();
    }

    /**
     * The offset is added to the size, so it must be negative to land inside the list: size 5 with
     * -2 gives index 3.
     */
    public static Object getFromOffset(List list, int offsetFromEnd) {
        return list.get(list.size() + offsetFromEnd);
    }

    /**
     * The fragment's activity supplies the context for the drawable lookup, which runs on each
     * call.
     */
    public static void setFragmentDrawable(SocialPostDetailFragment fragment, int drawableResId, ImageView imageView) {
        imageView.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), drawableResId));
    }

    public static Object getFromEndList(List list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /**
     * Passes msg through the call chain starting at measurement.zzat(); the three logMeasurement
     * helpers differ only in the middle call.
     */
    public static void logMeasurementLevelB(zzfl measurement, String msg) {
        measurement.zzat().zzb().zza(msg);
    }

    /**
     * Chains through the user singleton, so a null current bike makes this throw
     * NullPointerException.
     */
    public static String getCurrentBikeSerial() {
        return UserSingleton.get().getCurrentBike().getBikeSerial();
    }

    public static void logMeasurementLevelE(zzfl measurement, String msg) {
        measurement.zzat().zze().zza(msg);
    }

    public static String getApiKey() {
        return UserSingleton.get().getUser().getApiKey();
    }

    public static void logMeasurementLevelK(zzfl measurement, String msg) {
        measurement.zzat().zzk().zza(msg);
    }

    public static String getUserId() {
        return UserSingleton.get().getUser().getUserId();
    }

    /**
     * Appends the fully qualified class name, for example "java.lang.String", followed by suffix.
     */
    public static void appendClassNameWithSuffix(Class clazz, StringBuilder sb, String suffix) {
        sb.append(clazz.getName());
        sb.append(suffix);
    }

    public static int scaleSumOffset(int a, int b, int multiplier, int offset) {
        return (a + b) * multiplier + offset;
    }

    public static void formatFragment(String prefix, Fragment fragment) {
        String result = prefix + fragment;
    }

    /**
     * The builder is converted to a String at once, so the caller never sees the builder itself.
     */
    public static String buildMixed(int capacity, String p1, int p2) {
        return new StringBuilder(capacity).append(p1).append(p2).toString();
    }

    /**
     * value is appended to whatever the builder already holds, and that full text becomes the key
     * passed to invalidateCache.
     */
    public static void appendAndInvalidateCache(StringBuilder sb, int value, VolleyRestHelper volleyRestHelper, Context context) {
        sb.append(value);
        volleyRestHelper.invalidateCache(context, sb.toString());
    }

    public static String buildFiveParts(int capacity, String p1, int p2, String p3, int p4) {
        return new StringBuilder(capacity).append(p1).append(p2).append(p3).append(p4).toString();
    }

    /**
     * The log line is the builder's whole contents after both appends, not only the two new parts.
     */
    public static void appendAndLogDebug(StringBuilder sb, int value, String first, Log log) {
        sb.append(value);
        sb.append(first);
        log.debug(sb.toString());
    }

    public static String buildFourParts(int capacity, String p1, String p2, String p3) {
        return new StringBuilder(capacity).append(p1).append(p2).append(p3).toString();
    }

    public static Path createPathAt(float x, float y) {
        Path path = new Path();
        path.moveTo(x, y);
        return path;
    }

    /**
     * Integer.toHexString writes lowercase digits with no leading zeros and treats negatives as
     * unsigned, so 255 gives "ff" and -1 gives "ffffffff".
     */
    public static String appendHex(int value, StringBuilder sb) {
        sb.append(Integer.toHexString(value));
        return sb.toString();
    }

    public static void appendWithChar(StringBuilder sb, String p1, char c, String p2) {
        sb.append(p1);
        sb.append(c);
        sb.append(p2);
    }

    /**
     * Unlike appendServerAndPath, this appends only the resolved path, with no server prefix.
     */
    public static String appendPath(ApplicationSingleton app, String value, StringBuilder sb) {
        sb.append(app.getPath(value));
        return sb.toString();
    }

    public static void appendServerPathAndTwo(StringBuilder sb, String p1, String p2) {
        sb.append(BaseLogic.getServerPath());
        sb.append(p1);
        sb.append(p2);
    }

    public static String appendClassName(Class clazz, StringBuilder sb) {
        sb.append(clazz.getName());
        return sb.toString();
    }

    public static void appendThreeVoid(StringBuilder sb, String p1, String p2, String p3) {
        sb.append(p1);
        sb.append(p2);
        sb.append(p3);
    }

    public static String appendClassNameAndSuffix(Class clazz, StringBuilder sb, String suffix) {
        sb.append(clazz.getName());
        sb.append(suffix);
        return sb.toString();
    }

    public static void appendFourVoid(StringBuilder sb, String p1, String p2, String p3, String p4) {
        sb.append(p1);
        sb.append(p2);
        sb.append(p3);
        sb.append(p4);
    }

    public static String appendErrorMessage(Exception ex, StringBuilder sb) {
        sb.append(ex.getMessage());
        return sb.toString();
    }

    /**
     * The exception is recorded before the listener runs, so the report is made even if
     * onResponseError throws.
     */
    public static void reportJsonError(JSONException ex, VolleyResponseListener listener, String msg, int code) {
        FirebaseCrashlytics.getInstance().recordException(ex);
        listener.onResponseError(msg, code);
    }

    /**
     * Appending a Class object uses its toString, which adds a "class " or "interface " prefix,
     * giving "class java.lang.String"; appendObjectClassName appends the bare name instead.
     */
    public static String appendObjectClass(Object obj, StringBuilder sb, String suffix) {
        sb.append(obj.getClass());
        sb.append(suffix);
        return sb.toString();
    }

    public static boolean isDemoAccount() {
        return UserSingleton.get().getUser().isDemoAccount();
    }

    public static String appendObjectClassName(Object obj, StringBuilder sb, String suffix) {
        sb.append(obj.getClass().getName());
        sb.append(suffix);
        return sb.toString();
    }

    public static boolean isMetricUnits() {
        return UserSingleton.get().getUser().isMetric();
    }

    /**
     * For example, (9, 4, 3, 2) gives (9 - 4) * 3 + 2 = 17.
     */
    public static int scaleDiffOffset(int a, int b, int multiplier, int offset) {
        return (a - b) * multiplier + offset;
    }

    /**
     * Compares the element type stored in the allocation's type with the given element.
     */
    public static boolean isCompatibleElement(Allocation allocation, Element element) {
        return allocation.getType().getElement().isCompatible(element);
    }

    public static String concatStringInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The returned bundle holds only this one string entry.
     */
    public static Bundle newBundleWithString(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static String concatStringIntString(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * The inflater takes its context from parent, while viewGroup is the root; when attachToRoot
     * is true and viewGroup is non-null, inflate returns the root rather than the new view.
     */
    public static View inflateView(ViewGroup parent, int resId, ViewGroup viewGroup, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(resId, viewGroup, attachToRoot);
    }
}
