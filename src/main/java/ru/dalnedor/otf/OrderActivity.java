/*
 * Collects checkout details for the current basket and submits them as one JSON order. The
 * "delivery_type" intent extra picks delivery or pickup, and updateDeliveryType shapes the screen
 * and fills the list with saved addresses or pickup points; setData then prefills the user's
 * contact data and bonus limit. The payment radios and the bonus seek bar keep the button's total
 * current. The done button runs verifyData, an optional working-hours check and performOrder.
 * Online payment continues in PaymentActivity under request code 330, and the finished-order
 * screen opens only after it returns RESULT_OK.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesSelectableAdapter;
import ru.dalnedor.otf.core.adapter.PickupPointSelectableAdapter;
import ru.dalnedor.otf.core.component.DateTimePickerDialog;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.MaskedEditTextOTF;
import ru.dalnedor.otf.core.component.SwitchOTF;
import ru.dalnedor.otf.core.listener.DateTimePickerListener;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;

/**
 * A tap on an address row arrives in onItemClick and opens the address editor; a chosen date-time
 * arrives in onDateTimeSelected and is shown in tvTime, which performOrder later sends as the
 * order time.
 */
public class OrderActivity extends AppCompatActivity implements ListClickListener<Address>, DateTimePickerListener {
    private Toolbar toolbar;
    private RecyclerView rvAddresses;
    private AddressesSelectableAdapter addressesSelectableAdapter;
    private PickupPointSelectableAdapter pickupPointSelectableAdapter;

    private Button btnDone;
    private RadioGroup radioGroupPayment;
    private LinearLayout layoutTime;
    private TextView tvTime;
    private TextView tvDeliveryAddress;
    private TextView tvCost;
    private TextView tvDeliveryCost;
    private TextView tvTimeType;
    private EditTextOTF editName;
    private MaskedEditTextOTF editPhone;
    private EditTextOTF editComment;
    private EditTextOTF editOdd;
    private LinearLayout layoutAddressList;
    private LinearLayout layoutOdd;
    private ConstraintLayout layoutBonuses;
    private FrameLayout layoutDeliveryCost;
    private AppCompatRadioButton rbPaymentOnline;
    private AppCompatRadioButton rbPaymentCard;
    private TextView tvBalanceCount;
    private TextView tvBonusesUse;
    private SeekBar seekBarBonuses;
    private ImageView ivBalanceInfo;
    /**
     * Mirrors the seek bar's progress in bonus points and is subtracted from the totals shown on
     * the button; performOrder reads the seek bar itself, not this field.
     */
    private int bonusesToPay;
    private AppCompatRadioButton rbPaymentCash;
    /**
     * Starts as CASH and changes only through the radio group listener; its ordinal is sent as
     * paymentTypeID.
     */
    private PaymentType paymentType = PaymentType.CASH;
    /**
     * Replaced in onCreate from the intent extra before any UI depends on it; its ordinal is sent
     * as deliveryWayID.
     */
    private DeliveryType deliveryType = DeliveryType.DELIVERY;
    private ConstraintLayout layout;
    private LinearLayout layoutDestination;
    private EditTextOTF editDestinationName;
    private MaskedEditTextOTF editDestinationPhone;
    private EditTextOTF editGiftMessage;
    private LinearLayout layoutGift;
    private TextView tvAddAddress;

