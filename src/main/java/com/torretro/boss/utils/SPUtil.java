/*
 * Reads and writes the app's persisted settings and cached server data in SharedPreferences, all
 * reached through BsApplication.context. Most values live in the default preferences; order types
 * go to the SP_ORDER file and follow-and-join data to SP_ASSOCIATION. JSON values are stored as
 * strings and parsed on read, giving null when nothing is saved or parsing fails. The checked
 * association and the follow-and-join data are also cached in static fields so repeated reads skip
 * parsing. Writes use commit, which saves synchronously.
 */
package com.torretro.boss.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torretro.boss.BsApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPUtil {
    // sp key
    private static final String KEY_LOCALE = "KEY_LOCALE";
    private static final String KEY_LOGIN_JSON = "KEY_LOGIN_JSON";
    private static final String KEY_LOGIN_JSON_USERNAME = "username";
    private static final String KEY_LOGIN_JSON_PASSWORD = "password";
    private static final String KEY_LOGINUSER_JSON = "KEY_LOGINUSER_JSON";
    private static final String KEY_AUTO_REGISTER_NODE = "KEY_AUTO_REGISTER_NODE";
    private static final String SP_ORDER = "SP_ORDER";

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BsApplication.context);
    }

    public static Editor getDefaultSPEditor() {
        return getDefaultSharedPreferences().edit();
    }

    public static SharedPreferences getOrderSharedPreferences() {
        return BsApplication.context.getSharedPreferences(SP_ORDER, Activity.MODE_PRIVATE);
    }
    public static Editor getOSPEditor() {
        return getOrderSharedPreferences().edit();
    }
    
    
    /**
     * Opens a named private preferences file; MusicUtil and JpushUtil read SOUND_VIBRATE through
     * this.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return BsApplication.context.getSharedPreferences(name, Activity.MODE_PRIVATE);
    }
    
    public static Editor getSPEditore(String name) {
        return getSharedPreferences(name).edit();
    }

    final static String key_order_types = "key_order_types";
    final static String key_lables = "key_lables";

    /**
     * Returns null when no order types have been saved or the stored string is not a JSON array.
     */
    public static JSONArray getOrderTypes() {
        JSONArray array = null;
        String str = getOrderSharedPreferences().getString(key_order_types, null);
        if (str != null) {
            try {
                array = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static void saveOrderTypes(JSONArray types) {
        if (types != null) {
            getOSPEditor().putString(key_order_types, types.toString()).commit();
        }
    }

    /**
     * Labels are stored under key_order_types in the default preferences, not under key_lables;
     * they stay apart from the order types only because those use the SP_ORDER file.
     */
    public static JSONArray getLables() {
        JSONArray array = null;
        String str = getDefaultSharedPreferences().getString(key_order_types, null);
        if (str != null) {
            try {
                array = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static void saveLalbes(JSONArray lables) {
        if (lables != null) {
            getDefaultSPEditor().putString(key_order_types, lables.toString()).commit();
        }
    }
    
    public static JSONObject getLoginJson() {
        JSONObject json = null;
        String js = getDefaultSharedPreferences().getString(KEY_LOGIN_JSON, null);
        if (js!=null) {
            try {
                json = new JSONObject(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    /**
     * json must be non-null; this stored object is what setLogin later reads the username and
     * password fields from.
     */
    public static void saveLoginJson(JSONObject json) {
        Editor edit = getDefaultSPEditor();
        edit.putString(KEY_LOGIN_JSON, json.toString());
        edit.commit();
    }
    
    /**
     * Fills the two fields from the saved login and returns it. When no login is saved it returns
     * null and leaves the fields untouched. If a field is missing the exception is only printed,
     * so the username may already have been set.
     */
    public static JSONObject setLogin(TextView tvUserName,TextView tvPassword) {
        JSONObject json = getLoginJson();
        if (json!=null) {
            try {
                tvUserName.setText(json.getString(KEY_LOGIN_JSON_USERNAME));
                tvPassword.setText(json.getString(KEY_LOGIN_JSON_PASSWORD));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    public static void  saveLocale(String locale) {
        Editor edit = getDefaultSPEditor();
        edit.putString(KEY_LOCALE, locale);
        edit.commit();
    }
    
    public static void saveLoginUserJson(JSONObject loginUserJson) {
        Editor edit = getDefaultSPEditor();
        edit.putString(KEY_LOGINUSER_JSON, loginUserJson.toString());
        edit.commit();
    }
    /**
     * Returns 0 when no login user is saved or the saved object has no numeric id.
     */
    public static long getLoginId() {
        long l = 0;
        try {
            JSONObject json = getLoginUserJson();
            if (json != null)
                l = json.getLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return l;
    }
    public static JSONObject getLoginUserJson() {
        JSONObject logibnUserJson = null ;
        String ljs = getDefaultSharedPreferences().getString(KEY_LOGINUSER_JSON, null);
        if (ljs!=null) {
            try {
                logibnUserJson = new JSONObject(ljs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return logibnUserJson;
    }
    
    public static boolean autoRegisterNode() {
        return getDefaultSharedPreferences().getBoolean(KEY_AUTO_REGISTER_NODE, false) ;
    }

    public static void setAutoRegisterNode(boolean isAutoRegister) {
        getDefaultSPEditor().putBoolean(KEY_AUTO_REGISTER_NODE, isAutoRegister).commit();
    }

    /**
     * Defaults to zh when no locale has been saved.
     */
    public static String getLocale() {
        return getDefaultSharedPreferences().getString(KEY_LOCALE, "zh");
    }

    public static void savePosterLastId(long posterLastId) {
        getDefaultSPEditor().putLong("posterLastId", posterLastId).commit();
    }
    
    public static long getPosterLastId() {
        return getDefaultSharedPreferences().getLong("posterLastId", 0);
    }
    

    private static JSONObject checkedAssociation;

    /**
     * The static cache is updated first; putting null removes the key, so saving null clears both
     * the cache and the stored copy.
     */
    public static void saveCheckedAssociation(JSONObject associationJson) {
        checkedAssociation = associationJson;
        getDefaultSPEditor().putString("checkedAssociationJson",associationJson == null ? null : associationJson.toString()).commit();
    }

    /**
     * Only a non-null value is cached, so after a clear every call reads the preferences again.
     */
    public static JSONObject getCheckedAssociation() {
        if (checkedAssociation != null) {
            return checkedAssociation;
        } else {
            JSONObject json = null;
            String jsons = getDefaultSharedPreferences().getString("checkedAssociationJson", null);
            try {
                json = jsons != null ? new JSONObject(jsons) : null;
                checkedAssociation = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
    
    /**
     * Returns 0 when no association is checked or it lacks a numeric id; the second
     * getCheckedAssociation call is served from the cache.
     */
    public static long getCheckedAssociationId() {
        long associationid = 0l;
        if (getCheckedAssociation() != null) {
            try {
                associationid = getCheckedAssociation().getLong("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return associationid;
    }

    private static JSONObject faj;

    /**
     * Returns the cached object if present, else parses the SP_ASSOCIATION copy and caches it;
     * returns null when nothing is stored or the text does not parse.
     */
    public static JSONObject getMyFollowsAndJoins() {

        JSONObject json;
        if (faj != null) {
            return faj;
        } else {
            String js = getSharedPreferences("SP_ASSOCIATION").getString("MYFOLLOWANDJOINS", null);
            if (js != null) {
                try {
                    json = new JSONObject(js);
                    faj = json;
                    return json;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Stores the raw string in SP_ASSOCIATION and caches its parsed form for later reads.
     */
    public static void saveMyFollowsAndJoins(String json) {
        try {
            faj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSPEditore("SP_ASSOCIATION").putString("MYFOLLOWANDJOINS", json).commit();
    }

    /**
     * Returns the followlist array, or null when no data is saved or the key is missing or not an
     * array; getJoinAssociations does the same for joinlist.
     */
    public static JSONArray getFollowAssociations() {
        try {
            JSONObject myfaj = getMyFollowsAndJoins();
            if (myfaj != null)
                return myfaj.getJSONArray("followlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJoinAssociations() {
        try {
            JSONObject myfaj = getMyFollowsAndJoins();
            if (myfaj != null)
                return myfaj.getJSONArray("joinlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
