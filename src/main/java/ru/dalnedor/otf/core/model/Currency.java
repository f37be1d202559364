/*
 * Holds one currency description that Gson maps to and from JSON under the keys numberCode,
 * textCode, htmlCode and name, which differ from the Java field names. The no-argument constructor
 * fills marker defaults, and the four-argument constructor stores its arguments directly. Setters
 * then change single fields. Implementing Serializable lets instances pass through Java
 * serialization.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Currency implements Serializable {

    @Expose
    @SerializedName("numberCode")
    private int numberCodeISO4217; //Код валюты по ISO 4217 числовой
    @Expose
    @SerializedName("textCode")
    private String symbolCodeISO4217; //Литеральный код
    @Expose
    @SerializedName("htmlCode")
    private String codeHTML; //Код HTML
    @Expose
    @SerializedName("name")
    private String nameCurrency; //Наименование валюты

    public int getNumberCodeISO4217() {
        return numberCodeISO4217;
    }

    public void setNumberCodeISO4217(int numberCodeISO4217) {
        this.numberCodeISO4217 = numberCodeISO4217;
    }

    public String getSymbolCodeISO4217() {
        return symbolCodeISO4217;
    }

    public void setSymbolCodeISO4217(String symbolCodeISO4217) {
        this.symbolCodeISO4217 = symbolCodeISO4217;
    }

    public String getCodeHTML() {
        return codeHTML;
    }

    public void setCodeHTML(String codeHTML) {
        this.codeHTML = codeHTML;
    }

    public String getNameCurrency() {
        return nameCurrency;
    }

    public void setNameCurrency(String nameCurrency) {
        this.nameCurrency = nameCurrency;
    }

    /**
     * The numeric code starts at -1, which cannot be a three-digit ISO 4217 code, so it marks a
     * currency that was never filled. Strings start empty rather than null. Gson uses this
     * constructor when it is present, so keys missing from the JSON keep these defaults.
     */
    public Currency() {
        this.numberCodeISO4217 = -1;
        this.symbolCodeISO4217 = "";
        this.codeHTML = "";
        this.nameCurrency = "";
    }

    /**
     * Nothing is checked here: nulls and any numeric code are stored as given.
     */
    public Currency(int numberCodeISO4217, String symbolCodeISO4217, String codeHTML, String nameCurrency) {
        this.numberCodeISO4217 = numberCodeISO4217;
        this.symbolCodeISO4217 = symbolCodeISO4217;
        this.codeHTML = codeHTML;
        this.nameCurrency = nameCurrency;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "numberCodeISO4217=" + numberCodeISO4217 +
                ", symbolCodeISO4217='" + symbolCodeISO4217 + '\'' +
                ", codeHTML='" + codeHTML + '\'' +
                ", nameCurrency='" + nameCurrency + '\'' +
                '}';
    }

}
