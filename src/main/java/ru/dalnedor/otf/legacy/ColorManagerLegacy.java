package ru.dalnedor.otf.legacy;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.Switch;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;

public class ColorManagerLegacy {

    /**
     * Tints the thumb and track by checked state. Each row of states pairs with the same index in
     * the color arrays, and the first matching row wins, so the two orders must stay aligned.
     */
    public static void setStatesListForSwitch(Switch mSwitch){

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] {  android.R.attr.state_checked}  // checked
        };

        // состояния для ползунка
        int[] thumbColors = new int[] {
                Color.GRAY,
                getColorPrimary() // покраска когда он перемещается вправо
        };
        // состояния для рамки (будет ограничителем в виде трака, где перемещается ползунок)
        int[] trackColors = new int[] {
                getColorDisabledText(),
                getColorPrimary()
        };

        // Both drawables are wrapped, and the wrappers set on the switch, so that the tint list
        // also applies on API levels without native drawable tinting.
        mSwitch.setThumbDrawable(DrawableCompat.wrap(mSwitch.getThumbDrawable()));
        mSwitch.setTrackDrawable(DrawableCompat.wrap(mSwitch.getTrackDrawable()));
        DrawableCompat.setTintList(mSwitch.getThumbDrawable(), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(mSwitch.getTrackDrawable(), new ColorStateList(states, trackColors));

    }

    /**
     * Получение цвета отображения статус бара
     *
     * @return цвет в виде инта
     */
    public static int getColorStatusBar() {
        // Reads the same setting as getColorPrimary, so the status bar and primary colors always
        // match.
        String colorStatusBar = Repository.getSettingValue("TSNTemplatedMenuTableView","customBackgroundColor");

        // todo сделать проверку HEX кода цвета
        if (!colorStatusBar.equals("")) {
            try {
                return Color.parseColor(colorStatusBar);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета заголовка актити
     *
     * @return цвет в виде инта
     */
    public static int getColorTitleActivity() {
        String colorTitle = Repository.getSettingValue("TSNTemplatedNavigationBar","customTitleColor");
        if (!colorTitle.equals("")) {
            try {
                return Color.parseColor(colorTitle);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета иконок
     *
     * @return цвет в виде инта
     */
    public static int getColorTintIconsActivity() {
        String colorTintIcons = Repository.getSettingValue("TSNTemplatedNavigationBar","customTintColor");
        if (!colorTintIcons.equals("")) {
            try {
                return Color.parseColor(colorTintIcons);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета текста количества товаров кнопки корзины
     *
     * @return цвет в виде инта
     */
    public static int getColorWidgetBasketTextCountProducts() {
        String colorTextCount = Repository.getSettingValue("TSNTemplatedNavigationItem","customCountTextColor");
        if (!colorTextCount.equals("")) {
            try {
                return Color.parseColor(colorTextCount);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета цены в банере меню виджета
     *
     * @return цвет в виде инта
     */
    public static int getColorWidgetBasketTextPrice() {
        String colorCurrentFont = Repository.getSettingValue("TSNTemplatedNavigationItem","customPriceTextColor");
        if (!colorCurrentFont.equals("")) {
            try {
                return Color.parseColor(colorCurrentFont);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета фона из настроек
     *
     * @return цвет в виде инта
     */
    public static int getColorWidgetBasketBackgroundPrice() {
        String colorCustomBackground = Repository.getSettingValue("TSNTemplatedNavigationItem","customPriceBackgroundColor");
        if (!colorCustomBackground.equals("")) {
            try {
                return Color.parseColor(colorCustomBackground);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета фона из настроек
     *
     * @return цвет в виде инта
     */
    public static int getColorPrimary() {
        // Primary color comes from the menu table background. The switch tint, the preloader
        // spinner and the status bar color all follow this one value.
        String mainColorTemplate = Repository.getSettingValue("TSNTemplatedMenuTableView","customBackgroundColor");
        if (!mainColorTemplate.equals("")) {
            try {
                return Color.parseColor(mainColorTemplate);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета разделительной линии из настроек
     *
     * @return цвет в виде инта
     */
    public static int getColorSeparatorLine() {
        String colorLine = Repository.getSettingValue("TSNTemplatedSeparatorView","customBackgroundColor");
        if (!colorLine.equals("")) {
            try {
                return Color.parseColor(colorLine);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета фона-бэклайта клавиши Дополнительных товаров
     *
     * @return вернёт цвет в виде инта
     */
    public static int getColorBackBtnAdditionalProduct() {
        String colorCustomBackground = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell",
                "customBackgroundColor");
        if (!colorCustomBackground.equals("")) {
            try {
                return Color.parseColor(colorCustomBackground);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета текста клавиши Дополнительных товаров
     *
     * @return вернёт цвет в виде инта
     */
    public static int getColorTextBtnAdditionalProduct() {
        String colorTextAdditionalProduct = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell",
                "customTitleTextColor");
        if (!colorTextAdditionalProduct.equals("")) {
            try {
                return Color.parseColor(colorTextAdditionalProduct);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Получение цвета заднего фона стрелки клавиши Дополнительных товаров
     *
     * @return вернёт цвет в виде инта
     */
    public static int getColorArrowBtnAdditionalProduct() {
        String colorArrowAdditionalProduct = Repository.getSettingValue("TSNTemplatedBasketAdditionalProductTableViewCell",
                "customArrowBackgroundColor");

        if (!colorArrowAdditionalProduct.equals("")) {
            try {
                return Color.parseColor(colorArrowAdditionalProduct);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Цвет обычного текста (чёрный)
     *
     * @return цвет в виде инта
     */
    public static int getColorCommonText(){
        // Starts at 0 so a failed parse would give transparent. The literal always parses, so the
        // result is opaque black 0xFF000000.
        int colorCommonText = 0;

        try {
            colorCommonText = Color.parseColor("#000000");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return colorCommonText;
    }

    public static int getColorWhite(){
        return Color.parseColor("#FFFFFF");
    }

    /**
     * Получение цвета фона слоя прелоудера
     *
     * @return цвет в виде инта
     */
    public static int getColorPreloaderLayout(){
        // Alpha 0x66 = 102/255, about 40% opaque black drawn over the content.
        return Color.parseColor("#66000000");
    }

    /**
     * Unlike the getters above, a malformed value is not caught here. Color.parseColor throws
     * IllegalArgumentException to the caller; only an empty value becomes 0.
     */
    public static int getColorNavigationBar() {
        String colorNavigationBar = Repository.getSettingValue("TSNTemplatedNavigationBar", "customBarTintColor");
        return !colorNavigationBar.equals("") ? Color.parseColor(colorNavigationBar) : 0;
    }

    public static int getColorNavigationMenu() {
        String colorBackgroundMenu = Repository.getSettingValue("TSNTemplatedMenuTableView", "customBackgroundColor");
        return !colorBackgroundMenu.equals("") ? Color.parseColor(colorBackgroundMenu) : 0;
    }

    public static int getColorButton() {
        String colorButtonBackgroundColor = Repository.getSettingValue("TSNTemplatedButton", "customBackgroundColor");
        return !colorButtonBackgroundColor.equals("") ? Color.parseColor(colorButtonBackgroundColor) : 0;
    }

    public static int getButtonTextColor() {
        String colorButtonTextColor = Repository.getSettingValue("TSNTemplatedButton", "customTextColor");
        return !colorButtonTextColor.equals("") ? Color.parseColor(colorButtonTextColor) : 0;
    }

    public static int getColorDisabledText() {
        return ContextCompat.getColor(App.getInstance(), R.color.colorGreyTextDisable);
    }

}
