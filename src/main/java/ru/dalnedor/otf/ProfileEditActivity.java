/*
 * Prefills the form from the user in Settings, checks the phone, writes the edited user back to
 * Settings and then sends the same user to the server with Retrofit. The local write happens
 * before the request, so if the request fails the changes stay stored on the device and the screen
 * stays open for another try. Only a successful response sets RESULT_OK and closes the screen.
 */
package ru.dalnedor.otf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.MaskedEditTextOTF;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.UserInformationRequest;
import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * Edits the stored user (name, phone, email, sex, birthday). Saving stores the user on the device
 * and sends it to the server; the screen closes when the server has it.
 */
public class ProfileEditActivity extends AppCompatActivity {

    /**
     * These are the values kept in the user's sex field; any other value leaves both radio buttons
     * unchecked when the form is filled.
     */
    private static final String SEX_MALE = "male";
    private static final String SEX_FEMALE = "female";

    private EditTextOTF editName, editEmail, editBirthDay;
    private MaskedEditTextOTF editPhone;
    private AppCompatRadioButton rbMale, rbFemale;
    private ButtonOTF btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        editName = (EditTextOTF) findViewById(R.id.editName);
        editPhone = (MaskedEditTextOTF) findViewById(R.id.editPhone);
        editEmail = (EditTextOTF) findViewById(R.id.editEmail);
        editBirthDay = (EditTextOTF) findViewById(R.id.editBirthDay);
        rbMale = (AppCompatRadioButton) findViewById(R.id.rbMale);
        rbFemale = (AppCompatRadioButton) findViewById(R.id.rbFemale);
        btnSave = (ButtonOTF) findViewById(R.id.btnSave);

        setTitle(R.string.title_profile_edit);
        setColors();
        // Called after setColors. setData only fills fields, so without a stored user the form
        // starts empty.
        setData();

        btnSave.setOnClickListener(v -> save());
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        rbMale.setTextColor(ColorManager.getBackgroundColorText(this));
        rbFemale.setTextColor(ColorManager.getBackgroundColorText(this));
    }

    private void setData() {
        User user = Settings.getUser(this);
        if (user == null) return;

        editName.setText(user.getName());
        // The masked field takes only the national part, as on the order form: a leading 8, 7
        // or +7 is removed.
        String phone = user.getPhone() == null ? "" : user.getPhone();
        // The checks run in this order. 89141234567 becomes 9141234567, and so does 79141234567.
        // +79141234567 does not start with 7, so it falls to the third branch. replaceFirst
        // removes only the first match, which here is the leading one.
        if (phone.startsWith("8"))
            editPhone.setText(phone.replaceFirst("8", ""));
        else if (phone.startsWith("7"))
            editPhone.setText(phone.replaceFirst("7", ""));
        else if (phone.startsWith("+7"))
            editPhone.setText(phone.replaceFirst("\\+7", ""));
        else
            editPhone.setText(phone);
        editEmail.setText(user.getEmail());
        editBirthDay.setText(user.getBirthDay());
        // Calling equals on the constant keeps a null sex from throwing; a null sex checks neither
        // button.
        rbMale.setChecked(SEX_MALE.equals(user.getSex()));
        rbFemale.setChecked(SEX_FEMALE.equals(user.getSex()));
    }

    private void save() {
        // The phone identifies the user on the server, so all ten digits are needed.
        if (editPhone.getRawText().length() < 10) {
            MessageManager.showDialog(this, getString(R.string.phone_required));
            return;
        }

        // Editing the stored user keeps what the form does not show, such as the bonus balance.
        User user = Settings.getUser(this);
        if (user == null) {
            user = new User();
        }
        user.setName(editName.getText().toString());
        // Ten raw digits 9141234567 are stored as +79141234567, a form that setData strips back
        // when the screen opens again.
        user.setPhone("+7" + editPhone.getRawText());
        user.setEmail(editEmail.getText().toString());
        user.setBirthDay(editBirthDay.getText().toString());
        // With neither button checked, an empty string is stored rather than null.
        user.setSex(rbMale.isChecked() ? SEX_MALE : rbFemale.isChecked() ? SEX_FEMALE : "");
        Settings.setUser(user, this);

        // On an unsuccessful response nothing happens here beyond the check, and the screen stays
        // open.
        App.getApi().setUserInformation(new UserInformationRequest(user)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (Utils.checkResponseSuccess(ProfileEditActivity.this, response)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network or parsing failure shows an error dialog and leaves the screen open,
                // so Save can be pressed again.
                t.printStackTrace();
                MessageManager.showErrorDialog(ProfileEditActivity.this, t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes without sending and without RESULT_OK; the keyboard is hidden first.
            Utils.hideSoftKeyboard(this);
            finish();
        }

        return true;
    }
}
