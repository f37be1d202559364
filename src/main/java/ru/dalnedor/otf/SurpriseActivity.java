package ru.dalnedor.otf;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalnedor.otf.core.ColorManager;

/**
 * The "surprise me" screen. ProductActivity has already put the product with random modifiers into
 * the basket; this screen shows how many random picks it got ("sweet_count") and then closes by
 * itself, or on a tap. ProductActivity shows its "added" banner whatever the result.
 */
public class SurpriseActivity extends AppCompatActivity {

    public static final String PARAM_SWEET_COUNT = "sweet_count";
    private static final long SHOW_TIME_MS = 2500;

    private final Handler handler = new Handler();
    private final Runnable close = () -> {
        setResult(RESULT_OK);
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvCount = (TextView) findViewById(R.id.tvCount);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvTitle.setTextColor(ColorManager.getAccentColor(this));
        tvCount.setTextColor(ColorManager.getBackgroundColorText(this));

        // Only the counter groups' random picks are counted; with none, the count line is hidden.
        int sweetCount = getIntent().getIntExtra(PARAM_SWEET_COUNT, 0);
        if (sweetCount > 0) {
            tvCount.setText(getString(R.string.surprise_count, sweetCount));
        } else {
            tvCount.setVisibility(View.GONE);
        }

        layout.setOnClickListener(v -> close.run());
        handler.postDelayed(close, SHOW_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
