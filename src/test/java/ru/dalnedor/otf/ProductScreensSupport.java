package ru.dalnedor.otf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.ProductItem;

/** Steps shared by the product and constructor screen tests: catalog rows, views by text, results. */
final class ProductScreensSupport {
    private ProductScreensSupport() {
    }

    /** Lets layout passes and animations (the 500 ms "added" banner) run. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View catalogRow(MainBottomActivity main, Predicate<CatalogItem> row) {
        List<CatalogItem> items = Repository.getCatalogItems();
        int position = 0;
        while (!row.test(items.get(position))) position++;
        return scrollTo(main.findViewById(R.id.rvProducts), position);
    }

    static View productRow(MainBottomActivity main, int id) {
        return catalogRow(main, i -> i instanceof ProductItem && ((ProductItem) i).getId() == id);
    }

    /** Builds the activity last started (from the screen or a fragment of it), checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(cls.getName())) throw new AssertionError(next);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Hands the closed child's result to the main screen and waits for the stand-in's totals. */
    static void returnTo(MainBottomActivity main, Activity child) throws Exception {
        App.getBasket().setTotalPrice(0);
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalPrice() > 0);
    }

    /** The first view under root whose text is exactly text (a row label, check box or radio button). */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView withText(Activity activity, String text) {
        TextView view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        return view;
    }

    /** The "−" (0) or "+" (2) button of the number picker in the same row as the label. */
    static View pickerButton(Activity activity, String label, int button) {
        ViewGroup row = (ViewGroup) withText(activity, label).getParent();
        return ((ViewGroup) row.findViewById(R.id.numberPicker)).getChildAt(button);
    }

    /** The "−" (0) or "+" (2) button of the quantity picker beside the buy button. */
    static View quantity(Activity activity, int button) {
        return ((ViewGroup) activity.findViewById(R.id.layoutBuy).findViewById(R.id.numberPicker)).getChildAt(button);
    }

    static String pickerValue(Activity activity, String label) {
        return ((TextView) pickerButton(activity, label, 1)).getText().toString();
    }
}