    /**
     * Used both for editing an existing address and for adding a new one; onActivityResult handles
     * it whatever the result code.
     */
    private int REQUEST_EDIT_ADDRESS = 1;
    /**
     * Passed when opening BonusesActivity; onActivityResult has no branch for it, so nothing is
     * refreshed on return.
     */
    private int REQUEST_BONUSES = 2;
    private SwitchOTF switchGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rvAddresses = (RecyclerView) findViewById(R.id.rvAddresses);
        btnDone = (Button) findViewById(R.id.btnDone);
        radioGroupPayment = (RadioGroup) findViewById(R.id.radioGroupPayment);
        layoutTime = (LinearLayout) findViewById(R.id.layoutTime);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDeliveryAddress = (TextView) findViewById(R.id.tvDeliveryAddress);
        tvCost = (TextView) findViewById(R.id.tvCost);
        tvDeliveryCost = (TextView) findViewById(R.id.tvDeliveryCost);
        tvTimeType = (TextView) findViewById(R.id.tvTimeType);
        editName = (EditTextOTF) findViewById(R.id.editName);
        editPhone = (MaskedEditTextOTF) findViewById(R.id.editPhone);
        editComment = (EditTextOTF) findViewById(R.id.editComment);
        editOdd = (EditTextOTF) findViewById(R.id.editOdd);
        layoutAddressList = (LinearLayout) findViewById(R.id.layoutAddressList);
        layoutOdd = (LinearLayout) findViewById(R.id.layoutOdd);
        layoutDeliveryCost = (FrameLayout) findViewById(R.id.layoutDeliveryCost);
        rbPaymentOnline = (AppCompatRadioButton) findViewById(R.id.rbPaymentOnline);
        tvBalanceCount = (TextView) findViewById(R.id.tvBalanceCount);
        layoutBonuses = (ConstraintLayout) findViewById(R.id.layoutBonuses);
        seekBarBonuses = (SeekBar) findViewById(R.id.seekBarBonuses);
        tvBonusesUse = (TextView) findViewById(R.id.tvBonusesUse);
        rbPaymentCash = (AppCompatRadioButton) findViewById(R.id.rbPaymentCash);
        rbPaymentCard = (AppCompatRadioButton) findViewById(R.id.rbPaymentCard);
        ivBalanceInfo = (ImageView) findViewById(R.id.ivBalanceInfo);
        switchGift = findViewById(R.id.switchGift);
        layout = findViewById(R.id.layout);
        layoutDestination = findViewById(R.id.layoutDestination);
        editDestinationName = findViewById(R.id.editDestinationName);
        editDestinationPhone = findViewById(R.id.editDestinationPhone);
        editGiftMessage = findViewById(R.id.editGiftMessage);
        layoutGift = findViewById(R.id.layoutGift);
        tvAddAddress = findViewById(R.id.tvAddAddress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvAddresses.setLayoutManager(new LinearLayoutManager(this));

        // The extra is an index into DeliveryType.values(): a missing extra gives 0 (DELIVERY), 1
        // gives PICKUP, and any other number throws ArrayIndexOutOfBoundsException.
        deliveryType = OrderActivity.DeliveryType.values()[getIntent().getIntExtra("delivery_type", 0)];
        tvDeliveryCost.setText(App.getBasket().getDeliverySum());
        tvCost.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
        final FrameLayout layoutDone = (FrameLayout) findViewById(R.id.layoutDone);
        // Runs after the first layout pass, when layoutDone has a measured height (it is 0 before
        // then), and gives the payment group bottom padding equal to that height.
        layoutDone.post(() -> radioGroupPayment.setPadding(0, 0, 0, layoutDone.getHeight()));

        // Must run after deliveryType is read, because it picks labels, visible options and the
        // address or pickup-point list from it.
        updateDeliveryType();

        rbPaymentOnline.setVisibility(StorageSettingAppManager.getIsEnabledOnlinePaymentSB() ? View.VISIBLE : View.GONE);

        setColors();
        setData();

        // Delivery orders show getTotalPrice while pickup orders show only the items cost;
        // updateOrderButton and setData choose the base amount the same way.
        getSupportActionBar().setTitle("Итого: " + Utils.formatMoney(deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()));
        // Cash shows the change field only for delivery, while card and online always hide it;
        // every change then refreshes the button text and amount.
        radioGroupPayment.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbPaymentCash) {
                paymentType = PaymentType.CASH;

                if (deliveryType == DeliveryType.DELIVERY)
                    layoutOdd.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbPaymentCard) {
                paymentType = PaymentType.CARD;
                layoutOdd.setVisibility(View.GONE);
            } else if (checkedId == R.id.rbPaymentOnline) {
                paymentType = PaymentType.ONLINE;
                layoutOdd.setVisibility(View.GONE);
            }

