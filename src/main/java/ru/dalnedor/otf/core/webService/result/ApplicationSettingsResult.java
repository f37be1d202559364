package ru.dalnedor.otf.core.webService.result;

public class ApplicationSettingsResult extends CommonResult {

    public boolean IsExistsMobileAuthorisation = false;
    public boolean IsExistsBonusSystem = false;
    public String ContactsPageUrl = "";

}
