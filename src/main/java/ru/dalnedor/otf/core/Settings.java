/*
 * Persists user-level data in the app's default SharedPreferences: the saved address list and the
 * user object as Gson JSON, splash image URLs, a test-mode flag and the chosen city project id.
 * Every write uses apply(), so the value is visible to reads right away while the disk write
 * happens in the background. Addresses are changed by reading the whole list, editing it and
 * writing it back.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.User;

public class Settings {

    /**
     * Removes every key in the default preferences file, not only the ones this class writes.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    public static void setAddressList(Context context, List<Address> items) {
        Gson gson = new Gson();
        // The TypeToken keeps the element type List<Address> for Gson, so getAddressList can read
        // the same shape back.
        String list = gson.toJson(items, new TypeToken<List<Address>>() {
        }.getType());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("address_list", list).apply();
    }

    /**
     * Returns an empty list when nothing has been stored; otherwise it returns whatever Gson
     * parses from the stored JSON.
     */
    public static List<Address> getAddressList(Context context) {
        Gson gson = new Gson();
        String addressList = PreferenceManager.getDefaultSharedPreferences(context).getString("address_list", null);
        List<Address> items;
        if (addressList == null) {
            items = new ArrayList<>();
        } else {
            items = gson.fromJson(addressList, new TypeToken<List<Address>>() {
            }.getType());
        }
        return items;
    }


    /**
     * Removes only the first address with the id and then rewrites the whole list; an unknown id
     * rewrites the list unchanged.
     */
    public static void deleteAddress(Context context, int addressID) {
        List<Address> addresses = getAddressList(context);
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == addressID) {
                addresses.remove(i);
                break;
            }
        }
        setAddressList(context, addresses);
    }

    public static void setUser(User user, Context context) {
        Gson gson = new Gson();
        String userString = gson.toJson(user);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", userString).apply();
    }

    /**
     * Returns null when no user is stored or when the stored JSON can't be parsed.
     */
    public static User getUser(Context context) {
        User user = null;
        String userSerialized = PreferenceManager.getDefaultSharedPreferences(context).getString("user", null);
        if (userSerialized == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            user = gson.fromJson(userSerialized, User.class);
        } catch (NumberFormatException | JsonSyntaxException e) {
            // Replaces the unparseable value with Gson's JSON for null, so later reads get null
            // instead of failing again.
            setUser(null, context);
        }
        return user;
    }

    public static void setSplashImage(String url, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("splash_image", url).apply();
    }

    /**
     * An empty string means no splash image has been saved yet; the top and bottom variants below
     * follow the same rule.
     */
    public static String getSplashImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("splash_image", "");
    }

    public static void setTopSplashImage(String url, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("top_splash_image", url).apply();
    }

    public static String getTopSplashImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("top_splash_image", "");
    }

    public static void setBottomSplashImage(String url, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bottom_splash_image", url).apply();
    }

    public static String getBottomSplashImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("bottom_splash_image", "");
    }

    public static boolean isTestMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("test", false);
    }

    public static void setTestMode(boolean test, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("test", test).apply();
    }

    /**
     * Returns an empty string when no city has been chosen; this is the project id that
     * Repository.getCityByID matches against.
     */
    public static String getCity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("city_project_id", "");
    }

    public static void setCity(String id,Context context) {
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city_project_id", id ).apply();
    }

}