            updateOrderButton();
        });
        // The picker mode comes from the delivery or pickup setting matching the current type, and
        // the picked text comes back through onDateTimeSelected.
        layoutTime.setOnClickListener(view -> {
            new DateTimePickerDialog(OrderActivity.this,
                    deliveryType == DeliveryType.DELIVERY ?
                            StorageSettingAppManager.getDateTimeDelivery() : StorageSettingAppManager.getDateTimePickup(),
                    OrderActivity.this).show();
        });
        // The working-hours check runs only when both configured bounds contain ":"; otherwise a
        // valid form goes straight to performOrder. Outside the hours, the dialog still lets the
        // user continue with the order.
        btnDone.setOnClickListener(view -> {
            if (verifyData()) {
                if (StorageSettingAppManager.getWorkTimeFrom().contains(":") && StorageSettingAppManager.getWorkTimeTo().contains(":")) {
                    String timeToCheck = tvTime.getText().toString();
                    // The first "digits:digits" run is taken from the chosen date-time text. With
                    // no time chosen, the check uses the current time plus one hour, zero-padded
                    // as Utils.checkTimeRange needs, so 8:05 now is checked as "09:05".
                    if (timeToCheck.contains(":")) {
                        Matcher matcher = Pattern.compile("\\d+:\\d+").matcher(timeToCheck);
                        if (matcher.find())
                            timeToCheck = matcher.group(0);
                    } else {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        timeToCheck = String.format(Locale.ROOT, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    }
                    Calendar calendar = GregorianCalendar.getInstance();
                    calendar.setTime(new Date());

                    // Compares the "HH:mm" text prepared above with the configured opening and
                    // closing times; a false result shows the warning dialog.
                    boolean isInTime = Utils.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(),
                            StorageSettingAppManager.getWorkTimeTo(), timeToCheck);

                    if (!isInTime) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.setPositiveButton(R.string.continue_text, (dialog, which) -> {
                            dialog.dismiss();
                            performOrder();
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The message view is looked up after show(), when the dialog's views
                        // exist, so its text can be centered.
                        TextView messageView = alertDialog.findViewById(android.R.id.message);
                        messageView.setGravity(Gravity.CENTER);

                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));

                    } else {
                        performOrder();
                    }
                } else {
                    performOrder();
                }
            }
        });
        seekBarBonuses.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One point of progress is one bonus point; for example progress 150 shows "150 Б"
                // and lowers the button total by 150.
                bonusesToPay = progress;
                tvBonusesUse.setText(progress + " Б");
                updateOrderButton();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Both the balance text and the info icon open the bonuses screen.
        View.OnClickListener listenerClickBalance = view -> {
            Intent intent = new Intent(this, BonusesActivity.class);
            startActivityForResult(intent, REQUEST_BONUSES);
        };
        tvBalanceCount.setOnClickListener(listenerClickBalance);
        ivBalanceInfo.setOnClickListener(listenerClickBalance);
        // Only shows or hides the recipient fields; performOrder sends the recipient name, phone
        // and gift message only while the switch is checked.
        switchGift.setOnCheckedChangeListener((buttonView, isChecked) -> {
            layoutDestination.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        tvAddAddress.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_EDIT_ADDRESS);
        });
    }

    /**
     * Cash and card share the plain order label while online uses the pay label; each shows the
     * base total minus bonusesToPay. For example a delivery total of 1500 with 200 bonuses shows
     * 1300. With no radio checked, the text set by updateDeliveryType stays unchanged.
     */
    private void updateOrderButton() {
        if (rbPaymentCash.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() - bonusesToPay : App.getBasket().getTotalItemsCost() - bonusesToPay)));
        } else if (rbPaymentCard.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() - bonusesToPay : App.getBasket().getTotalItemsCost() - bonusesToPay)));
        } else if (rbPaymentOnline.isChecked()) {
            btnDone.setText(getString(R.string.perform_order_pay_button, Utils.formatMoney(deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() - bonusesToPay : App.getBasket().getTotalItemsCost() - bonusesToPay)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so no item is passed on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyboard(this);
            finish();
        }

        return true;
    }

    @Override
    public void onDateTimeSelected(String dateTime) {
        // The text is kept as shown; the working-hours check later extracts its first
        // "digits:digits" part.
        tvTime.setText(dateTime);
    }

    /**
     * The bonus panel appears only when bonuses are enabled and the stored user has a positive
     * balance. The slider maximum is the base total divided by 100 times the allowed percent,
     * truncated, then capped by the balance: a total of 1250 at 20% gives 250, and a balance of
     * 180 lowers it to 180.
     */
    private void setData() {
        User user = Settings.getUser(this);
        if (user != null) {
            if (StorageSettingAppManager.isBonusEnabled() && user.getBonuses() > 0) {
                layoutBonuses.setVisibility(View.VISIBLE);
                tvBalanceCount.setText(Settings.getUser(this).getBonusesString());
                int maxBonusesCount = (int) ((deliveryType == DeliveryType.DELIVERY ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()) / 100f * StorageSettingAppManager.getMaxBonusPercent());
                seekBarBonuses.setMax(Math.min(maxBonusesCount, (int) Settings.getUser(this).getBonuses()));
            }
            editName.setText(Settings.getUser(this).getName());

            // Drops a leading country prefix so the masked field receives only the local part.
            // "8…" and "7…" are tested before "+7…", which starts with neither; for example
            // "+79001234567" becomes "9001234567".
            if (user.getPhone().startsWith("8"))
                editPhone.setText(user.getPhone().replaceFirst("8", ""));
            else if (user.getPhone().startsWith("7"))
                editPhone.setText(user.getPhone().replaceFirst("7", ""));
            else if (user.getPhone().startsWith("+7"))
                editPhone.setText(user.getPhone().replaceFirst("\\+7", ""));
            else
                editPhone.setText(user.getPhone());
        }
        // Only ever made visible here; the layout's own default decides the hidden case.
        if (StorageSettingAppManager.isShowGiftInBasket()) {
            layoutGift.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the configured theme colors; on API 23 and above a light primary color switches the
     * status bar to dark icons so they stay readable.
     */
    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        upArrow.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        btnDone.getBackground().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        btnDone.setTextColor(ColorManager.getAccentTextColor(this));
        seekBarBonuses.getProgressDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        seekBarBonuses.getThumb().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);

        tvBalanceCount.setTextColor(ColorManager.getAccentColor(this));
        ivBalanceInfo.setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);

        tvDeliveryAddress.setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvTimeType.setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvTime.setTextColor(ColorManager.getBackgroundColorText(this));
        tvAddAddress.setTextColor(ColorManager.getBackgroundColorText(this));
        ((TextView) findViewById(R.id.tvPaymentTitle)).setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvCost.setTextColor(ColorManager.getBackgroundColorText(this));
        tvDeliveryCost.setTextColor(ColorManager.getBackgroundColorText(this));
        ((TextView) findViewById(R.id.tvCostTitle)).setTextColor(ColorManager.getBackgroundColorText(this));
        ((TextView) findViewById(R.id.tvDeliveryCostTitle)).setTextColor(ColorManager.getBackgroundColorText(this));
    }

    /**
     * Reloads the saved addresses and marks only the first as selected, so each return from the
     * address editor resets the choice to the first entry. An empty list selects nothing, and
     * verifyData then blocks a delivery order.
     */
    private void setAddressList() {
        List<Address> addresses = Settings.getAddressList(this);
        // автоматически выбираем первый адрес доставки
        for (int i = 0; i < addresses.size(); i++) {
            if (i == 0)
                addresses.get(i).setSelected(true);
            else
                addresses.get(i).setSelected(false);
        }
        addressesSelectableAdapter = new AddressesSelectableAdapter(addresses, this);
        rvAddresses.setAdapter(addressesSelectableAdapter);
    }

    /**
     * Assumes at least one point, since get(0) throws on an empty list; updateDeliveryType calls
     * this only when the repository list is non-empty.
     */
    private void setPickupPointList() {
        List<PointSelfDelivery> pointSelfDeliveries = Repository.getPointsSelfDelivery();
        pointSelfDeliveries.get(0).setSelected(true);
        pickupPointSelectableAdapter = new PickupPointSelectableAdapter(pointSelfDeliveries);
        rvAddresses.setAdapter(pickupPointSelectableAdapter);
    }

    /**
     * A time setting of 1 labels the row as a time, and 2 or 3 label it as a date; any other value
     * leaves layoutTime with its layout default visibility. Delivery shows the change field, the
     * card option per setting and the address list. Pickup hides card, change and delivery cost
     * and, with no pickup points, the whole list, leaving pickupPointSelectableAdapter null.
     */
    private void updateDeliveryType() {
        if (deliveryType == DeliveryType.DELIVERY) {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(App.getBasket().getTotalPrice())));
            switch (StorageSettingAppManager.getDateTimeDelivery()) {
                case 1:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Время доставки");
                    break;
                case 2:
                case 3:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Дата доставки");
                    break;
            }
            rbPaymentCash.setText(getString(R.string.payment_method_cash_delivery));
            layoutOdd.setVisibility(View.VISIBLE);
            if (StorageSettingAppManager.getIsShowRowCardCourierPayment())
                rbPaymentCard.setVisibility(View.VISIBLE);
            else rbPaymentCard.setVisibility(View.GONE);
            tvDeliveryAddress.setText("Адрес доставки");
            setAddressList();
        } else {
            btnDone.setText(getString(R.string.perform_order_button, Utils.formatMoney(App.getBasket().getTotalItemsCost())));
            switch (StorageSettingAppManager.getDateTimePickup()) {
                case 1:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Время самовывоза");
                    break;
                case 2:
                case 3:
                    layoutTime.setVisibility(View.VISIBLE);
                    tvTimeType.setText("Дата самовывоза");
                    break;
            }
            rbPaymentCash.setText(getString(R.string.payment_method_cash_pickup));
            rbPaymentCard.setVisibility(View.GONE);
            layoutOdd.setVisibility(View.GONE);
            layoutDeliveryCost.setVisibility(View.GONE);
            if (Repository.getPointsSelfDelivery().size() == 0) {
                layoutAddressList.setVisibility(View.GONE);
            } else {
                tvDeliveryAddress.setText("Пункт самовывоза");
                setPickupPointList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is rebuilt and uploaded on any return from the address editor, including a
        // cancelled one.
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            setAddressList();
            uploadAddressList();

        } else if (requestCode == 330 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OrderDoneActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(Address address) {
        // The tapped address travels to the editor as Gson JSON in the "address" extra; the edited
        // list is read back from Settings in onActivityResult.
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("address", new Gson().toJson(address));
        startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
    }

    /**
     * Checks run in order and the first failure shows its dialog and returns false. The &&
     * short-circuit means the address adapter is queried only for delivery, where setAddressList
     * has always created it. The phone fails when the raw value is empty or the mask still shows a
     * "●" placeholder, that is, when it is incomplete.
     */
    private boolean verifyData() {
        if (deliveryType == DeliveryType.DELIVERY && (addressesSelectableAdapter.getSelectedAddress() == null)) {
            MessageManager.showDialog(this, "Пожалуйста, укажите адрес для доставки");
            return false;
        } else if (editName.getText().toString().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите имя");
            return false;
        } else if (editPhone.getRawText().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер телефона");
            return false;
        } else if (editPhone.getText().toString().contains("●")) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер телефона");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Collects every form value into PostParams and sends it as a single JSON string. Address
     * fields are read only for delivery, and the pickup point only when the pickup adapter exists.
     */
    private void performOrder() {
        PostParams params = new PostParams();
        params.put("tokenFB", FirebaseInstanceId.getInstance().getToken());
        params.put("name", editName.getText().toString());
        // The masked phone is sent without spaces, en dashes or parentheses, leaving its remaining
        // digits and symbols.
        params.put("phone", editPhone.getText()
                .toString()
                .replace(" ", "")
                .replace("–", "")
                .replace("(", "")
                .replace(")", ""));
        // Both IDs are enum ordinals (DELIVERY 0, PICKUP 1; CASH 0, ONLINE 1, CARD 2), so
        // reordering either enum changes the values sent.
        params.put("deliveryWayID", deliveryType.ordinal());
        params.put("paymentTypeID", paymentType.ordinal());
        // Bonuses are sent only when enabled and above zero, so an untouched slider adds no
        // "bonuses" key.
        if (StorageSettingAppManager.isBonusEnabled() && seekBarBonuses.getProgress() > 0)
            params.put("bonuses", seekBarBonuses.getProgress());

        if (switchGift.isChecked()) {
            params.put("nameDestination", editDestinationName.getText().toString());
            params.put("phoneDestination", editDestinationPhone.getText().toString());
            params.put("giftMessage", editGiftMessage.getText().toString());
        }

        String comment = editComment.getText().toString();

        if (deliveryType == DeliveryType.DELIVERY) {
            Address selectedAddress = addressesSelectableAdapter.getSelectedAddress();
            params.put("street", selectedAddress.getStreet());
            params.put("house", selectedAddress.getBuilding());
            params.put("flat", selectedAddress.getFlat());
            params.put("entrance", selectedAddress.getEntrance());
            params.put("floor", selectedAddress.getFloor());
            params.put("intercom", selectedAddress.getIntercom());
            params.put("city", selectedAddress.getCity());
            // Delivery sends the chosen time as "deliveryTime", while pickup sends it as
            // "deliveryTimeByUser".
            params.put("deliveryTime", tvTime.getText());
            if (StorageSettingAppManager.getIsShowMetroInBlankOrder())
                params.put("metro", selectedAddress.getMetro());
            if (Repository.getSelectedRegion() != null)
                params.put("idRegionDelivery", Repository.getSelectedRegion().getId());

            // The address note is appended to the user's comment with " | " between them: "Call
            // first" and "Gate 12" become "Call first | Gate 12"; an empty user comment gives just
            // "Gate 12".
            if (selectedAddress.getComment() != null && !selectedAddress.getComment().isEmpty()) {
                if (!comment.isEmpty())
                    comment += " | ";

                comment += selectedAddress.getComment();
            }
        } else {
            params.put("deliveryTimeByUser", tvTime.getText());
            if (pickupPointSelectableAdapter != null)
                params.put("idPointSelfDelivery", pickupPointSelectableAdapter.getSelectedPoint().getId());
        }
        params.put("commentary", comment);
        params.put("oddMoney", editOdd.getText().toString());
        params.put("instrumentAmount", App.getBasket().getInstrumentsCount());
        params.putAll(App.getBasket().getBasketJsonForParams());

        // Retrofit delivers these callbacks on the main thread, so they can open activities and
        // dialogs directly.
        App.getApi().performOrder(params.toJSONString()).enqueue(new Callback<CreateOrderResult>() {
            @Override
            public void onResponse(Call<CreateOrderResult> call, Response<CreateOrderResult> response) {
                // When authorization is disabled, the entered name and phone are stored locally
                // for the next prefill. The phone is stored with its mask formatting, unlike the
                // stripped value sent to the server.
                if (Utils.checkResponseSuccess(OrderActivity.this, response)) {
                    App.lastOrder = response.body();
                    // сохраняем личные данные пользователя на устройство для автозаполнения формы в следующий раз
                    if (!StorageSettingAppManager.isAuthorizationEnabled()) {
                        User user;
                        if (Settings.getUser(OrderActivity.this) == null) {
                            user = new User();
                        } else {
                            user = Settings.getUser(OrderActivity.this);
                        }

                        user.setName(editName.getText().toString());
                        user.setPhone(editPhone.getText().toString());
                        Settings.setUser(user, OrderActivity.this);
                    }

                    // Online payment opens the payment page from the response with request code
                    // 330, and onActivityResult finishes the flow; other payment types go straight
                    // to the finished-order screen.
                    if (paymentType == PaymentType.ONLINE) {
                        Intent intent = new Intent(OrderActivity.this, PaymentActivity.class);
                        intent.putExtra(PaymentActivity.EXTRA_URL_PAYMENT_PAGE, response.body().urlOnlinePaymentSB);
                        startActivityForResult(intent, 330);
                    } else {
                        Intent intent = new Intent(OrderActivity.this, OrderDoneActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateOrderResult> call, Throwable t) {
                // Network or parsing failures only report the error in a dialog; the form stays
                // filled so the user can retry.
                t.printStackTrace();
                MessageManager.showErrorDialog(OrderActivity.this, t);
            }
        });
    }

    /**
     * Runs only when authorization is enabled and a user is stored. It sends the whole local
     * address list under the user's phone without the plus, and the outcome is only logged, never
     * shown to the user.
     */
    private void uploadAddressList() {
        if (!StorageSettingAppManager.isAuthorizationEnabled())
            return;

        if (Settings.getUser(this) == null)
            return;

        SetDeliveryAddressRequest request = new SetDeliveryAddressRequest(Settings.getUser(this).getPhoneWithoutPlus(), Settings.getAddressList(this));

        App.getApi().setDeliveryAddress(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (response.body() == null) {
                    Log.e("otf", "Ошибка выгрузки адресов пользователя. Пустой ответ");
                    return;
                } else if (!response.body().isSuccess()) {
                    Log.e("otf", "Ошибка выгрузки адресов пользователя. " + response.body().errDescription);
                    return;
                }

                Log.d("otf", "Адреса пользователя выгружены на сервер");
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The ordinal is both the "delivery_type" intent extra read in onCreate and the deliveryWayID
     * sent with the order.
     */
    public enum DeliveryType {
        DELIVERY,
        PICKUP
    }

    /**
     * The ordinal is sent as paymentTypeID, so the order of the constants matters.
     */
    public enum PaymentType {
        CASH,
        ONLINE,
        CARD
    }
}
