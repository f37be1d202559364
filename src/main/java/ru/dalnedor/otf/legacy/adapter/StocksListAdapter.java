/*
 * Binds stock items to rows of a ListView-style adapter. Each row's image container is sized to
 * the screen width and scaled in height by the item's ratio. The description text gets colours
 * from navigation bar settings. Tapping a row flips the item's selected flag and animates the
 * description in or out. Because the flag lives on the item, every later bind replays the matching
 * show or hide animation.
 */
package ru.dalnedor.otf.legacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class StocksListAdapter extends BaseAdapter implements IToLog {

    /**
     * Log tag built from the runtime class's simple name.
     */
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * Gates ToLog; true by default.
     */
    public boolean isTest = true;

    /**
     * The list is held by reference; getCount and getItem read it directly.
     */
    List<StockItem> sourceList;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with an inflater
     * from the newest context.
     */
    private static LayoutInflater inflater = null;


    public StocksListAdapter(Context context, List<StockItem> sourceList) {
        // This already logs, because field initializers such as isTest run before the constructor
        // body.
        ToLog("create StocksListAdapter");
        this.sourceList = sourceList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }


    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return sourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ToLog("begin getView: position " + position);
        StockItem node = (StockItem) getItem(position);

        if (node == null) {
            // With no item, the convert view is handed back unchanged, which may be null.
            return v;
        }
        View vi = v;
        // Inflating with a null parent means the layout_* attributes of the row's root are not
        // applied.
        if (vi == null) vi = inflater.inflate(R.layout.layout_stock_item, null);
        // The item is stored as the tag, so the click handler reads the item bound to the view at
        // click time.
        vi.setTag(node);

        if (node.getId() == -1) {
            // Items with id -1 get no binding, so a reused view keeps whatever it showed before.
            return vi;
        }

        RelativeLayout holderItem = (RelativeLayout) vi.findViewById(R.id.holder_item);
        if (holderItem != null) {
            int width = Utils.getScreenWidth((Activity) vi.getContext());
            // For example, a screen width of 1080 and a ratio of 0.5 round to a height of 540.
            int height = Math.round(width * node.getImgHeightRatio());
            holderItem.getLayoutParams().height = height;
            holderItem.getLayoutParams().width = width;
        }
        ImageView ivLogo = (ImageView) vi.findViewById(R.id.iv_logo_stock);
        if (ivLogo != null) {
            // This is an emptiness check, so getImgUrl must be non-null. An empty URL clears the
            // image left by a previous row.
            if (!node.getImgUrl().equalsIgnoreCase("")) {
                Glide.with(ivLogo)
                        .load(node.getImgUrl())
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(ivLogo);
            } else {
                Glide.with(ivLogo).clear(ivLogo);
            }
        }


        final TextView tv_description = (TextView) vi.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setText(node.getDescription());
            String resultColor;
            // Settings are read on every getView call; an empty value keeps the layout's colour.
            resultColor = Repository.getSettingValue(
                    "TSNTemplatedNavigationBar",
                    "customTitleColor"
            );
            if (!resultColor.equalsIgnoreCase("")) {
                tv_description.setTextColor(Color.parseColor(resultColor));
            }
            resultColor = Repository.getSettingValue(
                    "TSNTemplatedNavigationBar",
                    "customBarTintColor"
            );
            if (!resultColor.equalsIgnoreCase("")) {
                tv_description.setBackgroundColor(Color.parseColor(resultColor));
            }



        }
        TextView tv_name = (TextView) vi.findViewById(R.id.tv_name);
        if (tv_description != null) {
            tv_name.setText(node.getName());
        }
        // Replays the stored state on each bind. Showing sets VISIBLE when the animation starts;
        // hiding sets INVISIBLE when it ends, so the row keeps the description's space.
        if (node.isSelected()) {
            final Animation animationShow = AnimationUtils.loadAnimation(vi.getContext(), R.anim.show_1);
            animationShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tv_description.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            tv_description.startAnimation(animationShow);
        } else {
            final Animation animationHide = AnimationUtils.loadAnimation(vi.getContext(), R.anim.hide_1);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_description.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            tv_description.startAnimation(animationHide);
        }
        // Each bind installs a new listener, replacing the old one, and it uses this bind's
        // tv_description.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StockItem node = (StockItem) v.getTag();
                if (node == null) {
                    return;
                }
                // видимость
                node.setSelected(!node.isSelected());
                // The model flag is toggled before animating, so later rebinds show the same
                // state.
                if (node.isSelected()) {
                    final Animation animationShow = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_1);
                    animationShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tv_description.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    tv_description.startAnimation(animationShow);
                } else {
                    final Animation animationHide = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_1);
                    animationHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv_description.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    tv_description.startAnimation(animationHide);
                }
            }
        });


        return vi;


    }

    @Override
    public void notifyDataSetChanged() {
        // Only adds a log line before the normal refresh.
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
}
