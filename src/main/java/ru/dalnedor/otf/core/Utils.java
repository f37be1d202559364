/*
 * Static helpers used across the app: finding views by tag, phone and money text, screen size,
 * status bar color, height animations that show or hide a view, and checks of network and task
 * results that open an error dialog on failure. They also hide the keyboard, test opening hours
 * and adjust colors. The methods keep no state between calls. Result checks report errors through
 * MessageManager, and the money text takes its currency from StorageSettingAppManager.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.legacy.task.KKTask;

public class Utils {
    /**
     * Log tag "otf_" plus this class's simple name; it is public and not final, so any code can
     * reassign it.
     */
    public static String TAG_TEST = "otf_" + Utils.class.getSimpleName();

    /**
     * Walks the tree depth first and collects every descendant whose tag equals the string. A
     * child group's matches are added before the group itself, and the root's own tag is never
     * checked.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Strips every non-digit, then inserts mask characters by digit count. E.g. "9141234567"
     * becomes "(914) 123-45-67": "(" at 0, ") " at 4 above 3 digits, "-" at 9 from 6 digits and at
     * 12 from 8. Each offset counts the characters added before it, so the steps must keep this
     * order. Empty or digitless input gives "(".
     */
    public static String FormatPhoneText(String text) {
        text = text.replaceAll("\\D+","");
        int len = text.length();
        StringBuilder mb = new StringBuilder(text);
        if (len == 0) {
            mb.insert(0, "(");
            return mb.toString();
        }

        if (len >= 1) {
            mb.insert(0, "(");
        }
        if (len > 3) {
            mb.insert(4, ") ");
        }
        if (len >= 6) {
            mb.insert(9, "-");
        }
        if (len >= 8) {
            mb.insert(12, "-");
        }

        return mb.toString();
    }

    /**
     * Both size helpers read the default display's metrics, in pixels rather than dp.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * The context is cast to Activity, so it must be one. setStatusBarColor exists only from
     * Lollipop, so older devices keep their color.
     */
    public static void setColorStatusBar(Context context, int color) {
        Window window = ((Activity) context).getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * Grows v from 1 px to targetHeight, or to its measured height when targetHeight is -1, at 1
     * dp per ms: 300 px at density 2 takes 150 ms. On the last frame the height becomes
     * WRAP_CONTENT, so later content changes still resize the view.
     */
    public static void expand(final View v, final int targetHeight) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int vHeight = v.getMeasuredHeight();
        int targetHeightNew = (targetHeight == -1) ? vHeight : targetHeight;
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = (int) (targetHeightNew * interpolatedTime);
                v.getLayoutParams().height = newHeight >= targetHeightNew ? ViewGroup.LayoutParams.WRAP_CONTENT : newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int duration = (int) (targetHeightNew / v.getContext().getResources().getDisplayMetrics().density);

        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Shrinks v from its measured height to 0, then sets GONE so it takes no space. duration only
     * acts as a flag: -1 makes it instant, and any other value gives 1 dp per ms, e.g. 200 px at
     * density 2 takes 100 ms. An unmeasured view has height 0 here.
     */
    public static void collapse(final View v, final int duration) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = 0;
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        if (duration != -1) {
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            a.setDuration(0);
        }
        v.startAnimation(a);
    }

    public static boolean checkResponseSuccess(Activity context, Response response) {
        return checkResponseSuccess(context, response, false);
    }

    /**
     * Checks run in order: a null response shows Err-1-1 and a null body Err-1-2, both returning
     * false. A body that is not a CommonResult counts as success without further checks.
     * closeActivity selects the closing dialog over the plain one.
     */
    public static boolean checkResponseSuccess(Activity context, Response response, boolean closeActivity) {
        if (response == null) {
            if (closeActivity) {
                MessageManager.showCloseErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-1");
            } else MessageManager.showErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-1");
            return false;
        }
        if (response.body() == null) {
            if (closeActivity) {
                MessageManager.showCloseErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-2");
            } else MessageManager.showErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-2");
            return false;
        }
        if (!(response.body() instanceof CommonResult)) {
            return true;
        }

        CommonResult commonResult = (CommonResult) response.body();

        // A failure shows its description, or a placeholder if that text is empty, and returns
        // false. The exact description compared below is the one exception: it returns true with
        // no dialog.
        if (!commonResult.isSuccess()) {
            String errorText = commonResult.getErrDescription();

            if (commonResult.getErrDescription().equals("Пользователь не найден")) {
                return true;
            }

            if (errorText.isEmpty()) {
                errorText = "[Текст описания ошибки отсутствует]";
            }
            if (closeActivity) {
                MessageManager.showCloseErrorDialog(context, errorText);
            } else MessageManager.showErrorDialog(context, errorText);
            return false;
        }

        return true;
    }

    /**
     * The same checks for a KKTask: null task gives Err-1-1, null Result gives Err-1-2, and a
     * failed Result gives its description or the placeholder. Only the plain dialog is used, and
     * no description is exempt.
     */
    public static <T extends KKTask> boolean checkOnSuccess(Context context, T task) {
        if (task == null) {
            MessageManager.showErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-1");
            return false;
        }
        if (task.Result == null) {
            MessageManager.showErrorDialog(context, context.getResources().getString(R.string.app_error_sorry) + " Err-1-2");
            return false;
        }

        if (!task.Result.isSuccess()) {
            String errorText = task.Result.getErrDescription();
            if (errorText.isEmpty()) {
                errorText = "[Текст описания ошибки отсутствует]";
            }
            MessageManager.showErrorDialog(context, errorText);
            return false;
        }
        return true;
    }

    /**
     * The whole part is truncated toward zero and, only at 4 to 6 characters, gets a space before
     * its last three. The fraction is copied from the float's own text. E.g. "12345.5" gives "12
     * 345.5", while "250" stays "250". Text that Float.valueOf cannot parse throws
     * NumberFormatException.
     */
    public static String formatBalance(String textBalance) {

        float aFloat = Float.valueOf(textBalance);
        int iFloat = (int) aFloat;

        String res = iFloat + "";

        if (res.length() == 4) {
            res = new StringBuffer(res).insert(1, " ").toString();
        } else if (res.length() == 5) {
            res = new StringBuffer(res).insert(2, " ").toString();
        } else if (res.length() == 6) {
            res = new StringBuffer(res).insert(3, " ").toString();
        }

        if (aFloat != iFloat) {
            String fractionText = aFloat + "";
            fractionText = fractionText.substring(fractionText.indexOf("."), fractionText.length());
            res = res + fractionText;

        }


        return res;
    }

    /**
     * The window token comes from the focused view, so with no focus it returns early.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Returns whether timeCurrent lies in [openTime, closeTime), with times as H:mm or HH:mm and
     * closeTime allowed past midnight. Any time outside 00:00–23:59 returns true, as does a parse
     * error. All three parse onto one day, and later steps move some a day ahead to order them.
     */
    public static boolean checkTimeRange(String openTime, String closeTime, String timeCurrent) {
        // pad single-digit hours with "0" so the times match the HH:mm format
        if (openTime.length() == 4)
            openTime = "0" + openTime;
        if (closeTime.length() == 4)
            closeTime = "0" + closeTime;
        if (timeCurrent.length() == 4)
            timeCurrent = "0" + timeCurrent;

        if (!openTime.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])") || !closeTime.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])") || !timeCurrent.matches("([0-1][0-9]|2[0-3]):([0-5][0-9])")) {
            return true;
        }

        Date time1;
        try {
            time1 = new SimpleDateFormat("HH:mm").parse(openTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(time1);

        Date timeDateNow;
        try {
            timeDateNow = new SimpleDateFormat("HH:mm").parse(timeCurrent);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(timeDateNow);

        Date time2;
        try {
            time2 = new SimpleDateFormat("HH:mm").parse(closeTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(time2);
        // Example 09:00–18:00 at 12:00: now and open move a day ahead, and close follows because
        // now is after it, so now < close gives true. At 20:00 only open moves ahead, now falls
        // before it, and the result is false. For 22:00–02:00 at 23:00 only close moves, giving
        // true. Equal open and close give true at any time.
        if (timeDateNow.compareTo(time2) < 0) {
            nowDate.add(Calendar.DATE, 1);
            timeDateNow = nowDate.getTime();
        }

        if (time1.compareTo(time2) < 0) {
            calendar1.add(Calendar.DATE, 1);
            time1 = calendar1.getTime();
        }

        boolean result = false;

        if (timeDateNow.before(time1)) {
            System.out.println(" Time is Lesser ");
        } else {
            if (timeDateNow.after(time2)) {
                calendar2.add(Calendar.DATE, 1);
                time2 = calendar2.getTime();
            }

            System.out.println("Comparing , Start Time /n " + time1);
            System.out.println("Comparing , End Time /n " + time2);
            System.out.println("Comparing , Current Time /n " + timeDateNow);

            if (timeDateNow.before(time2)) {
                System.out.println("RESULT, Time lies b/w");
                result = true;
            } else {
                System.out.println("RESULT, Time does not lies b/w");
            }
        }

        return result;
    }

    /**
     * Keeps hue and saturation and scales brightness to 10%, e.g. 0.8 becomes 0.08. HSVToColor
     * returns the color fully opaque.
     */
    public static  int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.1f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Alpha becomes 100 of 255, about 39% opaque, and the RGB parts stay.
     */
    public static int opacityColor(int color) {
        color = ColorUtils.setAlphaComponent(color, 100);
        return color;
    }

    public static String formatMoney(float money) {
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        // 340 is the most fraction digits DecimalFormat keeps, so none are rounded off. Digits use
        // the default locale with no grouping; e.g. 150f gives "150 " plus the currency text. The
        // float goes through its own shortest text, so 150.1f gives "150.1", not its double's tail.
        df.setMaximumFractionDigits(340);
        return df.format(Double.parseDouble(Float.toString(money))) + " " + StorageSettingAppManager.getCurrencyText();
    }

    /**
     * Brightness is 0.299 R + 0.587 G + 0.114 B, and darkness is 1 minus brightness/255, so only
     * brightness of 204 or more counts as light. Pure red (76) gives darkness of about 0.70, which
     * is dark. Alpha is ignored.
     */
    public static boolean isColorDark(int color) {
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<=0.2){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }


}
