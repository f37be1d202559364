/*
 * Carries application settings from a web service reply: two boolean flags and a contacts page URL
 * read from the "contactsPage" key.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationSettingsResult extends CommonResult {

    public boolean IsExistsMobileAuthorisation = false;
    public boolean IsExistsBonusSystem = false;
    @Expose
    @SerializedName("contactsPage")
    public String ContactsPageUrl = "";

}
