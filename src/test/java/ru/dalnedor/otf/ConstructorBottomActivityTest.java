/*
 * Exercises the constructor screen under Robolectric against a shared ShopServer. Tests open the
 * screen from the catalog row whose item type is 4, choose cells section by section, and check the
 * price on the buy button. They then cover adding the build to the basket, the refusal when a
 * required section is empty, closing, and the basket shortcut. The ProductScreensSupport helpers
 * find views by text and scroll the sections list. The choices helper renders a model's selected
 * cells, so tests can compare the basket's build with the repository's constructor, which stays
 * unselected.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnedor.otf.ProductScreensSupport.catalogRow;
import static ru.dalnedor.otf.ProductScreensSupport.follow;
import static ru.dalnedor.otf.ProductScreensSupport.pickerButton;
import static ru.dalnedor.otf.ProductScreensSupport.pickerValue;
import static ru.dalnedor.otf.ProductScreensSupport.quantity;
import static ru.dalnedor.otf.ProductScreensSupport.returnTo;
import static ru.dalnedor.otf.ProductScreensSupport.scrollTo;
import static ru.dalnedor.otf.ProductScreensSupport.settle;
import static ru.dalnedor.otf.ProductScreensSupport.withText;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.StringJoiner;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ConstructorBottomActivityTest {
    /**
     * One server instance serves all tests in the class.
     */
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(true);
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    private static ConstructorBottomActivity open(MainBottomActivity main) {
        // catalogRow finds the row for the item of type 4; a click on its layout view starts the
        // constructor screen.
        catalogRow(main, item -> item.getItemType() == 4).findViewById(R.id.layout).performClick();
        return follow(main, ConstructorBottomActivity.class);
    }

    /** Scrolls the sections list to a section so that its cells are laid out. */
    private static void section(ConstructorBottomActivity screen, int position) {
        // Only laid-out rows have views, so a section's cells can be found only after it is
        // scrolled in.
        scrollTo(screen.findViewById(R.id.rvSections), position);
    }

    private static TextView buyButton(ConstructorBottomActivity screen) {
        return screen.findViewById(R.id.btnBuy);
    }

    /** The chosen cells of a constructor as "id×count ...". */
    private static String choices(ConstructorItem constructor) {
        // Selected cells are joined as "id×count" with spaces. With nothing chosen the result is
        // the empty string.
        StringJoiner text = new StringJoiner(" ");
        for (Section section : constructor.getSectionsList()) {
            for (SectionCell cell : section.getCellsListOfSection()) {
                if (cell.isSelected()) text.add(cell.getId() + "×" + cell.getCountProduct());
            }
        }
        return text.toString();
    }

    @Test
    public void cellsChosenSectionBySectionSetThePriceAndGoIntoTheBasketWithTheQuantity() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        ConstructorBottomActivity screen = open(main);
        assertEquals("Собери боул", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());

        withText(screen, "Киноа").performClick();
        // Киноа alone prices the bowl at 190, but buying stays disabled while a required section
        // is still empty.
        assertEquals("В корзину за " + Utils.formatMoney(190), buyButton(screen).getText().toString());
        assertFalse(buyButton(screen).isEnabled());
        section(screen, 1);
        // Two taps on the third picker control of the Лосось cell raise it to a count of 2 at 200
        // each.
        pickerButton(screen, "Лосось", 2).performClick();
        pickerButton(screen, "Лосось", 2).performClick();
        // Filling the second section enables buying.
        assertTrue(buyButton(screen).isEnabled());
        section(screen, 2);
        withText(screen, "Унаги").performClick();
        withText(screen, "Палочки").performClick();
        // Sets the bowl quantity to 2.
        quantity(screen, 2).performClick();
        // The price is the quantity times the sum of chosen cells: 2 × (190 + 2 × 200 + 30) =
        // 1240.
        assertEquals("В корзину за " + Utils.formatMoney(2 * (190 + 2 * 200 + 30)), buyButton(screen).getText().toString());

        // rebound (as when scrolled back into view), the sections show the choices held in the model
        ((RecyclerView) screen.findViewById(R.id.rvSections)).getAdapter().notifyDataSetChanged();
        section(screen, 1);
        assertEquals("2", pickerValue(screen, "Лосось"));
        section(screen, 2);
        assertTrue(((CompoundButton) withText(screen, "Унаги")).isChecked());
        assertFalse(((CompoundButton) withText(screen, "Кунжутный")).isChecked());

        buyButton(screen).performClick();
        // Lets the add finish before checking that the screen closed.
        settle(1000);
        assertTrue(screen.isFinishing());
        assertEquals(1, App.getBasket().getConstructorsList().size());
        ConstructorItem added = App.getBasket().getConstructorsList().get(0);
        assertEquals(2, added.getCount());
        // The basket's build keeps all four chosen cells with their counts.
        assertEquals("1002×1 1011×2 1021×1 1023×1", choices(added));
        // The repository's constructor 1 keeps no selections, which is why a second build starts
        // empty.
        assertEquals("", choices(Repository.getConstructorById(1)));

        // returnTo passes the screen's result back to the main screen.
        returnTo(main, screen);
        // The basket total equals the 1240 shown on the buy button.
        assertEquals(1240f, App.getBasket().getTotalPrice(), 0.001f);
        // The badge shows 1 for one constructor line, whatever its quantity.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvBadgeCount)).getText().toString());

        // a second build starts empty and leaves the first one alone; close adds nothing
        ConstructorBottomActivity again = open(main);
        assertFalse(((CompoundButton) withText(again, "Киноа")).isChecked());
        withText(again, "Рис").performClick();
        again.findViewById(R.id.btnClose).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, App.getBasket().getConstructorsList().size());
        // Choosing a cell on the second screen did not change the first build's choices.
        assertEquals("1002×1 1011×2 1021×1 1023×1", choices(added));
    }

    @Test
    public void cellsWithSeveralValuesButNoMultipleSelectShowAndCanBeChosen() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Section 2's cells are changed in the repository before the screen opens, so the screen
        // is built from these settings.
        for (SectionCell cell : Repository.getConstructorById(1).getSectionsList().get(2).getCellsListOfSection()) {
            cell.setMultipleSelect(false);
            cell.setMultipleValues(true);
        }
        ConstructorBottomActivity screen = open(main);
        section(screen, 2);
        withText(screen, "Унаги").performClick();

        assertTrue(((CompoundButton) withText(screen, "Унаги")).isChecked());
        // Only the one chosen cell counts: 30.
        assertEquals("В корзину за " + Utils.formatMoney(30), buyButton(screen).getText().toString());
    }

    @Test
    public void buyingWithARequiredSectionEmptyIsRefused() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        ConstructorBottomActivity screen = open(main);
        // Only the base section is filled, so the required section named "Белок" stays empty.
        withText(screen, "Рис").performClick();
        buyButton(screen).performClick();

        assertFalse(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Белок"));
        // The refused buy added nothing to the basket.
        assertEquals(0, App.getBasket().getConstructorsList().size());
    }

    @Test
    public void theBasketButtonOpensTheBasketTab() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        ConstructorBottomActivity screen = open(main);
        screen.findViewById(R.id.fabBasket).performClick();
        assertTrue(screen.isFinishing());
        // The screen's result code is forwarded by hand; the main screen reacts by selecting the
        // basket tab.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        settle(50);
        assertEquals(R.id.navigation_basket, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void withoutAConstructorIdTheScreenCloses() throws Exception {
        ShopTestSupport.startApp();
        // The intent carries no constructor id, so the screen finishes itself during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstructorBottomActivity.class);
        assertTrue(Robolectric.buildActivity(ConstructorBottomActivity.class, intent).setup().get().isFinishing());
    }
}
