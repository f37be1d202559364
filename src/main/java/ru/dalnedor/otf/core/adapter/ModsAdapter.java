/*
 * Renders the items of one group as rows whose widget depends on the group's selection type: a
 * number picker for the counter types, a radio button, or a checkbox. Each click edits the ModItem
 * objects in modItems directly, then reports the item to listener and asks modGroupNotifyListener
 * to refresh the group, which in ModGroupsAdapter rebinds the whole group row with a new adapter.
 * Limits come from the item's own maximum count and the group's maximum, checked against the sum
 * of counts in this list.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.CheckBoxOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.ModGroupNotifyListener;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;

public class ModsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list the outer adapter holds, so changes made here are seen by its totals and price.
     */
    private List<ModItem> modItems;
    private ModGroupItem group;
    private ListClickListener<ModItem> listener;
    private ModGroupNotifyListener modGroupNotifyListener;

    ModsAdapter(ModGroupItem group,
                List<ModItem> modItems,
                ListClickListener<ModItem> listener,
                ModGroupNotifyListener modGroupNotifyListener) {
        this.modItems = modItems;
        this.group = group;
        this.listener = listener;
        this.modGroupNotifyListener = modGroupNotifyListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both counter types share the count layout; any type not listed falls back to the
        // checkbox layout.
        switch (viewType) {
            case ModGroupsAdapter.COUNTER:
            case ModGroupsAdapter.COUNTER_ONE_INGREDIENT:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_count, parent, false);
                return new ViewHolderCount(v);
            case ModGroupsAdapter.RADIOBUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_rb, parent, false);
                return new ViewHolderRB(v);
            case ModGroupsAdapter.CHECKBOX:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false);
                return new ViewHolderCB(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false);
                return new ViewHolderCB(v);
        }
    }

    /**
     * Sums counts over this group's items only; a selected item counts through its count, which
     * the radio and checkbox handlers keep at 1.
     */
    private int getSelectedModsCurrent() {
        int count = 0;
        for (ModItem item: modItems) {
            count += item.getCount();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the group's selection type, so one adapter never mixes holder kinds.
        return group.getSelectionType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ModItem item = modItems.get(position);
        int viewType = getItemViewType(position);
        // The holders are made before they have a position, so the last row's divider is set here.
        holder.itemView.findViewById(R.id.viewDivider).setBackgroundColor(position == getItemCount() - 1
                ? ColorManager.getBackgroundColor(holder.itemView.getContext()) : ColorManager.getDividerColor());

        // The bind switch has no default, so a row of an unlisted type gets only its divider
        // color.
        switch (viewType) {
            case ModGroupsAdapter.COUNTER:
            case ModGroupsAdapter.COUNTER_ONE_INGREDIENT: {
                ViewHolderCount viewHolder = (ViewHolderCount) holder;
                viewHolder.tvName.setText(item.getName());
                // Without price display the price view is removed from layout, unlike the radio
                // and checkbox rows, which only clear its text.
                if (group.isDisplayPrice()) {
                    viewHolder.tvPrice.setVisibility(View.VISIBLE);
                    viewHolder.tvPrice.setText(Utils.formatMoney(item.getPrice()));
                } else {
                    viewHolder.tvPrice.setVisibility(View.GONE);
                }
                // The picker shows the stored count; the listeners are replaced on each bind so
                // they act on this row's item.
                viewHolder.numberPicker.setValue(item.getCount());
                viewHolder.numberPicker.setOnIncreaseClickListener(v -> {
                    int selectedMods = getSelectedModsCurrent();
                    // An increase needs the picker below the item's maximum and room left in the
                    // group: with a group maximum of 3 and counts 2 and 1 already, 3 - 3 = 0
                    // blocks it. A group maximum of 0 blocks every increase.
                    if (viewHolder.numberPicker.getValue() < item.getMaxCount() && group.getMaxCountMod() - selectedMods > 0) {
                        viewHolder.numberPicker.increment();
                        // The count is read back from the picker after increment, so the item
                        // follows the value the picker holds.
                        item.setCount(viewHolder.numberPicker.getValue());
                        listener.onItemClick(item);
                        // Notifying the group rebinds its row, refreshing the remaining-count
                        // label in ModGroupsAdapter.
                        modGroupNotifyListener.notifyGroup(group.getId());
                    }
                });
                viewHolder.numberPicker.setOnDecreaseClickListener(v -> {
                    // Decreasing stops at 0 and has no group check, since lowering the total can't
                    // pass a maximum.
                    if (viewHolder.numberPicker.getValue() > 0) {
                        viewHolder.numberPicker.decrement();
                        item.setCount(viewHolder.numberPicker.getValue());
                        listener.onItemClick(item);
                        modGroupNotifyListener.notifyGroup(group.getId());
                    }
                });
            } break;

            case ModGroupsAdapter.RADIOBUTTON: {
                ViewHolderRB viewHolder = (ViewHolderRB) holder;
                viewHolder.radioButton.setText(item.getName());
                if (group.isDisplayPrice()) {
                    viewHolder.tvPrice.setText(Utils.formatMoney(item.getPrice()));
                }else {
                    // An empty text hides the price but keeps the view in place.
                    viewHolder.tvPrice.setText("");
                }
                viewHolder.radioButton.setChecked(item.isSelected());

                // Tapping the row and tapping the radio button do the same thing: the item at the
                // bound position becomes selected with count 1 and every other item is cleared to
                // unselected with count 0, so at most one item per group is picked.
                viewHolder.itemView.setOnClickListener(v -> {
                    for (int i = 0; i < modItems.size(); i ++) {
                        if (i == position) {
                            modItems.get(i).setSelected(true);
                            modItems.get(i).setCount(1);
                        } else {
                            modItems.get(i).setSelected(false);
                            modItems.get(i).setCount(0);
                        }
                    }
                    listener.onItemClick(item);
                    modGroupNotifyListener.notifyGroup(group.getId());
                });

                // Repeats the row handler for taps that land on the button itself.
                viewHolder.radioButton.setOnClickListener(v -> {
                    for (int i = 0; i < modItems.size(); i ++) {
                        if (i == position) {
                            modItems.get(i).setSelected(true);
                            modItems.get(i).setCount(1);
                        } else {
                            modItems.get(i).setSelected(false);
                            modItems.get(i).setCount(0);
                        }
                    }
                    listener.onItemClick(item);
                    modGroupNotifyListener.notifyGroup(group.getId());
                });
            } break;

            case ModGroupsAdapter.CHECKBOX: {
                ViewHolderCB viewHolder = (ViewHolderCB) holder;
                viewHolder.checkBox.setText(item.getName());
                if (group.isDisplayPrice()) {
                    viewHolder.tvPrice.setText(Utils.formatMoney(item.getPrice()));
                }else {
                    viewHolder.tvPrice.setText("");
                }

                // The state is set from the item with no listener attached, as a recycled holder
                // may still carry another item's listener and state.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(item.isSelected());
                // Checking sets selected with count 1 and unchecking clears both, so totals and
                // prices treat a checked item as one unit. A check past a positive group maximum
                // is undone.
                viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Undoing the check through setChecked(false) fires this listener again with
                    // isChecked false, which clears the item and notifies the group; with a
                    // maximum of 2 and counts summing to 2, a third check ends unselected.
                    if (isChecked && group.getMaxCountMod() > 0 && getSelectedModsCurrent() >= group.getMaxCountMod()) {
                        buttonView.setChecked(false);
                        return;
                    }
                    if (isChecked) {
                        item.setSelected(true);
                        item.setCount(1);
                    } else {
                        item.setSelected(false);
                        item.setCount(0);
                    }
                    listener.onItemClick(item);
                    modGroupNotifyListener.notifyGroup(group.getId());
                });
            } break;

        }
    }

    @Override
    public int getItemCount() {
        return modItems.size();
    }

    /**
     * Holder for both counter types: name, optional price and a picker for the item's count.
     */
    private class ViewHolderCount extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPrice;
        private NumberPicker numberPicker;
        private View viewDivider;

        private ViewHolderCount(View v) {
            super(v);

            tvName = v.findViewById(R.id.tvName);
            tvPrice = v.findViewById(R.id.tvPrice);
            numberPicker = v.findViewById(R.id.numberPicker);
            viewDivider = v.findViewById(R.id.viewDivider);

            tvName.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));

            // The divider gets the background color for the row matching the last item, and the
            // divider color otherwise. This test runs in the constructor, before the holder is
            // bound, so it always gives the divider color; onBindViewHolder sets the last row's.
            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(v.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Holder for checkbox groups and for unlisted selection types.
     */
    private class ViewHolderCB extends RecyclerView.ViewHolder {

        private CheckBoxOTF checkBox;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderCB(View v) {
            super(v);

            checkBox = v.findViewById(R.id.checkBox);
            tvPrice = v.findViewById(R.id.tvPrice);
            viewDivider = v.findViewById(R.id.viewDivider);

            checkBox.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));

            // As in ViewHolderCount, this test runs before binding, so the last row's divider
            // comes from onBindViewHolder.
            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(v.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }

    /**
     * Holder for radio groups; the radio button carries the item's name.
     */
    private class ViewHolderRB extends RecyclerView.ViewHolder {

        private AppCompatRadioButton radioButton;
        private TextView tvPrice;
        private View viewDivider;

        private ViewHolderRB(View v) {
            super(v);
            radioButton = v.findViewById(R.id.radioButton);
            tvPrice = v.findViewById(R.id.tvPrice);
            viewDivider = v.findViewById(R.id.viewDivider);

            radioButton.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundColorText(v.getContext()));

            // Same constructor-time test as the other holders; onBindViewHolder sets the last
            // row's divider.
            if (getAdapterPosition() == modItems.size() - 1) {
                viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(v.getContext()));
            } else {
                viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            }
        }
    }
}
