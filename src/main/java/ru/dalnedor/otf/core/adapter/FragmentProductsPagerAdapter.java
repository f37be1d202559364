/*
 * Pages through menu subcategories with one extra page at each end, so the list can wrap around.
 * Page 0 repeats the last category and the final page repeats the first. The constructor builds
 * titles in that same order, and getItem maps both edge pages to their real counterparts before
 * creating ProductsPageFragment.
 */
package ru.dalnedor.otf.core.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.legacy.fragment.ProductsPageFragment;

public class FragmentProductsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The category count is read once per adapter, when it is built.
	 */
	final int PAGE_COUNT = Repository.getMenuSubCategories().size();
	Activity parentActivity;
	String[] arrayTitlePages;

	public FragmentProductsPagerAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.parentActivity = activity;
		// With three categories A, B and C, the five titles are C, A, B, C, A.
		arrayTitlePages = new String[PAGE_COUNT + 2];

		List<Category> categoryList = Repository.getMenuSubCategories();
		int count = categoryList.size();
		// At least one category is needed: with none, the first step calls get(count - 1), which
		// is get(-1).
		for (int i = 0; i < PAGE_COUNT + 2; i++) {
			if (i == 0) {
				arrayTitlePages[0] = categoryList.get(count - 1).getName();
			} else if (i == PAGE_COUNT + 2 - 1) {
				arrayTitlePages[i] = categoryList.get(0).getName();
			} else {
				arrayTitlePages[i] = categoryList.get(i - 1).getName();
			}
		}

	}

	@Override
	public Fragment getItem(int position) {
		// Edge copies map to the real pages. With three categories, position 0 becomes 3 and
		// position 4 becomes 1, so the fragment receives an index from 1 to PAGE_COUNT.
		if (position == 0) {
			position = getCount() - 2;
		} else if (position == getCount() - 1) {
			position = 1;
		}
		return ProductsPageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT + 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return arrayTitlePages[position];
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}
}
