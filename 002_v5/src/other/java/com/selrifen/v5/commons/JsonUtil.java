/*
 * Turns Retrofit responses into org.json objects, parses them into CountryCode and PackagesModel
 * lists, and builds small JSON strings for native alerts, webview alerts and Google payment logs.
 * getResponseData gives the JSONObject that parseCountryCode and parsePackages take. Check it for
 * null first, since the parsers use their argument directly and catch only JSONException. On a
 * malformed payload the parsers return what they parsed before the failure, and the builders
 * return null.
 */
package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.model.CountryCode;
import com.selrifen.v5.model.PackagesModel;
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

    /**
     * Only codes other than 200 are reported to Firebase, so another 2xx such as 204 is still
     * tracked as an error. Unlike getResponseData, this needs a non-null response.
     */
    public static void getResponseHTTPStatus(Response<ResponseBody> response, FirebaseAnalytics mFirebaseAnalytics, String endpoint) {
        if ((response.code() != 200)) {
            GMOFBEventTracking.trackAPIErrorHttp(mFirebaseAnalytics, endpoint, response.code());
        }
    }

    /**
     * ResponseBody.string() reads and consumes the whole stream, so the body can be read only
     * once. Null comes back for a null response, a null body (Retrofit's case for non-2xx, whose
     * content sits in errorBody), an I/O failure, or text that is not a JSON object, such as a
     * top-level array.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        if (response != null) {
            if (response.body() != null) {
                try {
                    String result = response.body().string();
                    return new JSONObject(result);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Expects {"data":[{"country","name","code"},...]} and reads each field with getString, so a
     * missing key throws and ends the loop. If the third element lacks "code", the two entries
     * already added are returned. A missing "data" array gives an empty list.
     */
    public static List<CountryCode> parseCountryCode(JSONObject jsonObject) {
        List<CountryCode> countryCodes = new ArrayList<CountryCode>();
        try {
            JSONArray countryCodeArr = jsonObject.getJSONArray("data");
            final int length = countryCodeArr.length();
            for (int i = 0; i < length; i++) {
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
     * Builds {"native":{"title","content","button":{...},"url"}}. Each true flag adds its key with
     * value 1: ok=true and cancel=false give "button":{"ok":1}, and both false give an empty
     * object. TextUtils.isEmpty is true for null and "", so either leaves "url" out.
     */
    public static String nativeAlertJSonString(String title, String content, String url, boolean ok, boolean cancel) {
        try {
            JSONObject jsonObj = new JSONObject();

            JSONObject pnObjButton = new JSONObject();
            if (ok)
                pnObjButton.put("ok", 1);
            if (cancel)
                pnObjButton.put("cancel", 1);

            JSONObject pnObj = new JSONObject();
            pnObj.put("title", title);
            pnObj.put("content", content);
            pnObj.put("button", pnObjButton);
            if (!TextUtils.isEmpty(url) && url != null)
                pnObj.put("url", url);

            jsonObj.put("native", pnObj);
            return jsonObj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same url rule as nativeAlertJSonString and builds {"webview":{"title","url"}}.
     */
    public static String webviewAlertJSonString(String title, String url) {
        try {
            JSONObject jsonObj = new JSONObject();

            JSONObject pnObj = new JSONObject();
            pnObj.put("title", title);
            if (!TextUtils.isEmpty(url) && url != null)
                pnObj.put("url", url);

            jsonObj.put("webview", pnObj);
            return jsonObj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * responseData is stored under "receipt". A null argument makes JSONObject.put remove that
     * key, so it is simply absent.
     */
    public static String createLogGooglePayment(String responseData, String state, String target, String signature) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receipt", responseData);
            jsonObject.put("state", state);
            jsonObject.put("target", target);
            jsonObject.put("signature", signature);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty or null packageID returns every entry. Otherwise the loop stops at the first entry
     * whose "packageId" matches, so the list holds at most one item, or none if nothing matches.
     * "image" is optional and defaults to ""; a missing required field stops parsing.
     */
    public static List<PackagesModel> parsePackages(JSONObject jsonObject, String packageID) {
        List<PackagesModel> packagesList = new ArrayList<PackagesModel>();
        try {
            JSONArray packagesArr = jsonObject.getJSONArray("packages");
            final int length = packagesArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject packagesObj = packagesArr.getJSONObject(i);

                if (TextUtils.isEmpty(packageID)) {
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
                    if (packageID.equals(packagesObj.getString("packageId"))) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packagesList;
    }
}
