/*
 * Shows a vertical list of groups, each row holding a title, an optional description, an optional
 * remaining-count label and a nested list of the group's items rendered by ModsAdapter. Each bind
 * gives the row a new ModsAdapter over the same item list held in groups, so edits made in the
 * nested rows change the items that the totals here read. After each edit the nested adapter calls
 * notifyGroup, which rebinds that group's row and so recomputes its remaining count and rebuilds
 * its nested list. The summary methods walk all groups to collect the picked items or their total
 * price.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.ModGroupNotifyListener;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

public class ModGroupsAdapter extends RecyclerView.Adapter<ModGroupsAdapter.ViewHolder> implements ModGroupNotifyListener {

    /**
     * One entry per row, in display order; first is the group and second its items, which are
     * handed to the nested adapter and changed there.
     */
    private List<Pair<ModGroupItem, List<ModItem>>> groups;

    /**
     * Shared by every nested list so item views of the same type can be reused across groups.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private ListClickListener<ModItem> listener;

    /**
     * Selection-type codes compared with ModGroupItem.getSelectionType and reused by ModsAdapter
     * as its view types.
     */
    final static int COUNTER = 1;
    final static int COUNTER_ONE_INGREDIENT = 3;
    final static int RADIOBUTTON = 4;
    final static int CHECKBOX = 5;

    public ModGroupsAdapter(List<Pair<ModGroupItem, List<ModItem>>> groups, ListClickListener<ModItem> listener) {
        this.groups = groups;
        this.listener = listener;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_group, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModGroupItem group = groups.get(position).first;
        if (group.isRequired()) {
            // A required group is marked by a trailing asterisk.
            holder.tvName.setText(group.getName() + "*");
        } else {
            holder.tvName.setText(group.getName());
        }

        if (group.getDescription() != null && !group.getDescription().isEmpty()) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(group.getDescription());
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        holder.rvMods.setRecycledViewPool(recycledViewPool);
        holder.rvMods.setHasFixedSize(true);

        // The remaining count shows only for counter and checkbox groups with a positive maximum;
        // for example a maximum of 3 with 1 picked shows 2.
        if ((group.getSelectionType() == COUNTER || group.getSelectionType() == CHECKBOX) && group.getMaxCountMod() > 0) {
            holder.tvLeftCount.setVisibility(View.VISIBLE);
            int leftModsCount = group.getMaxCountMod() - getSelectedModsCountFromGroup(group.getId());
            holder.tvLeftCount.setText("Можно выбрать: " + (leftModsCount));
        } else {
            holder.tvLeftCount.setVisibility(View.GONE);
        }
        // A fresh adapter is set on every bind, so after notifyGroup the nested rows reflect the
        // current item states.
        holder.rvMods.setAdapter(new ModsAdapter(group, groups.get(position).second, listener, this));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Reads the group's items from Repository rather than from groups; an item adds its count when
     * positive, else 1 if selected, so counts 2, 0 selected and 0 unselected give 3.
     */
    public int getSelectedModsCountFromGroup(int groupId) {
        int count = 0;
        for (ModItem item : Repository.getModsListByGroupId(groupId)) {
            if (item.getCount() > 0) {
                count += item.getCount();
            } else if (item.isSelected()) {
                count++;
            }
        }

        return count;
    }

    public List<SimpleModItem> getSelectedMods() {
        List<SimpleModItem> mods = new ArrayList<>();
        for (Pair<ModGroupItem, List<ModItem>> group : groups) {
            for (ModItem item : group.second) {
                // An item counts as picked when it is selected or has a positive count.
                if (item.isSelected() || item.getCount() > 0) {
                    mods.add(new SimpleModItem(item));
                }
            }
        }

        return mods;
    }

    public List<SimpleModItem> getSelectedModsInGroup(int groupId) {
        List<SimpleModItem> mods = new ArrayList<>();

        for (Pair<ModGroupItem, List<ModItem>> group : groups) {
            if (group.first.getId() == groupId) {
                for (ModItem item : group.second) {
                    if (item.isSelected() || item.getCount() > 0) {
                        mods.add(new SimpleModItem(item));
                    }
                }
            }
        }

        return mods;
    }

    public int getSelectedModsPrice() {
        int price = 0;
        for (Pair<ModGroupItem, List<ModItem>> group : groups) {
            for (ModItem item : group.second) {
                if (item.isSelected() || item.getCount() > 0) {
                    // Each picked item adds price times count, so an item selected with count 0
                    // adds nothing; for example price 50 with count 2 adds 100.
                    price += item.getPrice() * item.getCount();
                }
            }
        }

        return price;
    }

    @Override
    public void notifyGroup(int groupId) {
        notifyItemChanged(getGroupPositionByID(groupId));
    }

    private int getGroupPositionByID(int groupId) {
        for (int i = 0; i < groups.size(); i ++) {
            if (groups.get(i).first.getId() == groupId) {
                return i;
            }
        }
        // An id that matches no group falls back to position 0, so the first row is rebound.
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescription;
        private TextView tvLeftCount;
        private RecyclerView rvMods;

        private LinearLayout layoutTitle;

        private ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvLeftCount = itemView.findViewById(R.id.tvLeftCount);
            rvMods = itemView.findViewById(R.id.rvMods);
            layoutTitle = itemView.findViewById(R.id.layoutTitle);

            // Items stack vertically, and the default animator's change animation is turned off
            // for the nested list.
            rvMods.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

            ((SimpleItemAnimator) rvMods.getItemAnimator()).setSupportsChangeAnimations(false);

            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
            layoutTitle.setBackgroundColor(ColorManager.getDividerColor());

            tvName.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
            tvLeftCount.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
        }
    }
}
