/*
 * Shows the cells of one Section as RecyclerView rows, picking one row kind for the whole list
 * from the first cell's two flags: number picker, radio button or checkbox. Every row handler
 * writes the choice back into the shared SectionCell objects as a selected flag and a product
 * count, then passes the whole section to the listener. Radio rows keep the choice single by
 * rewriting every cell and rebinding the full range. A checked or picked cell always ends with a
 * count above zero, and a cleared one with zero, which is what ConstructorSectionsAdapter.verify
 * relies on.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;

public class ConstructorCellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Not a copy: the handlers below change its cells in place, and this same object is what the
	 * listener receives after each change.
	 */
	private Section section;
	private ListClickListener<Section> listener;

	public ConstructorCellsAdapter(Section section, ListClickListener<Section> listClickListener) {
		this.section = section;
		this.listener = listClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		View view;
		// The case numbers are the values getItemViewType returns; each row kind has its own
		// layout and holder class.
		switch (viewType) {
			case 1: //multipleSelect && multipleValues
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_count, parent, false);
				holder = new ViewHolderCount(view);
				break;
			case 4: //!multipleSelect && !multipleValues
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_rb, parent, false);
				holder = new ViewHolderRB(view);
				break;
			case 5: //multipleSelect && !multipleValues
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false);
				holder = new ViewHolderCB(view);
				break;
			default:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_cb, parent, false);
				holder = new ViewHolderCB(view);
				break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row gets the kind decided by cell 0, so all cells of a section are treated as
		// having the same flags. For example, multipleSelect true and multipleValues false gives
		// 5, a checkbox row. RecyclerView asks for a type only at existing positions, so an empty
		// section never reaches this get(0).
		SectionCell cell = section.getCellsListOfSection().get(0);
		if (cell.isMultipleSelect() && cell.isMultipleValues()) {
			return 1;
		} else if (!cell.isMultipleSelect() && !cell.isMultipleValues()) {
			return 4;
		} else if (cell.isMultipleSelect() && !cell.isMultipleValues()) {
			return 5;
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SectionCell cell = section.getCellsListOfSection().get(position);
		// The holders are made before they have a position, so the last row's divider is set here.
		holder.itemView.findViewById(R.id.viewDivider).setBackgroundColor(position == getItemCount() - 1
				? ColorManager.getBackgroundColor(holder.itemView.getContext()) : ColorManager.getDividerColor());
		switch (getItemViewType(position)) {
			case 1:
				ViewHolderCount viewHolderCount = (ViewHolderCount) holder;
				viewHolderCount.tvName.setText(cell.getName());
				viewHolderCount.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
				viewHolderCount.numberPicker.setValue(cell.getCountProduct());
				viewHolderCount.numberPicker.setOnValueChangedListener((value, action) -> {
					// A count of 0 clears the selection and any other value sets it; picking 2
					// leaves the cell selected with count 2. The cell is found again by the
					// position captured at bind time.
					section.getCellsListOfSection().get(position).setSelected(value != 0);
					section.getCellsListOfSection().get(position).setCountProduct(value);
					listener.onItemClick(section);
				});
				break;
			case 4:
				ViewHolderRB viewHolderRB = (ViewHolderRB) holder;
				viewHolderRB.radioButton.setText(cell.getName());
				viewHolderRB.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
				viewHolderRB.radioButton.setChecked(cell.isSelected());
				// Tapping the row and tapping the radio button itself run the same loop. The
				// tapped cell becomes selected with count 1 and every other cell is cleared to
				// count 0, so at most one cell in the section is chosen.
				viewHolderRB.itemView.setOnClickListener(view -> {
					for (int i = 0; i < section.getCellsListOfSection().size(); i++) {
						if (i == position) {
							section.getCellsListOfSection().get(i).setSelected(true);
							section.getCellsListOfSection().get(i).setCountProduct(1);
						} else {
							section.getCellsListOfSection().get(i).setSelected(false);
							section.getCellsListOfSection().get(i).setCountProduct(0);
						}
					}
					// Rebinding every row makes the radio buttons of the cleared cells show
					// unchecked.
					notifyItemRangeChanged(0, section.getCellsListOfSection().size());
					listener.onItemClick(section);
				});
				viewHolderRB.radioButton.setOnClickListener(view -> {
					for (int i = 0; i < section.getCellsListOfSection().size(); i++) {
						if (i == position) {
							section.getCellsListOfSection().get(i).setSelected(true);
							section.getCellsListOfSection().get(i).setCountProduct(1);
						} else {
							section.getCellsListOfSection().get(i).setSelected(false);
							section.getCellsListOfSection().get(i).setCountProduct(0);
						}
					}
					notifyItemRangeChanged(0, section.getCellsListOfSection().size());
					listener.onItemClick(section);
				});
				break;
			case 5:
			default: // values-only cells get the checkbox row that onCreateViewHolder falls back to
				ViewHolderCB viewHolderCB = (ViewHolderCB) holder;
				viewHolderCB.checkBox.setText(cell.getName());
				viewHolderCB.tvPrice.setText(Utils.formatMoney(cell.getPrice()));
				// The state comes from the cell, set with no listener attached: a recycled holder
				// may still carry another cell's listener.
				viewHolderCB.checkBox.setOnCheckedChangeListener(null);
				viewHolderCB.checkBox.setChecked(cell.isSelected());
				viewHolderCB.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
					// Checking sets the count to 1 and unchecking sets it to 0. verify in the
					// sections adapter counts a cell as filled only when its count is above zero.
					if (isChecked) {
						cell.setSelected(true);
						cell.setCountProduct(1);
					} else {
						cell.setSelected(false);
						cell.setCountProduct(0);
					}
					listener.onItemClick(section);
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		// Also used in onBindViewHolder to find the last row, whose divider takes the background
		// color.
		return section.getCellsListOfSection().size();
	}

	/**
	 * Row with a name, a price and a number picker. Text colors are set once when the holder is
	 * made, while the divider color is set again on every bind.
	 */
	private class ViewHolderCount extends RecyclerView.ViewHolder {

		private TextView tvName, tvPrice;
		private NumberPicker numberPicker;
		private View viewDivider;

		private ViewHolderCount(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tvName);
			tvPrice = itemView.findViewById(R.id.tvPrice);
			numberPicker = itemView.findViewById(R.id.numberPicker);
			viewDivider = itemView.findViewById(R.id.viewDivider);
			viewDivider.setBackgroundColor(ColorManager.getDividerColor());
			tvName.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
			tvPrice.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));

			// onBindViewHolder recolors this divider for the row's actual position, replacing
			// whatever is chosen here.
			if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
				viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
			} else {
				viewDivider.setBackgroundColor(ColorManager.getDividerColor());
			}
		}
	}

	/**
	 * Checkbox row, used for multiple-select cells without values and for the fallback kind 0.
	 */
	private class ViewHolderCB extends RecyclerView.ViewHolder {

		private View viewDivider;
		private CheckBox checkBox;
		private TextView tvPrice;

		private ViewHolderCB(View itemView) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.checkBox);
			tvPrice = itemView.findViewById(R.id.tvPrice);
			viewDivider = itemView.findViewById(R.id.viewDivider);

			viewDivider.setBackgroundColor(ColorManager.getDividerColor());
			checkBox.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
			tvPrice.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));

			if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
				viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
			} else {
				viewDivider.setBackgroundColor(ColorManager.getDividerColor());
			}
		}
	}


	/**
	 * Radio row; only the price text and the divider are colored here, and the radio button's text
	 * color is not set in this class.
	 */
	private class ViewHolderRB extends RecyclerView.ViewHolder {

		private RadioButtonOTF radioButton;
		private TextView tvPrice;
		private View viewDivider;

		private ViewHolderRB(View itemView) {
			super(itemView);
			radioButton = itemView.findViewById(R.id.radioButton);
			tvPrice = itemView.findViewById(R.id.tvPrice);
			viewDivider = itemView.findViewById(R.id.viewDivider);

			tvPrice.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
			viewDivider.setBackgroundColor(ColorManager.getDividerColor());

			if (getAdapterPosition() == section.getCellsListOfSection().size() - 1) {
				viewDivider.setBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
			} else {
				viewDivider.setBackgroundColor(ColorManager.getDividerColor());
			}

		}
	}
}
