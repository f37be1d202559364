/*
 * Builds drawer menu rows from an array of CustomDrawerItem, with colors read from Repository
 * settings and fixed fallbacks when a setting is empty. getView inflates a fresh row on every call
 * and fills in the icon (from a resource id, or from a URL loaded with Glide), the title, an
 * optional badge and an optional status dot. setSelectedItem moves the checked flag to the items
 * with the matching id and redraws the list. getView then reads that flag to choose between the
 * selected and the plain background color.
 */
package ru.dalnedor.otf.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.CustomDrawerItem;

public class DrawerItemCustomAdapter extends ArrayAdapter<CustomDrawerItem>  {

	Context mContext;
	int layoutResourceId;
	CustomDrawerItem[] drawerItemList;

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, CustomDrawerItem[] drawerItemList) {
		super(mContext, layoutResourceId, drawerItemList);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.drawerItemList = drawerItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		CustomDrawerItem drawerItem = drawerItemList[position];
		// A null slot in the array returns whatever view was passed in, without binding anything.
		if (drawerItem == null) {
			return listItem;
		}

		// The context passed to the constructor must be an Activity for this cast. A new row is
		// inflated here rather than reusing convertView.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		listItem = inflater.inflate(layoutResourceId, parent, false);
		ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
		TextView textViewName = listItem.findViewById(R.id.textViewName);
		TextView textBadge = listItem.findViewById(R.id.textBadge);
		View viewOnlinePoint = listItem.findViewById(R.id.onlinePointView);
		listItem.setTag(drawerItem);

		String customBackgroundColor = Repository.getSettingValue("TSNTemplatedMenuTableView",
				"customBackgroundColor");
		String customSelectedColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell",
				"customSelectedColor");
		String customTintColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell",
				"customTintColor");

		// Empty settings fall back to fixed colors. A non-empty value must be a string
		// Color.parseColor accepts, such as #RRGGBB, or parsing throws IllegalArgumentException.
		if (customSelectedColor.equalsIgnoreCase("")) {
			customSelectedColor = "#FFFFFC";
		}
		if (customBackgroundColor.equalsIgnoreCase("")) {
			customBackgroundColor = "#FFFFFF";
		}
		if (customTintColor.equalsIgnoreCase("")) {
			customTintColor = "#FFFFFC";
		}

		// Items checked through setSelectedItem take the selected color; all others take the
		// background color.
		listItem.setBackgroundColor(drawerItem.isChecked() ? Color.parseColor(customSelectedColor)
				: Color.parseColor(customBackgroundColor));

		// An id of -1 means there is no local icon. In that case a non-empty URL is loaded with
		// Glide and tinted; with neither, the icon stays as inflated.
		if (drawerItem.getDrawableResourceId() != -1) {
			imageViewIcon.setImageResource(drawerItem.getDrawableResourceId());
		} else if (!drawerItem.getUrlImageIcon().isEmpty()) {
			Glide.with(imageViewIcon).load(drawerItem.getUrlImageIcon()).into(imageViewIcon);
			imageViewIcon.setColorFilter(Color.parseColor(customTintColor),
					PorterDuff.Mode.SRC_ATOP);
		}
		textViewName.setText(drawerItem.getTextTitle());
		textViewName.setTextColor(Color.parseColor(customTintColor));

		// The badge and dot views are optional in the row layout, hence the null checks; an empty
		// badge text hides the badge.
		if (textBadge != null) {
			String badgeText = drawerItem.getTextBadge();
			if (!badgeText.isEmpty()) {
				textBadge.setText(badgeText);
				textBadge.setVisibility(View.VISIBLE);
			} else {
				textBadge.setText("");
				textBadge.setVisibility(View.GONE);
			}
		}

		if (viewOnlinePoint != null) {
			viewOnlinePoint.setVisibility(drawerItem.isVisibleOfflineView() ? View.VISIBLE : View.GONE);
			// The dot's color changes only when a hex color is given, and the view's background
			// must be a GradientDrawable for the cast to succeed.
			if (!drawerItem.getHexColorViewPoint().isEmpty()) {
				GradientDrawable onlinePointCircle = (GradientDrawable) viewOnlinePoint.getBackground();
				onlinePointCircle.setColor(Color.parseColor(drawerItem.getHexColorViewPoint()));
			}
		}
		return listItem;
	}

	private CustomDrawerItem getItemById(int id) {
		CustomDrawerItem item = null;
		for (int i = 0; i < drawerItemList.length; i++) {
			CustomDrawerItem tempItem = drawerItemList[i];
			if (tempItem.getId() == id) {
				item = tempItem;
				break;
			}
		}
		return item;
	}

	/**
	 * Checks each item whose id equals the given one and unchecks the rest; no item ends up
	 * checked if none matches. The list is then redrawn so getView applies the new background
	 * colors.
	 */
	public void setSelectedItem(int id) {
		for (int i = 0; i < drawerItemList.length; i++) {
			CustomDrawerItem tempItem = drawerItemList[i];
			tempItem.setChecked(tempItem.getId() == id);
		}
		notifyDataSetChanged();
	}
}
