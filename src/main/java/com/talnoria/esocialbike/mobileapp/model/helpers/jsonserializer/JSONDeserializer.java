/*
 * Turns JSON responses from the server into app entities, key-value maps and display strings,
 * using org.json for hand-walked objects and Gson, sometimes with a custom type adapter, for
 * whole-object mapping. The class keeps no fields; most methods record a parse failure to
 * Crashlytics and then return an empty list, an empty map or a default object, while a few declare
 * JSONException and let the caller handle it. getDiagnosticData is the exception that has side
 * effects: it caches its raw input in shared preferences and writes the parsed values into the
 * application-wide diagnostic entity. Route parsing is shared through parseRoute, and the comment
 * lists of getBikeDetailData and getMessageDetailNotification are built by fromJsonToComment and
 * getMessageTicketDetails.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DiagnosticDataCalculatorLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.AssistLevelListDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryModelDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.SohLevelDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.AchievementEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.AssistLevelListEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DestinationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ListDestinationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ListInboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDeserializer {

	/**
	 * Returns brandName, bikeName and km; if either name is missing, the map built so far is
	 * returned at once and has no km entry.
	 */
	public static Map<String, Object> getBikeInfo(JSONObject object) {
		Map<String, Object> map = new HashMap<>();
		try {
			map.put("brandName", object.get("brandName"));
			map.put("bikeName", object.get("bikeName"));
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return map;
		}

		try {
			// The cast succeeds only when org.json has already parsed meters as an Integer, for
			// example 12345 giving 12.345 km; any other type throws and falls through to the
			// string branch.
			int meters = (Integer) object.get("meters");
			double km = ((double) meters) / 1000;
			map.put("km", km);

		} catch (Exception e1) {
			try{
				// Handles meters sent as a string, such as "12345", which gives 12.345; if this
				// also fails, km is stored as 0 so callers always find the key.
				double m = Double.valueOf((String) object.get("meters"));
				double km = m / 1000;
				map.put("km", km);

			}catch (Exception e){
				map.put("km", 0);
			}

		}
		return map;
	}

	public static Map<String, Object> getBikeDetailData(JSONObject obj) throws JSONException {
		// keys: comment, bike
		Map<String, Object> map = new HashMap<>();
		JSONArray array;

		// Only the first element of the Bike array is used, and an empty array throws
		// JSONException to the caller.
		array = obj.getJSONArray("Bike");
		JSONObject bike = array.getJSONObject(0);

		// The Likes array is fetched without being used, but its absence still throws
		// JSONException out of this method.
		array = obj.getJSONArray("Likes"); // Non ancora.

		array = obj.getJSONArray("Comments");
		JSONArray comments = array;

		BikeEntity bikeRes = new BikeEntity();
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(BikeEntity.class, new JSONBikeEntityDeserializer())
				.create();

		try {
			// On a Gson parse failure the empty BikeEntity created above is returned instead of
			// null.
			bikeRes = gson.fromJson(bike.toString(), BikeEntity.class);
		} catch (JsonParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		List<CommentEntity> commentsLst = fromJsonToComment(comments.toString());

		map.put("comment", commentsLst);
		map.put("bike", bikeRes);
		return map;
	}

	/**
	 * Both map entries are put only after every read succeeds, so on a JSONException the returned
	 * map has neither key, never just one.
	 */
	public static Map<String, Object> getMessageDetailNotification(JSONObject obj) {
		// keys: inbox, comments
		Map<String, Object> map = new HashMap<>();
		List<CommentEntity> commentSet;
		JSONArray messTicket;

		JSONObject notificationObj;

		try {
			messTicket = obj.getJSONArray("Message");

			commentSet = getMessageTicketDetails(messTicket.toString());

			InboxEntity inbox = new InboxEntity();

			notificationObj = obj;

			// blacklist and gruppo are read from the top-level object, not from the Message array.
			boolean blacklist = notificationObj.getBoolean("blacklist");
			String gruppo = notificationObj.getString("gruppo");

			inbox.setBlacklist(blacklist);
			inbox.setGruppo(gruppo);
			map.put("inbox", inbox);
			map.put("comments", commentSet);
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return map;
	}

	public static Map<String, Object> getRouteDetails(JSONObject obj) throws JSONException {
		RouteEntity route = new RouteEntity();
		Map<String, Object> map = new HashMap<>();

		JSONArray array = obj.getJSONArray("Route");
		JSONObject routeObj = array.getJSONObject(0);

		// parse route details
		int id = routeObj.getInt("id");
		int tempKm = routeObj.getInt("km");
		// The server km field is an integer that is passed through DistanceHelper.fromMetersToKm
		// before it is stored.
		double km = DistanceHelper.fromMetersToKm(tempKm);

		long saveTime = routeObj.getLong("saveTime");
		long time = routeObj.getLong("time");
		String shareDate = routeObj.getString("shareDate");

		String pathImage = routeObj.getString("pathImage");
		// org.json returns the text "null" for a JSON null, so that text is turned back into a
		// real Java null here.
		if(pathImage != null && pathImage.equals("null")) {
			pathImage = null;
		}
		String bikeName = routeObj.getString("bikeName");
		String brandName = routeObj.getString("brandName");

		Integer bikeId = routeObj.getInt("bikeId");
		String bikeImg = "";
		// optString gives an empty string for a missing key, so bikeImage ends up empty rather
		// than null when absent.
		if(routeObj.optString("bikeImage") != null)
			bikeImg = routeObj.optString("bikeImage");


		route.setId(id);
		route.setKm(km);
		route.setPathImage(pathImage);
		route.setSaveTime(saveTime);
		route.setShareDate(shareDate);
		route.setTime(time);
		route.setBikeName(bikeName);
		route.setBrandName(brandName);
		route.setBikeId(bikeId);
		route.setBikeImage(bikeImg);		// end of details parsing

		// parsing geodata in locationlist
		JSONArray geodataList;
		// Geodata is optional; without it the route keeps whatever geodata RouteEntity holds by
		// default.
		if (routeObj.has("geodata")) {
			geodataList = routeObj.getJSONArray("geodata");
			ArrayList<LocationEntity> locationList = new ArrayList<>();

			for (int k = 0; k < geodataList.length(); k++) {
				JSONObject geodataObj = geodataList.getJSONObject(k);
				LocationEntity location = new LocationEntity();

				// Coordinates are kept as strings exactly as sent, and each point must carry lat,
				// lon and alt or the whole call throws.
				String lat = geodataObj.getString("lat");
				String lon = geodataObj.getString("lon");
				String alt = geodataObj.getString("alt");

				location.setLat(lat);
				location.setLon(lon);
				location.setAlt(alt);
				locationList.add(location);

			}
			route.setGeodata(locationList);
		}
		map.put("route", route);
		return map;
	}

	public static String getDiagnosticData(String diagnosticData) {


		if (UserSingleton.get().getCurrentBike() != null) {
			// The raw JSON is cached per bike under "lastDiagnosticData_" plus the bike id before
			// parsing, so it is stored even if a later step fails; with no current bike nothing is
			// cached.
			SharedPreferenceManager.get().save(AppHelpers.newBuilderFrom("lastDiagnosticData_").append(UserSingleton.get().getCurrentBike().getId()).toString(), diagnosticData);
		}

		// Dates in the diagnostic payload are parsed with the pattern yyyy-MM-dd.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		BatteryDiagnosticDataDTO dto = gson.fromJson(diagnosticData, BatteryDiagnosticDataDTO.class);

		BatteryModelDataDTO batteryModelDataDTO = dto.getBatteryModelData();

		if (batteryModelDataDTO != null) {


			// Manufacturer, model and design capacity are not overwritten when the diagnostic
			// entity marks them as coming from the addon, so addon values take priority over
			// server values.
			if (!ApplicationSingleton.getApplication().getDiagnosticDataEntity().isBatteryManufacturerFromAddon()) {
				if (batteryModelDataDTO.getBatteryManufacturer() != null)
					ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturer(batteryModelDataDTO.getBatteryManufacturer());
			}

			if (!ApplicationSingleton.getApplication().getDiagnosticDataEntity().isBatteryModelFromAddon()) {
				if (batteryModelDataDTO.getBatteryModel() != null)
					ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModel(batteryModelDataDTO.getBatteryModel());
			}

			if (!ApplicationSingleton.getApplication().getDiagnosticDataEntity().isDesignCapacityFromAddon()) {
				if (batteryModelDataDTO.getDesignCapacity() != null) {
					ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacity(batteryModelDataDTO.getDesignCapacity());
					// Design capacity is also handed to the calculator singleton so its later
					// computations use the same value.
					DiagnosticDataCalculatorLogic.get().setDesignCapacity(batteryModelDataDTO.getDesignCapacity());
				}
			}

			// Rated capacity and cell count have no addon flag and are overwritten whenever the
			// server sends a non-null value.
			if (dto.getBatteryModelData().getRatedCapacity() != null) {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRatedCapacity(dto.getBatteryModelData().getRatedCapacity());
			}

			if (batteryModelDataDTO.getNumberOfCells() != null) {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setNumberOfCells(batteryModelDataDTO.getNumberOfCells());
			}
		}

		// SoH is set unconditionally, so a missing value in the payload replaces any earlier value
		// with null.
		ApplicationSingleton.getApplication().getDiagnosticDataEntity().setSoh(dto.getSoh());

		// list for assist level with integer for key in map
		List<AssistLevelListDTO> assistDTO = dto.getAssistLevelList();
		// A missing list leaves the stored assist map unchanged, while an empty list clears it to
		// null; duplicate levels keep the last description.
		if (assistDTO != null) {
			Map<Integer, String> assistLevelMap = new HashMap<>();

			for (AssistLevelListDTO as : assistDTO) {
				assistLevelMap.put(Integer.valueOf(as.getAssistLevel()), as.getAssistLevelDescription());
			}
			if (!assistLevelMap.isEmpty()) {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setAssistLevelMap(assistLevelMap);

			} else {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setAssistLevelMap(null);

			}

		}

		List<SohLevelDTO> sohDTO = dto.getSohLevelList();
		// Same rule as the assist levels: a null list changes nothing, an empty list stores null,
		// and a repeated index keeps its last value.
		if (sohDTO != null) {
			Map<Integer, Integer> sohLevelList = new HashMap<Integer, Integer>();

			for (SohLevelDTO soh : sohDTO) {
				sohLevelList.put(soh.getIndex().intValue(), soh.getValue());
			}
			if (!sohLevelList.isEmpty()) {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setSohLevelMap(sohLevelList);

			} else {
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setSohLevelMap(null);

			}
		}

		// last charge diagnostic data composed by duration, percentage and number of charges
		String lastChargeDiagnosticData = "-- to --_--";
		try {

			Long duration = dto.getChargeDuration();
			Integer percentage = dto.getChargePercentage();
			Integer chargesNumber = dto.getNumberOfCharges();

			// chargesNumber is stored before the string is built, so it is saved even if
			// formatting fails later.
			ApplicationSingleton.getApplication().getDiagnosticDataEntity().setChargesNumber(chargesNumber);

			if (duration != null && percentage != null) {
				// Example: duration 3600, percentage 80 and charges 12 give
				// fromSecondsToTime(3600) followed by " to 80%_12".
				lastChargeDiagnosticData = DateHelper.fromSecondsToTime(duration.intValue());
				lastChargeDiagnosticData += " to " + percentage  + "%";

			} else if (duration == null && percentage != null) {
				lastChargeDiagnosticData = "-- to " + percentage  + "%";

			} else if (duration != null && percentage == null) {
				lastChargeDiagnosticData = DateHelper.fromSecondsToTime(duration.intValue());
				lastChargeDiagnosticData += " to --";
			} else {
				lastChargeDiagnosticData = "-- to --";

			}
			// A null charge count is concatenated as the text "null", giving, for example, "-- to
			// --_null".
			lastChargeDiagnosticData += "_" + chargesNumber;

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return lastChargeDiagnosticData;
	}

	public static WarrantyEntity getWarrantyInfo(String warrantyInfo) {
		WarrantyEntity info = new WarrantyEntity();
		try {
			Gson gson = new Gson();
			// On a parse exception the empty WarrantyEntity created above is returned.
			info = gson.fromJson(warrantyInfo, WarrantyEntity.class);
		} catch (Exception e1) {
			FirebaseCrashlytics.getInstance().recordException(e1);
		}



		return info;
	}

	/**
	 * Returns the string under the "privacy" key of the response object, or null when Gson cannot
	 * parse the response.
	 */
	public static String getPrivacyPolicy(String response) {
		JsonObject privUrlJson = new JsonObject();
		try {
			Gson gson = new Gson();
			privUrlJson = gson.fromJson(response, JsonElement.class).getAsJsonObject();
		} catch (JsonParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
		return privUrlJson.get("privacy").getAsString();
	}

	public static List<BikeEntity> getBikeList(String response) {
		// An empty response means no bikes, and it is checked before parsing.
		if("".equals(response))
		{
			return new ArrayList<BikeEntity>();
		}

		BikeEntity[] bikeList = new BikeEntity[0];
		try {
			GsonBuilder gsonBuilder = new GsonBuilder(); 
		    Gson gson = gsonBuilder.registerTypeAdapter(BikeEntity.class , new JSONBikeEntityDeserializer()).create(); 
			bikeList = gson.fromJson(response, BikeEntity[].class);
		} catch (JsonParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// Arrays.asList is wrapped in an ArrayList so callers get a resizable list; a parse
		// failure yields an empty one.
		return new ArrayList<>(Arrays.asList(bikeList));

	}

	public static List<DestinationEntity> getDestinationsList(String response) {
		if("".equals(response))
		{
			return new ArrayList<DestinationEntity>();
		}
		ListDestinationEntity listDestinationEntity = new ListDestinationEntity();

		try{
			Gson gson = new Gson();
			listDestinationEntity = gson.fromJson(response, ListDestinationEntity.class);

		}catch (Exception e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// maxDim is sent once on the wrapper and is copied onto every destination so each item
		// carries it.
		for(DestinationEntity destination: listDestinationEntity.getDestinationList()){
			destination.setMaxDim(listDestinationEntity.getMaxDim());
		}

		return listDestinationEntity.getDestinationList();
	}

	public static List<InboxEntity> getInboxList(String response) {
		ListInboxEntity listInboxEntity = new ListInboxEntity();


			try {
				Gson gson = new Gson();
				listInboxEntity = gson.fromJson(response, ListInboxEntity.class);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			if (listInboxEntity.getListInbox() != null) {
				// The owner name, picture and max dimension are sent once on the wrapper and are
				// copied onto each inbox item.
				for (InboxEntity inbox : listInboxEntity.getListInbox()) {
					inbox.setOwnerName(listInboxEntity.getOwnerName());
					inbox.setOwnerPicture(listInboxEntity.getOwnerPicture());
					inbox.setMaxDimension(listInboxEntity.getMaxDim());

				}
			}else{
				// A missing list is replaced with an empty one, so the loop result is never a null
				// list on this path.
				listInboxEntity.setListInbox(new ArrayList<>());
			}

		return listInboxEntity.getListInbox();
	}

	/**
	 * Collects the "id" of each friend in array order; an element that is not an object or has no
	 * id is recorded and skipped, so the output can be shorter than the input.
	 */
	public static List<String> fbFriendsId(JSONArray friends) {
		ArrayList<String> output = new ArrayList<>();
        int i = 0;
        for(i = 0; i < friends.length(); i++) {
			try {
				output.add(friends.getJSONObject(i).getString("id"));
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return output;
	}

	/**
	 * Unlike getRouteDetails, optional fields here are checked with isNull, which is true for both
	 * a missing key and a JSON null.
	 */
	private static RouteEntity parseRoute(JSONObject obj) throws JSONException {
		// parse route details
		int id = obj.getInt("id");

		int tempKm = obj.getInt("km");
		double km = DistanceHelper.fromMetersToKm(tempKm);

		long saveTime = obj.getLong("saveTime");
		long time = obj.getLong("time");

		String pathImage = null;

		if (!obj.isNull("pathImage")){
			pathImage = obj.getString("pathImage");
		}

		String title = null;

		if (!obj.isNull("title")){
			title = obj.getString("title");
		}

		String type = null;

		if (!obj.isNull("type")){
			type = obj.getString("type");
		}

		// -1 marks an absent value for speedAvg, elevation, eval and severity, and the same
		// sentinel is used for floats and ints.
		float speedAvg = -1;
		if (!obj.isNull("speedAvg")){
			// The double goes through BigDecimal.valueOf, which uses its shortest decimal text,
			// before narrowing to float.
			speedAvg = BigDecimal.valueOf(obj.getDouble("speedAvg")).floatValue();
		}

		float elevationGain = -1;

		if (!obj.isNull("elevationGain")){
			// getLong drops any fractional part of the elevation, so 12.7 becomes 12 before the
			// float conversion.
			elevationGain = BigDecimal.valueOf(obj.getLong("elevationGain")).floatValue();
		}

		float elevationLoss = -1;

		if (!obj.isNull("elevationLoss")){
			elevationLoss = BigDecimal.valueOf(obj.getLong("elevationLoss")).floatValue();
		}

		int eval = -1;

		if (!obj.isNull("eval")){
			eval = obj.getInt("eval");
		}

		int severity = -1;

		if (!obj.isNull("severity")){
			severity = obj.getInt("severity");
		}

		RouteEntity route = new RouteEntity();
		route.setId(id);
		route.setKm(km);
		route.setSaveTime(saveTime);
		route.setTime(time);
		route.setPathImage(pathImage);
		route.setTitle(title);
		route.setType(type);
		route.setSpeedAvg(speedAvg);
		route.setElevationGain(elevationGain);
		route.setElevationLoss(elevationLoss);
		route.setEval(eval);
		route.setSeverity(severity);

		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		// saveTime is treated as epoch milliseconds, since Date.setTime takes milliseconds, and is
		// read in the device's default time zone.
		date.setTime(route.getSaveTime());
		calendar.setTime(date);

		// Calendar.MONTH is zero-based, so a route saved in March gets saveMonth 2; the year is
		// the full four-digit year.
		route.setSaveMonth(calendar.get(Calendar.MONTH));
		route.setSaveYear(calendar.get(Calendar.YEAR));

		// end of details parsing

		// parsing geodata in locationlist
		JSONArray geodataList;

		if (obj.has("geodata")) {
			geodataList = obj.getJSONArray("geodata");
			ArrayList<LocationEntity> locationList = new ArrayList<>();

			for (int k = 0; k < geodataList.length(); k++) {

				JSONObject geodataObj = geodataList.getJSONObject(k);
				LocationEntity location = new LocationEntity();
				String lat = geodataObj.getString("lat");
				String lon = geodataObj.getString("lon");
				String alt = geodataObj.getString("alt");

				// Each point must also carry battery, or getString throws and the whole route is
				// dropped by getRoutesList.
				String battery = geodataObj.getString("battery");

				location.setLat(lat);
				location.setLon(lon);
				location.setAlt(alt);

				locationList.add(location);
			}
			route.setGeodata(locationList);
		}
		return route;
	}

	public static List<RouteEntity> getRoutesList(JSONArray result) {
		List<RouteEntity> output = new ArrayList<>();

		int i = 0;
		// Each route is parsed separately, so one malformed route is recorded and skipped while
		// the others are still returned in order.
		for (i = 0; i < result.length(); i++) {
			try {
				output.add(parseRoute(result.getJSONObject(i)));
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return output;
	}

	public static List<NotificationEntity> notificationsList(String notListTemp) throws JSONException {
		// An empty string gives an empty list before Gson runs; a Gson failure is caught, so the
		// declared JSONException is not thrown from this path.
		if ("".equals(notListTemp)) {
			return new ArrayList<NotificationEntity>();
		}

		NotificationEntity[] notArray = new NotificationEntity[0];


			try {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.registerTypeAdapter(NotificationEntity.class, new JSONNotificationEntityDeserializer()).create();
				notArray = gson.fromJson(notListTemp, NotificationEntity[].class);
			} catch (Exception e1) {
				FirebaseCrashlytics.getInstance().recordException(e1);
			}

		return new ArrayList<>(Arrays.asList(notArray));
	}

	public static List<AchievementEntity> getAchievementsList(String response) {
		if("".equals(response))
		{
			return new ArrayList<AchievementEntity>();
		}

		AchievementEntity[] achievementList = new AchievementEntity[0];

			try {
				Gson gson = new Gson();
				achievementList = gson.fromJson(response, AchievementEntity[].class);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}


		List<AchievementEntity> achievements = new ArrayList<>(Arrays.asList(achievementList));

		// Every fetched achievement is marked unlocked (0) and tagged with the current user's id,
		// which requires a logged-in user whenever the list is non-empty.
		for (AchievementEntity a:achievements){
			a.setIsLocked(0);
			a.setUserId(UserSingleton.get().getUser().getUserId());
		}

		return achievements;
	}

	public static BoardStatusRegisterEntity getBoardStatusRegisterEntity(String registers) throws JSONException {
		// Null, empty input and a payload without a "board" key all give null rather than an empty
		// entity.
		if (registers == null || registers.isEmpty()){
			return null;
		}

		if(new JSONObject(registers).has("board")) {
			JSONObject boardJson = new JSONObject(registers).getJSONObject("board");
			BoardStatusRegisterEntity boardStatusRegisterEntity = new BoardStatusRegisterEntity();
			// lastUpdateTime is required and read as an int, so a missing value throws
			// JSONException to the caller.
			boardStatusRegisterEntity.setUnixTimestamp(boardJson.getInt("lastUpdateTime"));
			JSONObject  stateRegister = boardJson.getJSONObject("boardStatusRegister");
			// Each status flag uses optInt, so a missing or non-numeric register reads as 0
			// instead of failing.
			boardStatusRegisterEntity.setSPS(stateRegister.optInt("SPS"));
			boardStatusRegisterEntity.setSGP(stateRegister.optInt("SGP"));
			boardStatusRegisterEntity.setSGS(stateRegister.optInt("SGS"));
			boardStatusRegisterEntity.setSAC(stateRegister.optInt("SAC"));
			boardStatusRegisterEntity.setSBB(stateRegister.optInt("SBB"));
			boardStatusRegisterEntity.setSBC(stateRegister.optInt("SBC"));
			boardStatusRegisterEntity.setSME(stateRegister.optInt("SME"));
			boardStatusRegisterEntity.setSMF(stateRegister.optInt("SMF"));
			boardStatusRegisterEntity.setSBL(stateRegister.optInt("SBL"));
			boardStatusRegisterEntity.setSPP(stateRegister.optInt("SPP"));


			return boardStatusRegisterEntity;
		}else {
			return null;
		}

	}

	public static List<CommentEntity> fromJsonToComment(String comments) {

		// An empty string gives an empty list; a JSON parse failure also ends in an empty list,
		// because the initial zero-length array is kept.
		if("".equals(comments))
		{
			return new ArrayList<CommentEntity>();
		}

		CommentEntity[] commentsTemp = new CommentEntity[0];

		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
		    Gson gson = gsonBuilder.registerTypeAdapter(CommentEntity.class , new JSONCommentDeserializer()).create();
		    commentsTemp = gson.fromJson(comments, CommentEntity[].class);
		} catch (JsonParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return new ArrayList<>(Arrays.asList(commentsTemp));
	}

	/**
	 * Same flow as fromJsonToComment, but each element is mapped by
	 * JSONMessTickDetailsDeserializer, so message ticket entries can have a different shape from
	 * bike comments.
	 */
	public static List<CommentEntity> getMessageTicketDetails(String ticketDetails)
	{
		if ("".equals(ticketDetails)) {
			return new ArrayList<>();
		}

		CommentEntity[] commentsTemp = new CommentEntity[0];

		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.registerTypeAdapter(CommentEntity.class, new JSONMessTickDetailsDeserializer()).create();
			commentsTemp = gson.fromJson(ticketDetails, CommentEntity[].class);
		} catch (JsonParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return new ArrayList<>(Arrays.asList(commentsTemp));
	}

	public static AssistLevelListEntity getAssistLevelListEntity(String info) throws JSONException {
		JSONObject bikeInfo =  new JSONObject(info);
		JSONArray bikeInfoArray = bikeInfo.getJSONArray("assistLevelList");
		JSONObject assistLevelInfo;

		// construct the couple key-values
		Map<Integer, String> assistMap = new HashMap<>();
		for (int i = 0; i < bikeInfoArray.length(); i++) {
			assistLevelInfo = bikeInfoArray.getJSONObject(i);

			// The level arrives as a string and is parsed to an int; a non-numeric value throws
			// NumberFormatException, which is not a JSONException and is not caught here.
			int key = Integer.valueOf(assistLevelInfo.getString("assistLevel"));
			String value = assistLevelInfo.getString("assistLevelDescription");

			// put couples
			assistMap.put(key, value);
		}
		// build the object to return
		AssistLevelListEntity assistLevelEntity = new AssistLevelListEntity();
		// A repeated assist level keeps the description of its last occurrence, and an empty array
		// gives an empty map rather than null.
		assistLevelEntity.setAssistMap(assistMap);

		return assistLevelEntity;
	}

}
