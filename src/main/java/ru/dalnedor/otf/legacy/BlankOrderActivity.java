/*
 * Drives an order form where the user enters contact details, picks delivery or pickup, a time,
 * cash or card and a payment method, then submits. onCreate reads the delivery and pickup slot
 * lists from Repository, builds the action bar, binds views and listeners, then applies theme
 * colors. The choices live in int mode fields and in the deliveryDate, deliveryTime and pickupTime
 * strings. createOrder checks them against working hours, and createTaskCreateOrder sends them as
 * a JSONObject to a background task. ShowResult saves the user's name and phone, then opens the
 * success screen or PaymentActivity, whose result onActivityResult handles.
 */
package ru.dalnedor.otf.legacy;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.PaymentActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.DeliveryTime;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.legacy.listener.ICallbackResult;
import ru.dalnedor.otf.legacy.listener.IPreloader;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * Activity бланка заказа для пользователя.
 * Форма, в которую пользователь вводит данные для доставки.
 */
public class BlankOrderActivity extends LogActivity implements IPreloader, ICallbackResult {

    //region Переменные

    // Элементы UI
    private ImageView ivBack;
    /**
     * Title label inside the custom action bar view. It stays null until settingActionBar runs,
     * which is why setTitle and updateUIScheme check it before use.
     */
    private TextView tv_title_activity;
    private TextView tv_caption_contact_data;
    private TextView tv_name_client;
    private TextView tv_phone;
    private TextView tv_caption_address_delivery;
    private TextView tv_caption_self_delivery;
    private TextView tv_time_self_delivery;
    private TextView tv_date_delivery;
    private TextView tv_time_delivery;
    private TextView tv_area_delivery_value;
    private TextView tv_caption_type_payment;
    private TextView tv_caption_addition_info;
    private LinearLayout row_container_point_self_delivery;
    private TextView tv_name_point_self_delivery;
    private TextView tv_btn_create_order;
    private TextView tv_payment_internet;
    private TextView tv_payment_by_courier;
    private TextView tv_payment_by_card_on_place;

    /**
     * Region row. It is shown only when Repository holds more than one region, and tapping its
     * value label opens SelectRegionActivity.
     */
    private LinearLayout row_container_region;

    private EditText et_name_client;
    private EditText et_phone;
    private EditText et_phone_dest;
    private EditText et_name_dest;
    private EditText et_city;
    private EditText et_metro;
    private EditText et_street;
    private EditText et_house;
    private EditText et_flat;
    private EditText et_entrance;
    private EditText et_floor;
    /**
     * Change amount for cash payment. createTaskCreateOrder sends it as oddMoney whatever payment
     * type is chosen.
     */
    private EditText et_odd_money;
    /**
     * Person count, sent as instrumentAmount. validateFields requires it only when the settings
     * show its row.
     */
    private EditText et_count_men;
    private EditText et_comment;

    private TextView tv_in_one_hour;
    private TextView tv_other_time;
    private LinearLayout ll_holder_time_self_delivery;
    private TextView tv_type_get_order_1;
    private TextView tv_type_get_order_2;
    private TextView tv_type_payment_1;
    private TextView tv_type_payment_2;

    /**
     * These two reset labels are bound in updateUIScheme, not in initObject.
     * setVisibilityTimeSelector(true) uses tv_reset_time, and onCreate's call order binds it
     * before any selector can open.
     */
    private TextView tv_reset_date;
    private TextView tv_reset_time;
    private TextView tv_zones_delivery;

    private LinearLayout holder_address_delivery;
    private LinearLayout holder_self_delivery;
    private LinearLayout holder_type_payment_2;
    private LinearLayout holder_type_payment_3;
    private LinearLayout ll_holder_need_odd_money;
    private LinearLayout ll_holder_card_payment;

    /**
     * Date and slot selector panels. They are shown and hidden with a fade by
     * setVisibilityDateSelector and setVisibilityTimeSelector, and touching either one closes it.
     */
    private LinearLayout ll_date;
    private LinearLayout ll_time;
    private LinearLayout picker_time_work;
    /**
     * The day, month, hour and minute pickers form the free date-time selector used when the
     * date-time setting is 3. numberPickerTime holds the slot labels for the shared time selector.
     */
    private NumberPicker numberPickerDay;
    private NumberPicker numberPickerMonth;
    private NumberPicker numberPickerHour;
    private NumberPicker numberPickerMinute;
    private NumberPicker numberPickerTime;
    //endregion

    //region Объекты

    Basket mBasket;
    /**
     * Basket from App. It supplies the gift message, promo code and item parameters for the
     * request, and it is cleared once the order completes.
     */
    ITaskManager taskManager;
    /**
     * Pickup slots offered for a custom pickup time, used while currentTypeSelectingDateTime is 2.
     * The list is read once in onCreate.
     */
    private List<DeliveryTime> availableDeliveryTimeByUser;
    /**
     * Delivery slots, used while currentTypeSelectingDateTime is 1. The list is read once in
     * onCreate, and the first entry's text labels the delivery time row at start.
     */
    private List<DeliveryTime> availableDeliveryTime;
    /**
     * Order-creation task, kept across submits. createTaskCreateOrder reuses it while it is
     * pending, ignores submits while it runs, and asks taskManager for a new one once it has
     * finished. ShowResult reads its Result.
     */
    KKTask<CreateOrderResult> createOrderTask;
    //endregion

    //region Константы
    // Цветовая палитра
    private final String COLOR_WHITE = "#FFFFFF";
    /**
     * Theme colors as text from Repository settings. They are read when the activity object is
     * constructed, before onCreate, and each is later passed to Color.parseColor, which throws
     * IllegalArgumentException on text it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
    private final String COLOR_TEXT_CAPTION_SECTION = Repository.getSettingValue("TSNTemplatedOrderTableView", "customSectionViewTextColor");
    private final String COLOR_BACK_CAPTION_SECTION = Repository.getSettingValue("TSNTemplatedOrderTableView", "customSectionViewBackgroundColor");
    private final String COLOR_TEXT_DESCRIPTION_LABEL = Repository.getSettingValue("TSNTemplatedDescriptionLabel", "customTextColor");
    private final String COLOR_SEPARATOR = Repository.getSettingValue("TSNTemplatedSeparatorView", "customBackgroundColor");
    private final String COLOR_TEXT_TIME_BTN = Repository.getSettingValue("TSNTemplatedOrderTimeButton", "customTextColor");
    private final String COLOR_BTN_TEXT = Repository.getSettingValue("TSNTemplatedButton", "customTextColor");
    private final String COLOR_BTN_BACK = Repository.getSettingValue("TSNTemplatedButton", "customBackgroundColor");
    private final String COLOR_TINT_SWITCH = Repository.getSettingValue("TSNTemplatedSegmentedControl", "customTintColor");

    /**
     * Bounds of the hour picker. adjustPickers raises the minimum for today but never past
     * MAX_HOUR.
     */
    private final int MIN_HOUR = 0;
    private final int MAX_HOUR = 23;

    //endregion

    //region Параметры, типы

    int currentTypeGetOrder = 1; // 1 - доставка, 2 - самовывоз
    /**
     * currentTypePayment and currentMethodPayment move together. Choosing card sets method 2 for
     * delivery or 3 for pickup, and switching the order type while card is chosen moves the method
     * the same way. Choosing cash leaves the method as it was, but createTaskCreateOrder then
     * sends payment type 0.
     */
    int currentTypePayment = 0; // 0 - не установлен, 1 - наличными, 2 - картой
    int currentMethodPayment = 0; // 0 - не установлен, 1 - онлайн, 2 - курьеру, 3 - в точке

