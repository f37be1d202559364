package ru.dalnedor.otf.core.model;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Settings;

/**
 * Request parameters for the server; every request starts with "appID", and with "user_phone"
 * when a user is stored (the server charges bonuses off that user's balance).
 */
public class PostParams extends JSONObject {

    public PostParams() {
        super();
        put("appID", App.getAppID());
        User user = Settings.getUser(App.getInstance());
        if (user != null && user.getPhone() != null) {
            put("user_phone", user.getPhoneWithoutPlus());
        }
    }
}
