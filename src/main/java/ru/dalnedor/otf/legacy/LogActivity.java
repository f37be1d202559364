/*
 * Base activity giving subclasses a ToLog method that writes debug messages only when isTest is
 * true.
 */
package ru.dalnedor.otf.legacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ru.dalnedor.otf.legacy.listener.IToLog;

public abstract class LogActivity extends AppCompatActivity implements IToLog {

    public String TAG_TEST = "otf_"+getClass().getSimpleName();
    public boolean isTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void ToLog(String message) {
        // тэг лога не длиннее 23 символов
        String tag;
        // For example, otf_SelectRegionActivity has 24 characters and is cut to
        // otf_SelectRegionActivit.
        if (TAG_TEST.length()>23)
            tag = TAG_TEST.substring(0,23);
        else
            tag = TAG_TEST;
        if(isTest)
            Log.d(tag, message);
    }

}