    /**
     * deliveryDate is used in date-time mode 3. It holds the nearest-time string, or the text
     * built by onClickApplyDate from the date_time_format resource.
     */
    private String deliveryDate = ""; // дата и время доставки
    /**
     * deliveryTime holds the applied delivery slot label, or the nearest-time string set in
     * onCreate or by a reset. When it is empty, createOrder and createTaskCreateOrder fall back to
     * deliveryDate.
     */
    private String deliveryTime = ""; // время доставки
    /**
     * pickupTime stays empty until a pickup slot is applied. It is checked and sent only while
     * currentTypeSelectingDateTime is 2.
     */
    private String pickupTime = ""; // время самовывоза

    /**
     * The pickup options write this field too: "in one hour" sets 1 and "other time" sets 2. The
     * two time rows also set 1 or 2 before opening the slot selector. The field therefore both
     * picks the slot list and records whether a custom pickup time is wanted.
     */
    private int currentTypeSelectingDateTime = 0; // 0 - не установлен, 1 - доставка, 2 - самовывоз
    /**
     * Copy of the region shown in the form. Repository keeps the value that validation and the
     * request read.
     */
    Region selectedRegion = null;

    /**
     * Managed dialog id, passed to showDialog and matched in onCreateDialog.
     */
    private final int ID_DIALOG_SELECT_POINT_SELF_DELIVERY = 1;

    //endregion

    public void setSelectedRegion(Region selectedRegion) {
        // Stores the region and updates its label, showing a "not chosen" text for null. The label
        // guard lets this run before the view is bound.
        this.selectedRegion = selectedRegion;
        if (tv_area_delivery_value != null)
            tv_area_delivery_value.setText(selectedRegion == null ? "Не выбран" : this.selectedRegion.getTextValue());
    }

