/*
 * Converts between server JSON and the SDK's models. getResponseData turns a Retrofit response
 * into a JSONObject, and the parse methods turn its "data" or "packages" array into CountryCode or
 * PackagesModel lists. The other methods build small JSON strings for a native alert, a webview
 * alert and a payment log entry. getResponseData can return null, and the parsers dereference
 * their argument without a check, so that null must be handled before parsing. Parse and build
 * errors are printed and turned into a partial list or a null string instead of being thrown.
 */
package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.selrifen.v5.model.CountryCode;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class JsonUtil {
	// Tracks a non-200 HTTP status of a server response
	public static void getResponseHTTPStatus(
			Response<ResponseBody> response,
			FirebaseAnalytics mFirebaseAnalytics, String apiPath) {

		// Any code other than 200 is reported, including other 2xx codes such as 201 or 204; a 200
		// reports nothing.
		if (response.code() != 200) {
			// Tracking firebase
			FirebaseTracking.trackAPIErrorHttp(mFirebaseAnalytics, apiPath,
					response.code());
		}
	}

	/**
	 * Reads the whole body as a string and parses it as one JSON object. Returns null when the
	 * response or body is null, and also when reading or parsing fails, for example for a body of
	 * "[1,2]" or plain text. OkHttp's string() consumes the body, so it cannot be read a second
	 * time.
	 */
	public static JSONObject getResponseData(Response<ResponseBody> response) {
		if (response != null && response.body() != null) {
			JSONObject data = null;
			try {
				String result = response.body().string();
				data = new JSONObject(result);
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}

			return data;
		}

		return null;
	}

	/**
	 * Builds one CountryCode per element of the "data" array, and each element needs the string
	 * fields country, name and code. A missing field stops the loop, and the countries added
	 * before it are still returned. A missing "data" array gives an empty list.
	 */
	public static List<CountryCode> parseCountryCode(JSONObject jsonObject) {
		List<CountryCode> countryCodes = new ArrayList<>();
		JSONArray countryCodeArr;
		try {
			countryCodeArr = jsonObject.getJSONArray("data");
			for (int i = 0, length = countryCodeArr.length(); i < length; i++) {
				JSONObject countryCodeObj = countryCodeArr.getJSONObject(i);
				CountryCode countryCode = new CountryCode();
				countryCode.setCountry(countryCodeObj.getString("country"));
				countryCode.setName(countryCodeObj.getString("name"));
				countryCode.setCode(countryCodeObj.getString("code"));
				countryCodes.add(countryCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return countryCodes;
	}

	/**
	 * Nests the alert under a "native" key. For example, ("Hi", "Body", null, true, false) gives
	 * an object holding title "Hi", content "Body" and button {"ok":1}. A false flag leaves its
	 * key out instead of writing 0, and "url" is written only when it is non-empty.
	 */
	public static String nativeAlertJSonString(String title, String content, String url, boolean ok, boolean cancel) {
		try {
			JSONObject jobject = new JSONObject();
			JSONObject jButtonobj = new JSONObject();
			if (ok) {
				jButtonobj.put("ok", 1); // 1 the ok button is displayed. Otherwise, it is not displayed.
			}
			if (cancel) {
				jButtonobj.put("cancel", 1); // 1 the cancel button is displayed. Otherwise, it is not displayed.
			}
			JSONObject alertObj = new JSONObject();
			alertObj.put("title", title);
			alertObj.put("content", content);
			alertObj.put("button", jButtonobj);
			if (!TextUtils.isEmpty(url) && url != null) {
				alertObj.put("url", url);
			}
			jobject.put("native", alertObj);

			return jobject.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Has the same shape as the native alert, but under a "webview" key with only a title and an
	 * optional url. With an empty url this gives {"webview":{"title":...}}.
	 */
	public static String webviewAlertJSonString(String title, String url) {
		try {
			JSONObject jobject = new JSONObject();
			JSONObject alertObj = new JSONObject();
			alertObj.put("title", title);
			if (!TextUtils.isEmpty(url) && url != null) {
				alertObj.put("url", url);
			}
			jobject.put("webview", alertObj);

			return jobject.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

    /**
     * The receipt is stored as a JSON string value rather than as a nested object, so any JSON it
     * contains ends up escaped inside the output.
     */
    public static String createLogGooglePayment(String responseData, String state, String target, String signature) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("receipt", responseData);
            jObject.put("state", state);
            jObject.put("target", target);
            jObject.put("signature", signature);
            return jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * With a null or empty packageID, every entry of "packages" becomes a model. Otherwise the
	 * loop stops at the first entry whose packageId matches, so the list holds at most one item,
	 * and none when nothing matches. An absent "image" is stored as an empty icon. On a
	 * JSONException, the items built so far are returned: if the third of five packages lacks
	 * "unit", only the first two are kept.
	 */
	public static List<PackagesModel> parsePackages(JSONObject listObject, String packageID) {
		List<PackagesModel> packagesList = new ArrayList<>();
		JSONArray packagesArr;
		try {
			packagesArr = listObject.getJSONArray("packages");
			for (int i = 0, length = packagesArr.length(); i < length; i++) {
				JSONObject packagesObj = packagesArr.getJSONObject(i);
				if(TextUtils.isEmpty(packageID)) {
					PackagesModel packages = new PackagesModel();
					packages.setPackageId(packagesObj.getString("packageId"));
					packages.setValue(packagesObj.getString("value"));
					packages.setCurrency(packagesObj.getString("currency"));
					packages.setAmount(packagesObj.getString("amount"));
					packages.setUnit(packagesObj.getString("unit"));

					if (packagesObj.has("image")) {
						packages.setIcon(packagesObj.getString("image"));
					} else {
						packages.setIcon("");
					}

					packagesList.add(packages);
				} else {
					// Each entry checked before the match must have a packageId string. Otherwise
					// getString throws, and the still-empty list is returned.
					if(packageID.equals(packagesObj.getString("packageId"))) {
						PackagesModel packages = new PackagesModel();
						packages.setPackageId(packagesObj.getString("packageId"));
						packages.setValue(packagesObj.getString("value"));
						packages.setCurrency(packagesObj.getString("currency"));
						packages.setAmount(packagesObj.getString("amount"));
						packages.setUnit(packagesObj.getString("unit"));

						if (packagesObj.has("image")) {
							packages.setIcon(packagesObj.getString("image"));
						} else {
							packages.setIcon("");
						}

						packagesList.add(packages);

						break;
					}
				}
			}
			return packagesList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return packagesList;
	}
}