    //region Основой метод
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already holds while LogActivity's own onCreate
        // runs.
        this.isTest = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_order);
        // The call order below matters. settingActionBar creates the title and back views, and
        // initObject binds the form views. updateUIScheme colors both without null checks on most
        // of them, and setTitle writes into the title view, so both calls must come after those
        // two.
        ToLog("begin onCreate");

        // получим доступное время
        availableDeliveryTimeByUser = Repository.getAvaiableDeliveryTimeByUser();
        availableDeliveryTime = Repository.getDeliveryTimeList();

        // настройка ActionBar
        settingActionBar();

        // Инициация объектовъ
        initObject();

        // Применение цветовой палитры
        updateUIScheme();

        // установим заголовок
        setTitle("Оформление заказа");
    }

    /**
     * The region is read from Repository again on every resume, so the label follows a region set
     * there while this screen was away. This also runs after onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSelectedRegion(Repository.getSelectedRegion());
    }
    //endregion

    //region Лиши
    private void initObject(){
        // Binds every form view, attaches listeners and sets the starting state: delivery, cash,
        // no payment method, and pickup "in one hour". It then shows or hides optional rows from
        // StorageSettingAppManager flags and turns off wrapping on the pickers.
        mBasket = App.getBasket();

        // Source of the order-creation task in createTaskCreateOrder.
        taskManager = App.getTaskManager();
        tv_caption_contact_data = (TextView)findViewById(R.id.tv_caption_contact_data);
        tv_name_client = (TextView)findViewById(R.id.tv_name_client);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_caption_address_delivery = (TextView)findViewById(R.id.tv_caption_address_delivery);
        tv_date_delivery = (TextView)findViewById(R.id.tv_date_delivery);
        tv_time_delivery = (TextView)findViewById(R.id.tv_time_delivery);
        tv_caption_type_payment = (TextView)findViewById(R.id.tv_caption_type_payment);
        tv_caption_addition_info = (TextView)findViewById(R.id.tv_caption_addition_info);
        tv_btn_create_order = (TextView)findViewById(R.id.tv_btn_create_order);
        tv_caption_self_delivery = (TextView)findViewById(R.id.tv_caption_self_delivery);
        tv_time_self_delivery = (TextView)findViewById(R.id.tv_time_self_delivery);

        tv_payment_internet = (TextView)findViewById(R.id.tv_payment_internet);
        tv_payment_by_courier = (TextView)findViewById(R.id.tv_payment_by_courier);
        tv_payment_by_card_on_place = (TextView)findViewById(R.id.tv_payment_by_card_on_place);

        tv_other_time = (TextView)findViewById(R.id.tv_other_time);
        tv_in_one_hour = (TextView)findViewById(R.id.tv_in_one_hour);
        ll_holder_time_self_delivery = (LinearLayout) findViewById(R.id.ll_holder_time_self_delivery);

        tv_type_get_order_1 = (TextView) findViewById(R.id.tv_type_get_order_1);
        tv_type_get_order_2 = (TextView) findViewById(R.id.tv_type_get_order_2);

        holder_address_delivery = (LinearLayout) findViewById(R.id.holder_address_delivery);
        holder_self_delivery = (LinearLayout) findViewById(R.id.holder_self_delivery);

        holder_type_payment_2 = (LinearLayout) findViewById(R.id.holder_type_payment_2);
        holder_type_payment_3= (LinearLayout) findViewById(R.id.holder_type_payment_3);

        ll_holder_need_odd_money= (LinearLayout) findViewById(R.id.ll_holder_need_odd_money);
        ll_holder_card_payment= (LinearLayout) findViewById(R.id.ll_holder_card_payment);

        tv_type_payment_1= (TextView) findViewById(R.id.tv_type_payment_1);
        tv_type_payment_2= (TextView) findViewById(R.id.tv_type_payment_2);

        tv_area_delivery_value = (TextView)findViewById(R.id.tv_area_delivery_value);
        tv_name_point_self_delivery = (TextView)findViewById(R.id.tv_name_point_self_delivery);

        row_container_region = (LinearLayout)findViewById(R.id.row_container_region);
        row_container_point_self_delivery = (LinearLayout)findViewById(R.id.row_container_point_self_delivery);

        tv_zones_delivery = (TextView)findViewById(R.id.tv_zones_delivery);

        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        picker_time_work = (LinearLayout) findViewById(R.id.picker_time_work);
        numberPickerDay = (NumberPicker)findViewById(R.id.numberPickerDay);
        numberPickerMonth = (NumberPicker)findViewById(R.id.numberPickerMonth);
        numberPickerHour = (NumberPicker)findViewById(R.id.numberPickerHour);
        numberPickerMinute = (NumberPicker)findViewById(R.id.numberPickerMinute);
        numberPickerTime = (NumberPicker)findViewById(R.id.numberPickerTime);

        // Разметка
        et_name_client = (EditText) findViewById(R.id.et_name_client);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone_dest = (EditText) findViewById(R.id.et_phone_dest);
        et_name_dest = (EditText) findViewById(R.id.et_name_dest);
        et_city = (EditText) findViewById(R.id.et_city);
        et_metro = (EditText) findViewById(R.id.et_metro);
        et_street = (EditText) findViewById(R.id.et_street);
        et_house = (EditText) findViewById(R.id.et_house);
        et_flat = (EditText) findViewById(R.id.et_flat);
        et_entrance = (EditText) findViewById(R.id.et_entrance);
        et_floor = (EditText) findViewById(R.id.et_floor);
        et_odd_money = (EditText) findViewById(R.id.et_odd_money);
        et_count_men = (EditText) findViewById(R.id.et_count_men);
        et_comment = (EditText) findViewById(R.id.et_comment);

        // Присвоение событий
        tv_payment_internet.setOnClickListener(v -> setMethodPayment(1));
        tv_payment_by_courier.setOnClickListener(v -> setMethodPayment(2));
        tv_payment_by_card_on_place.setOnClickListener(v -> setMethodPayment(3));

        // Payment block 3 is expanded only for pickup, so it starts collapsed because delivery is
        // the default. setMethodPayment(0) then clears every check mark.
        Utils.collapse(holder_type_payment_3, 100);
        setMethodPayment(0);

        // Besides marking the option, each pickup time option writes currentTypeSelectingDateTime.
        // Validation and the request use that value to tell whether a custom pickup time (2) is in
        // use, and option 2 also expands the pickup slot row.
        tv_in_one_hour.setOnClickListener(v -> {
            currentTypeSelectingDateTime = 1;
            setMethodSelfDelivery(1);
        });
        tv_other_time.setOnClickListener(v -> {
            currentTypeSelectingDateTime = 2;
            setMethodSelfDelivery(2);
        });
        // Marks "in one hour" without touching currentTypeSelectingDateTime, which stays 0 until
        // the user taps an option or a time row.
        setMethodSelfDelivery(1);

        setTypeGetOrder(1);
        // The blocks are swapped only on a real change, so tapping the segment that is already
        // selected does not replay the animations. With card chosen, the method moves to 2: card
        // with pickup (method 3) becomes method 2 after tapping delivery.
        tv_type_get_order_1.setOnClickListener(v -> {
            if (currentTypeGetOrder != 1){
                Utils.expand(holder_address_delivery, -1);
                Utils.collapse(holder_self_delivery, 1);
                Utils.expand(holder_type_payment_2, -1);
                Utils.collapse(holder_type_payment_3, 100);
            }
            setTypeGetOrder(1);
            if (currentTypePayment ==2)
                setMethodPayment(2);
        });
        // Mirror of the delivery segment. Pickup shows its own block and payment block 3 and hides
        // the address and block 2, and with card chosen the method moves to 3.
        tv_type_get_order_2.setOnClickListener(v -> {
            if (currentTypeGetOrder != 2){
                Utils.collapse(holder_address_delivery, 1);
                Utils.expand(holder_self_delivery, -1);
                Utils.collapse(holder_type_payment_2, 1);
                Utils.expand(holder_type_payment_3, -1);
            }
            setTypeGetOrder(2);
            if (currentTypePayment ==2)
                setMethodPayment(3);
        });

        setTypePayment(1);
        // Cash shows the change field and hides the card block. It leaves currentMethodPayment
        // unchanged, and createTaskCreateOrder ignores that value for cash.
        tv_type_payment_1.setOnClickListener(v -> {
            if (currentTypePayment != 1){
                Utils.expand(ll_holder_need_odd_money, -1);
                Utils.collapse(ll_holder_card_payment, 1);
            }
            setTypePayment(1);
        });

        // Card picks the method from the order type, 2 for delivery and 3 for pickup, replacing
        // any method chosen earlier.
        tv_type_payment_2.setOnClickListener(v -> {
            if (currentTypePayment != 2){
                Utils.collapse(ll_holder_need_odd_money, 1);
                Utils.expand(ll_holder_card_payment, -1);
            }
            setTypePayment(2);
            if (currentTypeGetOrder ==1 )
                setMethodPayment(2);
            if (currentTypeGetOrder==2)
                setMethodPayment(3);
        });

        // Delivery time and pickup time share one slot selector, so each row sets the selecting
        // mode first. showModalDialogSelectTimeDelivery reads that mode to choose the list and the
        // value to preselect.
        tv_date_delivery.setOnClickListener((v)-> { showModalDialogSelectDateDelivery(); });
        tv_time_delivery.setOnClickListener((v) -> {
            currentTypeSelectingDateTime = 1;
            showModalDialogSelectTimeDelivery();
        });
        tv_time_self_delivery.setOnClickListener((v) -> {
            currentTypeSelectingDateTime = 2;
            showModalDialogSelectTimeDelivery();
        });

        // A touch on an open panel hides it, and returning true consumes the event.
        ll_date.setOnTouchListener((v, event)-> {
            setVisibilityDateSelector(false);
            return true;
        });
        ll_time.setOnTouchListener((v, event)-> {
            setVisibilityTimeSelector(false);
            return true;
        });
        picker_time_work.setOnTouchListener((v, event)-> {
            return true;
        });

        // установим время на ближайшее значение
        if (StorageSettingAppManager.getDateTimeDelivery() == 3){
            deliveryDate = getString(R.string.nearest_time);
            setTextDateDelivery(getString(R.string.nearest_time));
        } else {
            if (availableDeliveryTime.size() > 0) {
                setTextTimeDelivery(availableDeliveryTime.get(0).getTimeText());
                deliveryTime = getString(R.string.nearest_time);
            }
            if (availableDeliveryTimeByUser.size() > 0){
                setTextTimeDeliveryByUser(availableDeliveryTimeByUser.get(0).getTimeText());
            }
        }

        tv_btn_create_order.setOnClickListener(v -> {
            createOrder();
        });

        // Only one of the date row and the time row shows, chosen by the same setting-3 test as
        // above. Nothing changes when either row is absent from the layout.
        View row_delivery_date = findViewById(R.id.row_delivery_date);
        View row_delivery_time = findViewById(R.id.row_delivery_time);
        if (row_delivery_date != null && row_delivery_time != null) {
            row_delivery_date.setVisibility(StorageSettingAppManager.getDateTimeDelivery() == 3 ? View.VISIBLE : View.GONE);
            row_delivery_time.setVisibility(StorageSettingAppManager.getDateTimeDelivery() == 3 ? View.GONE : View.VISIBLE);
        }

        // Optional rows follow StorageSettingAppManager flags. validateFields tests the same
        // flags, so a hidden row is never required, and createTaskCreateOrder sends the
        // destination phone and name only when their rows show.
        View row_phone_dest = findViewById(R.id.row_phone_dest);
        if (row_phone_dest != null)
            row_phone_dest.setVisibility(StorageSettingAppManager.getIsShowRowPhoneDestination() ? View.VISIBLE : View.GONE);

        View row_name_dest = findViewById(R.id.row_name_dest);
        if (row_name_dest != null)
            row_name_dest.setVisibility(StorageSettingAppManager.getIsShowRowNameDestination() ? View.VISIBLE : View.GONE);

        View row_city = findViewById(R.id.row_city);
        if (row_city != null)
            row_city.setVisibility(StorageSettingAppManager.isShowCityBlockInBlankOrder() ? View.VISIBLE : View.GONE);

        View row_count_persons = findViewById(R.id.row_count_persons);
        if (row_count_persons != null)
            row_count_persons.setVisibility(StorageSettingAppManager.getIsShowCountPersonsInBlankOrder() ? View.VISIBLE : View.GONE);


        View row_payment_online = findViewById(R.id.row_payment_online);
        if (row_payment_online != null)
            row_payment_online.setVisibility(StorageSettingAppManager.getIsEnabledOnlinePaymentSB() ? View.VISIBLE : View.GONE);


        // Matches validateFields, which requires a region only when more than one exists.
        row_container_region.setVisibility(Repository.getRegions().size() > 1 ? View.VISIBLE : View.GONE);
        tv_area_delivery_value.setOnClickListener(v -> {
            goToSelectRegion();
        });

        // Hidden when there are no pickup points, matching validateFields, which requires a point
        // only when some exist.
        row_container_point_self_delivery.setVisibility(Repository.getPointsSelfDelivery().size() == 0 ? View.GONE : View.VISIBLE);
        tv_name_point_self_delivery.setOnClickListener(v -> {
            goToSelectPointSelfDelivery();
        });

        // The link shows only with a non-empty URL. Its click reads the setting again and opens
        // WebViewActivity with name and link extras.
        String url = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
        tv_zones_delivery.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        tv_zones_delivery.setOnClickListener(w -> {
            // перейдем на веб контент
            String urlZones = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
            if (!urlZones.isEmpty()) {
                Intent intent1 = new Intent(BlankOrderActivity.this, WebViewActivity.class);
                intent1.putExtra("name", "Зоны доставки");
                intent1.putExtra("link", urlZones);
                BlankOrderActivity.this.startActivity(intent1);
            }
        });

        // With the payment type switch hidden, the caption names cash only, and the switch stays
        // at its cash default from above.
        View row_payment_type_switch = findViewById(R.id.row_payment_type_switch);
        if (row_payment_type_switch != null && tv_caption_type_payment != null) {
            row_payment_type_switch.setVisibility(StorageSettingAppManager.getIsShowPaymentType() ? View.VISIBLE : View.GONE);
            tv_caption_type_payment.setText(StorageSettingAppManager.getIsShowPaymentType() ? "Тип оплаты" : "Оплата наличными");
        }

        View row_metro = findViewById(R.id.row_metro);
        if (row_metro != null)
            row_metro.setVisibility(StorageSettingAppManager.getIsShowMetroInBlankOrder() ? View.VISIBLE : View.GONE);

        // Wheels don't wrap, so scrolling past an end cannot jump from the last value to the
        // first.
        numberPickerDay.setWrapSelectorWheel(false);
        numberPickerMonth.setWrapSelectorWheel(false);
        numberPickerHour.setWrapSelectorWheel(false);
        numberPickerMinute.setWrapSelectorWheel(false);
        numberPickerTime.setWrapSelectorWheel(false);
    }

    /**
     * Passes a copy of the regions as an extra in an ArrayList, which is Serializable.
     * onActivityResult handles request code 11.
     */
    private void goToSelectRegion(){
        // перейдем на выбор района
        List<Region> regions = new ArrayList<>();
        regions.addAll(Repository.getRegions());
        Intent intent = new Intent(this, SelectRegionActivity.class);
        intent.putExtra(SelectRegionActivity.EXTRA_REGIONS_LIST, (Serializable) regions);
        startActivityForResult(intent, 11);
    }

    /**
     * showDialog builds the dialog through onCreateDialog the first time an id is shown. The
     * dialog removes itself on a pick or a dismiss, so each call rebuilds it from the current
     * selection.
     */
    private void goToSelectPointSelfDelivery(){
        // перейдем на выбор точек самовывоза
        showDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
    }

    /**
     * The label is the resource prefix followed by the given text. The null check skips it before
     * the view is bound, and the two time setters below work the same way.
     */
    private void setTextDateDelivery(String textDate){
        if (tv_date_delivery!=null)
            tv_date_delivery.setText(getResources().getString(R.string.form_order_text_date_delivery) + textDate);
    }

    private void setTextTimeDelivery(String textTime){
        if (tv_time_delivery!=null)
            tv_time_delivery.setText(getResources().getString(R.string.form_order_text_time_delivery) + textTime);
    }

    /**
     * The pickup slot label uses the same prefix as the delivery time row.
     */
    private void setTextTimeDeliveryByUser(String textTime){
        if (tv_time_self_delivery!=null)
            tv_time_self_delivery.setText(getResources().getString(R.string.form_order_text_time_delivery) + textTime);
    }

    private void setTextPointSelfDelivery(String name){
        if (tv_name_point_self_delivery!=null)
            tv_name_point_self_delivery.setText(name);
    }

    /**
     * Its public signature with one View parameter fits an android:onClick handler. It sets the
     * date back to the nearest-time string and closes the selector.
     */
    public void onClickResetDate(View view){
        setTextDateDelivery(getString(R.string.nearest_time)); // сбросим дату на ближайшее время
        this.deliveryDate = getString(R.string.nearest_time);
        setVisibilityDateSelector(false);
    }

    /**
     * Builds deliveryDate with the date_time_format resource from the day number, the month's
     * displayed name, the hour and the minute label. Indexing the displayed values by getValue
     * works because both pickers have minimum 0, and the minute picker may hold only "30".
     */
    public void onClickApplyDate(View view){
        this.deliveryDate = getString(R.string.date_time_format,
                numberPickerDay.getValue(),
                numberPickerMonth.getDisplayedValues()[numberPickerMonth.getValue()],
                numberPickerHour.getValue(),
                numberPickerMinute.getDisplayedValues()[numberPickerMinute.getValue()]);
        setTextDateDelivery(deliveryDate);
        setVisibilityDateSelector(false);
    }

    /**
     * Only delivery time can be reset. For pickup the reset label is hidden, so this just closes
     * the selector.
     */
    public void onClickResetTime(View view){
        if (currentTypeSelectingDateTime ==1) {
            setTextTimeDelivery(getString(R.string.nearest_time)); // сбросим время на ближайшее
            this.deliveryTime = getString(R.string.nearest_time);
        }
        setVisibilityTimeSelector(false);
    }

    /**
     * For type 0, or a type with no slots, nothing is stored and the selector just closes.
     */
    public void onClickApplyTime(View view){
        // setSourceTimeAvailable sets the picker range to 0..n-1, so its value indexes the
        // displayed labels directly.
        if (currentTypeSelectingDateTime==1 && availableDeliveryTime.size() > 0) {
            deliveryTime = numberPickerTime.getDisplayedValues()[numberPickerTime.getValue()];
            setTextTimeDelivery(deliveryTime);
        } else if (currentTypeSelectingDateTime==2 && availableDeliveryTimeByUser.size() > 0) {
            pickupTime = numberPickerTime.getDisplayedValues()[numberPickerTime.getValue()];
            setTextTimeDeliveryByUser(pickupTime);
        }
        setVisibilityTimeSelector(false);
    }


    /**
     * Slot labels in list order; an empty list gives an empty array.
     */
    private String[] getArrayString(List<DeliveryTime> deliveryTimes){
        String ar[] = new String[deliveryTimes.size()];
        for(int i = 0; i< deliveryTimes.size(); i++){
            ar[i] = deliveryTimes.get(i).getTimeText();
        }
        return ar;
    }

    /**
     * Shows the panel, then sets the pickers' ranges from today's date.
     */
    private void showModalDialogSelectDateDelivery(){
        ToLog("begin showModalDialogSelectDateDelivery");
        setVisibilityDateSelector(true);
        setSourceDateAvailable();
    }

    /**
     * Opens the slot selector with the current type's slots (delivery or pickup) and preselects
     * the value already chosen for that type.
     */
    private void showModalDialogSelectTimeDelivery(){
        ToLog("begin showModalDialogSelectTimeDelivery");
        setVisibilityTimeSelector(true);
        // Mode 1 lists delivery slots and mode 2 pickup slots. In mode 0 the label array is empty,
        // so nothing is preselected while the picker keeps the delivery list.
        String[] timeArray = currentTypeSelectingDateTime==1?getArrayString(availableDeliveryTime):(currentTypeSelectingDateTime==2?getArrayString(availableDeliveryTimeByUser):getArrayString(new ArrayList<>()));
        setSourceTimeAvailable(currentTypeSelectingDateTime==2?availableDeliveryTimeByUser:availableDeliveryTime);
        // Preselects the slot that matches the stored value. The nearest-time string or an empty
        // pickupTime matches no slot, so the picker keeps its previous position.
        setTimeDurationInModalDialog(currentTypeSelectingDateTime==1?deliveryTime:pickupTime, timeArray);
    }

    /**
     * Fills the date pickers for the current year only. Months run from the current one to
     * December, with index 0 as the current month, alongside a parallel array of month lengths. In
     * October the months are October, November and December, and daysCountInMonth is {31, 30, 31}.
     * Listeners on month, day and hour call adjustPickers again.
     */
    public void setSourceDateAvailable(){
        if (numberPickerDay!=null && numberPickerMonth!=null) {
            Calendar calendar = Calendar.getInstance();
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentYear = calendar.get(Calendar.YEAR);
            numberPickerDay.setMinValue(currentDay);
            // The day maximum treats the month picker's current index as an offset from the
            // current month.
            numberPickerDay.setMaxValue(new GregorianCalendar(currentYear, currentMonth + numberPickerMonth.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH));
            String[] months = Arrays.copyOfRange(getBaseContext().getResources().getStringArray(R.array.months_genitive), currentMonth,12);
            int[] daysCountInMonth = new int[months.length];
            int j = 0;
            // j counts only months from the current one onward, keeping daysCountInMonth aligned
            // with months.
            for(int i = 0; i< 12; i++){
                if (i>=currentMonth) {
                    daysCountInMonth[j] = new GregorianCalendar(currentYear, i, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                    j++;
                }
            }
            numberPickerMonth.setMinValue(0);
            numberPickerMonth.setMaxValue(months.length - 1);
            numberPickerMonth.setDisplayedValues(months);

            numberPickerMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                                          int newVal){
                    // On a month change the day maximum comes from the parallel array: index 1 in
                    // October gives 30.
                    numberPickerDay.setMaxValue(daysCountInMonth[newVal]);
                    adjustPickers();
                }
            });

            numberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                                          int newVal){
                    adjustPickers();
                }
            });

            numberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                                          int newVal){
                    adjustPickers();
                }
            });

            // The hour maximum is fixed here, and adjustPickers sets the minimum. The minute
            // labels are set before the range grows to two values, so the range never outruns the
            // labels.
            numberPickerHour.setMaxValue(MAX_HOUR);
            String[] min = {"00", "30"};
            numberPickerMinute.setDisplayedValues(min);
            numberPickerMinute.setMinValue(0);
            numberPickerMinute.setMaxValue(min.length - 1);

            adjustPickers();
        }
    }

    /**
     * Narrows the pickers so no past moment can be picked, though late in the evening today's hour
     * wheel stops at its last hour, 23. Any change of day, month or hour calls it again.
     */
    private void adjustPickers(){
        // "Today" means the day equals today's and the month index is 0. At 14:20 the hour minimum
        // is 15, and since 20 + 30 < 60, hour 15 offers only "30", so the earliest choice is
        // 15:30. At 14:40 the minimum moves to 16 with both labels, so the earliest choice is
        // 16:00.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = 0; // текущий месяц всегда первый в списке
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        if (numberPickerDay.getValue()==currentDay && numberPickerMonth.getValue()==currentMonth){
            numberPickerHour.setMinValue(Math.min(currentHour + 1, MAX_HOUR));
        }else{
            numberPickerHour.setMinValue(MIN_HOUR);
        }

        if (numberPickerDay.getValue()==currentDay && numberPickerMonth.getValue()==currentMonth &&
                (numberPickerHour.getValue()==currentHour || numberPickerHour.getValue()==currentHour+1)){
            if (currentMinute + 30 < 60) {
                String[] min = {"30"};
                // The range shrinks to a single value before the one-label array is set.
                numberPickerMinute.setMaxValue(min.length - 1);
                numberPickerMinute.setDisplayedValues(min);
            } else {
                numberPickerHour.setMinValue(Math.min(currentHour + 2, MAX_HOUR));
                String[] min = {"00", "30"};
                numberPickerMinute.setMaxValue(min.length - 1);
                numberPickerMinute.setDisplayedValues(min);
            }
        } else {
            String[] min = {"00", "30"};
            numberPickerMinute.setDisplayedValues(min);
            numberPickerMinute.setMaxValue(min.length - 1);
        }

        // Days before today are blocked only in the current month; later months start at day 1.
        if (numberPickerMonth.getValue()==0) {
            numberPickerDay.setMinValue(currentDay);
        } else {
            numberPickerDay.setMinValue(1);
        }

        numberPickerHour.setWrapSelectorWheel(false);
        numberPickerDay.setWrapSelectorWheel(false);
    }

    /**
     * An empty list leaves the picker as it was. The range 0..n-1 lets onClickApplyTime use the
     * value as an index into the labels.
     */
    public void setSourceTimeAvailable(List<DeliveryTime> deliveryTimes){
        String[] arValues = getArrayString(deliveryTimes);
        if (numberPickerTime!=null && arValues.length!=0){
            // The old labels go first: the delivery and pickup lists differ in length, and a
            // wider range must not index past a shorter label array.
            numberPickerTime.setDisplayedValues(null);
            numberPickerTime.setMinValue(0);
            numberPickerTime.setMaxValue(arValues.length-1);
            numberPickerTime.setDisplayedValues(arValues);
            numberPickerTime.setWrapSelectorWheel(false);
        }
    }

    /**
     * Sets the visibility first, then plays a fade in or a fade out.
     */
    private void setVisibilityDateSelector(boolean visible){
        ll_date.setVisibility(visible? View.VISIBLE : View.GONE);
        Animation animFade =  AnimationUtils.loadAnimation(this,visible ? R.anim.fade_in_1 : R.anim.fade_out_1);
        if (visible) {
            ll_date.startAnimation(animFade);
        } else {
            ll_date.startAnimation(animFade);
        }
    }

    /**
     * The reset label is hidden in pickup mode 2, since only delivery time can be reset.
     * tv_reset_time comes from updateUIScheme.
     */
    private void setVisibilityTimeSelector(boolean visible){
        ll_time.setVisibility(visible? View.VISIBLE : View.GONE);
        if (visible){
            if (currentTypeSelectingDateTime ==2){
                tv_reset_time.setVisibility(View.GONE);
            } else {
                tv_reset_time.setVisibility(View.VISIBLE);
            }
        }
        Animation animFade =  AnimationUtils.loadAnimation(this,visible ? R.anim.fade_in_1 : R.anim.fade_out_1);
        if (visible) {
            ll_time.startAnimation(animFade);
        } else {
            ll_time.startAnimation(animFade);
        }
    }

    /**
     * "" + time turns null into "null", so a null value simply matches nothing. With no match the
     * picker keeps its position.
     */
    private void setTimeDurationInModalDialog(String time, String arTime[]){
        for (int i = 0; i< arTime.length; i++){
            if (arTime[i].equals("" + time)){
                numberPickerTime.setValue(i);
                break;
            }
        }
    }

    /**
     * Replaces the action bar with an inflated custom view. It holds the title label and a back
     * arrow that calls onBackPressed, and its basket button is hidden.
     */
    private void settingActionBar(){
        ActionBar actionBar = getSupportActionBar();
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_for_main, null);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.FILL_PARENT);

        viewActionBar.setLayoutParams(params);

        tv_title_activity = (TextView) viewActionBar.findViewById(R.id.tvTitle);

        viewActionBar.findViewById(R.id.btn_basket).setVisibility(View.GONE);

         tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);
        // вывод кнопки для перехода назад
        ivBack = (ImageView) viewActionBar.findViewById(R.id.ivMenu);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener((v)-> {onBackPressed(); });

        actionBar.setCustomView(viewActionBar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // After setCustomView the view's parent is the toolbar. Zeroing the toolbar's content
        // insets lets the custom view start at its left edge.
        Toolbar parent =(Toolbar) viewActionBar.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0,0);
        }


    }

    /**
     * A String overload separate from Activity.setTitle(CharSequence). The call in onCreate passes
     * a String literal, so it binds here and writes into the custom title label.
     */
    public void setTitle(String title) {
        if (tv_title_activity == null)
            return;
        tv_title_activity.setText(title);
    }

    @Override
    public void setVisiblePreload(boolean visible){
        // Fades the preloader overlay in over 150 ms or out over 350 ms. VISIBLE or GONE is set on
        // end or on cancel, so an interrupted fade still settles. The touch listener consumes
        // touches that reach the overlay.
        ToLog("begin setVisiblePreload: " + visible);

        LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);
        if (ll_preloader!=null) {
            if (visible) {
                ll_preloader.animate()
                        .alpha(1.0f)
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        }).start();
            } else {
                ll_preloader.animate()
                        .alpha(0.0f)
                        .setDuration(350)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                ll_preloader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) { }
                        }).start();
            }
            ll_preloader.setOnTouchListener((v, event)-> true);
        }
    }

    /**
     * Applies theme colors to the status bar, action bar, title, back arrow, separators, section
     * captions, labels, switches, the create button and the selector actions. It must run after
     * settingActionBar and initObject, because many of the views it colors are used without null
     * checks.
     */
    private void updateUIScheme(){

        Utils.setColorStatusBar(BlankOrderActivity.this, ColorManagerLegacy.getColorNavigationBar());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        // главный заголовок
        if (tv_title_activity!=null){
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        }

        // кнопка назад
        ivBack.setColorFilter(Color.parseColor(COLOR_TINT_ICONS), PorterDuff.Mode.SRC_ATOP);

        // сепаратор
        int separatorColor = Color.parseColor(COLOR_SEPARATOR);
        findViewById(R.id.spl1).setBackgroundColor(separatorColor);
        findViewById(R.id.spl2).setBackgroundColor(separatorColor);
        findViewById(R.id.spl3).setBackgroundColor(separatorColor);
        findViewById(R.id.spl4).setBackgroundColor(separatorColor);
        findViewById(R.id.spl5).setBackgroundColor(separatorColor);
        findViewById(R.id.spl6).setBackgroundColor(separatorColor);
        findViewById(R.id.spl7).setBackgroundColor(separatorColor);
        findViewById(R.id.spl8).setBackgroundColor(separatorColor);
        findViewById(R.id.spl9).setBackgroundColor(separatorColor);
        findViewById(R.id.spl10).setBackgroundColor(separatorColor);
        findViewById(R.id.spl11).setBackgroundColor(separatorColor);
        findViewById(R.id.spl12).setBackgroundColor(separatorColor);
        findViewById(R.id.spl13).setBackgroundColor(separatorColor);
        findViewById(R.id.spl14).setBackgroundColor(separatorColor);
        findViewById(R.id.spl15).setBackgroundColor(separatorColor);
        findViewById(R.id.spl16).setBackgroundColor(separatorColor);

        findViewById(R.id.sp20).setBackgroundColor(separatorColor);
        findViewById(R.id.sp21).setBackgroundColor(separatorColor);
        findViewById(R.id.sp22).setBackgroundColor(separatorColor);
        findViewById(R.id.sp23).setBackgroundColor(separatorColor);

        findViewById(R.id.sp9).setBackgroundColor(separatorColor);

        tv_caption_contact_data.setTextColor(Color.parseColor(COLOR_TEXT_CAPTION_SECTION));
        tv_caption_contact_data.setBackgroundColor(Color.parseColor(COLOR_BACK_CAPTION_SECTION));

        int descriptionLabelColor = Color.parseColor(COLOR_TEXT_DESCRIPTION_LABEL);
        tv_name_client.setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_city)).setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_street)).setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_house)).setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_flat)).setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_entrance)).setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_floor)).setTextColor(descriptionLabelColor);
        tv_in_one_hour.setTextColor(descriptionLabelColor);
        tv_other_time.setTextColor(descriptionLabelColor);
        tv_payment_internet.setTextColor(descriptionLabelColor);
        tv_payment_by_courier.setTextColor(descriptionLabelColor);
        tv_payment_by_card_on_place.setTextColor(descriptionLabelColor);
        ((TextView)findViewById(R.id.tv_count_men)).setTextColor(descriptionLabelColor);

        tv_phone.setTextColor(descriptionLabelColor);
        // Caption views tagged tag_caption_block are collected from the content root and each is
        // cast to TextView.
        ArrayList<View> list = Utils.getViewsByTag((ViewGroup)findViewById(android.R.id.content), getResources().getString(R.string.tag_caption_block));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            // все заголовки блоков, помеченные тегом tag_caption_block
            TextView textView = ((TextView)iterator.next());
            textView.setTextColor(Color.parseColor(COLOR_TEXT_CAPTION_SECTION));
            textView.setBackgroundColor(Color.parseColor(COLOR_BACK_CAPTION_SECTION));
        }


        tv_zones_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_date_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));
        tv_time_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));
        tv_time_self_delivery.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_type_get_order_1.setBackgroundResource(R.drawable.back_switch_left_btn);
        tv_type_get_order_2.setBackgroundResource(R.drawable.back_switch_right_btn);

        tv_type_payment_1.setBackgroundResource(R.drawable.back_switch_left_btn);
        tv_type_payment_2.setBackgroundResource(R.drawable.back_switch_right_btn);

        tv_btn_create_order.setTextColor(Color.parseColor(COLOR_BTN_TEXT));
        tv_btn_create_order.setBackgroundColor(Color.parseColor(COLOR_BTN_BACK));

        LinearLayout container_switch_1 = (LinearLayout)findViewById(R.id.container_switch_1);
        if (container_switch_1 != null) {
            // The switch container backgrounds are cast to GradientDrawable and recolored in
            // place.
            GradientDrawable shape =  (GradientDrawable) container_switch_1.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
        }

        LinearLayout container_switch_2 = (LinearLayout)findViewById(R.id.container_switch_2);
        if (container_switch_2 != null) {
            GradientDrawable shape =  (GradientDrawable) container_switch_2.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
        }

        TextView tv_apply_date = (TextView)findViewById(R.id.tv_apply_date);
        if (tv_apply_date!=null)
            tv_apply_date.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        TextView tv_apply_time = (TextView)findViewById(R.id.tv_apply_time);
        if (tv_apply_time!=null)
            tv_apply_time.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_reset_date = (TextView)findViewById(R.id.tv_reset_date);
        if (tv_reset_date!=null)
            tv_reset_date.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        tv_reset_time = (TextView)findViewById(R.id.tv_reset_time);
        if (tv_reset_time!=null)
            tv_reset_time.setTextColor(Color.parseColor(COLOR_TEXT_TIME_BTN));

        // A light bar color gets dark status bar icons, on API 23 and later where the flag exists.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

    }

    /**
     * Sets the method and shows only its check mark; 0 or any other value clears all three marks.
     */
    private void setMethodPayment(int typeMethodPayment){
        if (typeMethodPayment ==1){
            currentMethodPayment = 1;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        } else if (typeMethodPayment ==2){
            currentMethodPayment = 2;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        } else if (typeMethodPayment ==3){
            currentMethodPayment = 3;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.VISIBLE);
        } else {
            currentMethodPayment = 0;
            findViewById(R.id.iv_checked_tv_payment_internet).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_payment_by_courier).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_by_card_on_place).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the check mark for the chosen pickup option; 2 expands the pickup slot row and any
     * other value collapses it. currentTypeSelectingDateTime is changed by the click listeners,
     * not here.
     */
    private void setMethodSelfDelivery(int typeMethodSelfDelivery){
        if (typeMethodSelfDelivery ==1){
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.GONE);
            Utils.collapse(ll_holder_time_self_delivery, 1);
        } else if (typeMethodSelfDelivery ==2){
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.VISIBLE);
            Utils.expand(ll_holder_time_self_delivery, -1);
        } else {
            findViewById(R.id.iv_checked_tv_in_one_hour).setVisibility(View.GONE);
            findViewById(R.id.iv_checked_tv_other_time).setVisibility(View.GONE);
            Utils.collapse(ll_holder_time_self_delivery, 1);
        }
    }

    /**
     * Paints the chosen segment with the tint color and white text, and the other segment the
     * reverse.
     */
    private void setTypeGetOrder(int typeDelivery) {
        if (typeDelivery == 1){
            currentTypeGetOrder = 1;
            GradientDrawable shape =  (GradientDrawable) tv_type_get_order_1.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_get_order_1.setTextColor(Color.parseColor(COLOR_WHITE));
            shape =  (GradientDrawable) tv_type_get_order_2.getBackground();
            shape.setColor(Color.parseColor(COLOR_WHITE));
            tv_type_get_order_2.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
        } else if (typeDelivery == 2){
            currentTypeGetOrder = 2;
            GradientDrawable shape =  (GradientDrawable) tv_type_get_order_1.getBackground();
            shape.setColor(Color.parseColor(COLOR_WHITE));
            tv_type_get_order_1.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
            shape =  (GradientDrawable) tv_type_get_order_2.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_get_order_2.setTextColor(Color.parseColor(COLOR_WHITE));
        } else {
            currentTypeGetOrder = 21;
        }
    }

    /**
     * Same painting as setTypeGetOrder, for the cash and card segments.
     */
    private void setTypePayment(int typePayment) {
        if (typePayment ==1){
            currentTypePayment = 1;
            GradientDrawable shape =  (GradientDrawable) tv_type_payment_1.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_payment_1.setTextColor(Color.parseColor(COLOR_WHITE));
            shape =  (GradientDrawable) tv_type_payment_2.getBackground();
            shape.setColor(Color.parseColor(COLOR_WHITE));
            tv_type_payment_2.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
        } else if (typePayment == 2){
            currentTypePayment = 2;
            GradientDrawable shape =  (GradientDrawable) tv_type_payment_1.getBackground();
            shape.setColor(Color.parseColor(COLOR_WHITE));
            tv_type_payment_1.setTextColor(Color.parseColor(COLOR_TINT_SWITCH));
            shape =  (GradientDrawable) tv_type_payment_2.getBackground();
            shape.setColor(Color.parseColor(COLOR_TINT_SWITCH));
            tv_type_payment_2.setTextColor(Color.parseColor(COLOR_WHITE));
        } else {
            currentTypeGetOrder = 0;
        }
    }

    /**
     * Runs validation, then checks the order time against the working hours only when both bounds
     * contain ':'; otherwise it submits at once. Outside the hours a dialog lets the user cancel
     * or continue anyway.
     */
    private void createOrder(){
        if (!validateFields())
            return;

        String time, str_time;
        if (StorageSettingAppManager.getWorkTimeFrom().contains(":") && StorageSettingAppManager.getWorkTimeTo().contains(":")){
            if (currentTypeGetOrder == 1){ // доставка
                // Delivery uses the chosen slot. When no slot is set, as in mode 3, it falls back
                // to the date text. Pickup uses only the custom pickup time, while it is chosen.
                str_time = deliveryTime.isEmpty() ? deliveryDate : deliveryTime;
            } else {
                str_time = currentTypeSelectingDateTime == 2 ? pickupTime : "";
            }
            // Takes the first digits:digits group: a slot "12:00-13:00" gives "12:00". When
            // nothing matches, the whole text is checked.
            if (str_time.contains(":")) {

                Pattern p = Pattern.compile("\\d+:\\d+");
                Matcher m = p.matcher(str_time);
                if (m.find()) {
                    time = m.group(0);
                }else{
                    time = str_time;
                }
            } else {
                // With no time in the text, such as the nearest-time string or an empty pickup
                // time, one hour from now is checked instead, as HH:mm: 14:05 gives "15:05" and
                // 23:10 gives "00:10".
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                time = String.format(Locale.ROOT, "%02d:%02d", (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24, calendar.get(Calendar.MINUTE));
            }

            Calendar currentTime = GregorianCalendar.getInstance();
            currentTime.setTime(new Date());

            // checkTimeRange receives the working hours and the extracted time. When it returns
            // false, the dialog below asks before submitting.
            if (!Utils.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(), StorageSettingAppManager.getWorkTimeTo(), time)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        createTaskCreateOrder();
                    }
                });
                // The message view and buttons are read only after show(), since AlertDialog
                // builds its views then, and getButton returns null before that.
                final AlertDialog dialog = builder.create();
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);

                Button pb = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                pb.setTextColor(ContextCompat.getColor(this, R.color.black));

                Button nb = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                nb.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                createTaskCreateOrder();
            }
        } else {
            createTaskCreateOrder();
        }

    }

    /**
     * check fields
     * @return isValid
     */
    private boolean validateFields(){
        // проверим поля
        if (et_name_client.getText().toString().equalsIgnoreCase("")) {
            // Checks run in order, and the first failure shows its message and returns false. The
            // phone needs at least 5 characters. For delivery: a region when more than one exists,
            // a destination phone of at least 11 characters when shown and required, a destination
            // name when required, a city when shown, then street, house and flat.
            MessageManager.showErrorDialog(this, "Не заполнено поле имени клиента.");
            return false;
        }

        String phone = et_phone.getText().toString();
        if (phone.equalsIgnoreCase("")) {
            MessageManager.showErrorDialog(this, "Не заполнено поле контактного телефона.");
            return false;
        }

        if (phone.length() < 5) {
            MessageManager.showErrorDialog(this, "Поле контактного телефона заполнено неверно.");
            return false;
        }

        if (currentTypeGetOrder == 1){ // доставка
            if (Repository.getRegions().size() > 1 && Repository.getSelectedRegion()==null){
                MessageManager.showErrorDialog(this, "Не указан район доставки.");
                return false;
            }

            if (StorageSettingAppManager.getIsShowRowPhoneDestination() && StorageSettingAppManager.getIsRequiredPhoneDestination()) {
                if (et_phone_dest.getText().toString().equalsIgnoreCase("")) {
                    MessageManager.showErrorDialog(this, "Не указан телефон адресата.");
                    et_phone_dest.requestFocus();
                    return false;
                }
                else {
                    if (et_phone_dest.getText().toString().length() < 11) {
                        MessageManager.showErrorDialog(this, "Телефон адресата указан неверно.");
                        return false;
                    }
                }
            }

            if (StorageSettingAppManager.getIsShowRowNameDestination() && StorageSettingAppManager.getIsRequiredNameDestination() && et_name_dest.getText().toString().equalsIgnoreCase("")) {
                MessageManager.showErrorDialog(this, "Не указано имя адресата.");
                return false;
            }

            if (et_city.getText().toString().equalsIgnoreCase("") && StorageSettingAppManager.isShowCityBlockInBlankOrder()) {
                MessageManager.showErrorDialog(this, "Не указан город.");
                return false;
            }

            if (et_street.getText().toString().equalsIgnoreCase("")) {
                MessageManager.showErrorDialog(this, "Не указана улица.");
                return false;
            }

            if (et_house.getText().toString().equalsIgnoreCase("")) {
                MessageManager.showErrorDialog(this, "Не указана дом.");
                return false;
            }

            if (et_flat.getText().toString().equalsIgnoreCase("")) {
                MessageManager.showErrorDialog(this, "Не указана квартира.");
                return false;
            }
        }

        Log.d("DBG", String.valueOf( currentTypeGetOrder));
        Log.d("DBG", String.valueOf( currentTypeSelectingDateTime));
        Log.d("DBG", pickupTime);

        // For pickup: a point when any exist, and a pickup time only when the custom-time option
        // (2) is active.
        if (currentTypeGetOrder == 2){ // самовывоз
            if (Repository.getPointsSelfDelivery().size() > 0 && Repository.getSelectedPointSelfDelivery()==null){
                MessageManager.showErrorDialog(this, "Не указан пункт самовывоза.");
                tv_name_point_self_delivery.requestFocus();
                return false;
            }
            if (currentTypeSelectingDateTime == 2){
                Log.d("DBG", pickupTime);
                if( pickupTime.equalsIgnoreCase("")) {
                    MessageManager.showErrorDialog(this, "Не указано время самовывоза.");
                    return false;
                }
            }
        }

        if (currentTypePayment != 1 && currentTypeGetOrder == 2 && currentTypePayment == 2 && StorageSettingAppManager.getIsShowRowPaymentOnline()) {
            // не требует проверок
        }

        // The person count is required only when its row is shown.
        if (et_count_men.getText().toString().equalsIgnoreCase("") && StorageSettingAppManager.getIsShowCountPersonsInBlankOrder()) {
            MessageManager.showErrorDialog(this, "Для заказа не указано количество персон.");
            return false;
        }
        return true;
    }

    public void createTaskCreateOrder() {
        ToLog("begin createTaskCreateOrder");

        // визуально отображаем загрузку
        setVisiblePreload(true);

        // JSONObject here is json-simple's HashMap subclass, so put and putAll behave as plain map
        // writes.
        JSONObject data = new JSONObject();
        data.put("tokenFB",FirebaseInstanceId.getInstance().getToken());
        data.put("name", et_name_client.getText().toString());
        data.put("phone", et_phone.getText().toString());

        // Order type 1 or 2 becomes deliveryWayID 0 or 1.
        data.put("deliveryWayID", currentTypeGetOrder - 1);

        // Cash sends 0, and card sends the chosen method 1, 2 or 3. With any other payment type no
        // paymentTypeID is sent.
        if (currentTypePayment ==1)
            data.put("paymentTypeID", 0);
        if (currentTypePayment ==2 )
            data.put("paymentTypeID", currentMethodPayment);

        data.put("giftMessage", mBasket.giftMessage);

        if (StorageSettingAppManager.getIsShowMetroInBlankOrder()) {
            data.put("metro", et_metro.getText().toString());
        }

        data.put("commentary", et_comment.getText().toString());
        data.put("oddMoney", et_odd_money.getText().toString());
        data.put("promoCode", mBasket.getPromoCode());

        if (StorageSettingAppManager.getIsShowRowPhoneDestination())
            data.put("phoneDestination", et_phone_dest.getText().toString());

        if (StorageSettingAppManager.getIsShowRowNameDestination())
            data.put("nameDestination", et_name_dest.getText().toString());

        // The city is sent even when its row is hidden, and the address fields below are sent for
        // pickup too.
        data.put("city", et_city.getText().toString());

        // Region and pickup point ids come from Repository and are sent whenever set, whatever the
        // order type.
        if (Repository.getSelectedRegion()!=null)
            data.put("idRegionDelivery", Repository.getSelectedRegion().getId());

        if (Repository.getSelectedPointSelfDelivery()!=null)
            data.put("idPointSelfDelivery", Repository.getSelectedPointSelfDelivery().getId());

        data.put("street", et_street.getText().toString());
        data.put("house", et_house.getText().toString());
        data.put("flat", et_flat.getText().toString());
        data.put("entrance", et_entrance.getText().toString());
        data.put("floor", et_floor.getText().toString());
        // An empty deliveryTime falls back to deliveryDate, the same choice createOrder makes for
        // its time check.
        if (deliveryTime.equals(""))
            data.put("deliveryTime", deliveryDate);
        else
            data.put("deliveryTime", deliveryTime);

        // The pickup time is sent only in custom-time mode 2, otherwise as an empty string.
        data.put("deliveryTimeByUser", currentTypeSelectingDateTime == 2 ? pickupTime : "");

        data.put("instrumentAmount", et_count_men.getText().toString());

        // Basket parameters are merged last, so any key they share with the form overwrites the
        // form value.
        data.putAll(mBasket.getBasketJsonForParams());

        // An AsyncTask can run only once. The task is therefore reused while PENDING, left alone
        // while RUNNING, and replaced through taskManager, which is given the old task, once
        // FINISHED.
        if (createOrderTask == null) {
            createOrderTask = taskManager.getTaskCreateOrder(this, null);
            createOrderTask.execute(data);
        } else {
            AsyncTask.Status status = createOrderTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    createOrderTask.execute(data);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    createOrderTask = taskManager.getTaskCreateOrder(this, createOrderTask);
                    createOrderTask.execute(data);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
                    break;
            }

        }
    }

    /**
     * Callback from the task. Only CREATE_ORDER is handled.
     */
    @Override
    public void ShowResult(App.TASK_CODE code) {
        ToLog("begin ShowResult");

        if (code == App.TASK_CODE.CREATE_ORDER) {

            // The preloader is hidden before the success check, so it also goes away on failure.
            setVisiblePreload(false);

            if (!Utils.checkOnSuccess(this, createOrderTask)) {
                return;
            }

            // Обновим данные пользователя
            User user;
            // Creates a user when none is stored, then saves the name and phone from the form.
            if (Settings.getUser(this) == null) {
                user = new User();
            } else {
                user = Settings.getUser(this);
            }

            user.setName(et_name_client.getText().toString());
            user.setPhone(et_phone.getText().toString());

            Settings.setUser(user, this);

            // The order result goes to App.lastOrder before this screen is left.
            App.lastOrder = createOrderTask.Result;

            // An empty online payment URL finishes the order at once. Otherwise PaymentActivity
            // opens with request code 330.
            if (createOrderTask.Result.urlOnlinePaymentSB.isEmpty()) {
                goToActivitySuccessCreateOrder();
            } else {
                goToPaymentWindow(createOrderTask.Result.urlOnlinePaymentSB);
            }
        }
    }

    private void goToActivitySuccessCreateOrder(){
        // The order is done (no payment step, or the payment came back RESULT_OK): only now is the
        // basket cleared, so a cancelled or failed payment leaves it as it was.
        mBasket.clear();
        // открываем новую активность и уничтожаем старую
        Intent intent = new Intent(this, SuccessCreateOrderActivity.class);
        // RESULT_OK goes to this activity's caller, and finish removes the form from the back
        // stack.
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void goToPaymentWindow(String url){
        // перейдем на окно оплаты
        Intent intent = new Intent(this, PaymentActivity.class);
        // The payment page URL travels in the urlPaymentPage extra.
        intent.putExtra("urlPaymentPage", url);
        startActivityForResult(intent, 330);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

        // A bad result, a missing intent, missing extras or a missing region key each leave the
        // region as it was. Repository is written before the field because onResume, which follows
        // this callback, reads the region from it.
        if (requestCode == 11) {
            ToLog("Закрылась активность выбора района.");
            if (resultCode!=RESULT_OK || data==null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;

            if (!bundle.containsKey(SelectRegionActivity.EXTRA_SELECTED_REGION)) {
                return;
            }

            Region selectedRegion = (Region)bundle.get(SelectRegionActivity.EXTRA_SELECTED_REGION);
            Repository.setSelectedRegion(selectedRegion);
            setSelectedRegion(selectedRegion);
        } else if (requestCode == 330) {
            ToLog("Закрылась активность оплаты.");
            if (resultCode == RESULT_OK) {
                goToActivitySuccessCreateOrder();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a single-choice list of point names and pre-checks the point marked selected, or
        // none (-1). It is not cancelable, so the back key and outside taps do not close it; a
        // pick or the Back button does.
        switch (id) {
            case ID_DIALOG_SELECT_POINT_SELF_DELIVERY:
                List<PointSelfDelivery> pointsSelfDelivery = Repository.getPointsSelfDelivery();
                int size = pointsSelfDelivery.size();
                String[] item = new String[size];

                int selectedPos = -1;
                for (int i = 0; i < size; i++) {
                    item[i] = pointsSelfDelivery.get(i).getName();
                    if(pointsSelfDelivery.get(i).isSelected()) {
                        selectedPos = i;
                    }
                }
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("Пункты самовывоза").setCancelable(false)// найстраиваем заголовок
                        .setPositiveButton("Назад", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setSingleChoiceItems(item, selectedPos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears every selection in Repository, marks the picked point and
                                // shows its name. It then removes the dialog so the next
                                // showDialog rebuilds it from the new state.
                                Repository.resetSelectedPointSelfDelivery();
                                Repository.getPointsSelfDelivery().get(which).setSelected(true);
                                setTextPointSelfDelivery(Repository.getPointsSelfDelivery().get(which).getName());
                                BlankOrderActivity.this.removeDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
                            }

                        })
                        //Calls every time the dialog disappears
                         .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d(TAG_TEST, "onDismiss... and deleting dialog.");
                                // Removing the dialog on every dismiss, including the Back button,
                                // keeps the next showing in step with Repository.
                                BlankOrderActivity.this.removeDialog(ID_DIALOG_SELECT_POINT_SELF_DELIVERY);
                            }
                        });
                return adb.create();
        }
        return super.onCreateDialog(id);
    }

    //endregion

}
