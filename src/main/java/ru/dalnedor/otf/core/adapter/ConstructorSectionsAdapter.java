/*
 * Lists sections as rows, each made of a name header and a nested RecyclerView of the section's
 * cells driven by ConstructorCellsAdapter. All nested lists share one RecycledViewPool, and each
 * nested adapter gets the same listener. verify reads the same Section objects that the nested
 * adapters change, so it reflects the choices made in the rows.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;

public class ConstructorSectionsAdapter extends RecyclerView.Adapter<ConstructorSectionsAdapter.ViewHolder> {

	private List<Section> sections;
	/**
	 * Made once per adapter and handed to every nested list, so cell holders are pooled across
	 * sections.
	 */
	private RecyclerView.RecycledViewPool recycledViewPool;
	private ListClickListener<Section> listener;

	public ConstructorSectionsAdapter(List<Section> sections, ListClickListener<Section> listClickListener) {
		this.sections = sections;
		this.listener = listClickListener;
		recycledViewPool = new RecyclerView.RecycledViewPool();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_constructor_section, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Section section = sections.get(position);
		if (section.isRequired()) {
			// Required sections get a trailing asterisk, so a section named Sauce shows as Sauce*.
			holder.tvName.setText(section.getName() + "*");
		} else {
			holder.tvName.setText(section.getName());
		}
		holder.rvCells.setRecycledViewPool(recycledViewPool);
		holder.rvCells.setHasFixedSize(true);
		// A new cells adapter is made on each bind. It holds the section itself rather than a copy
		// of its state.
		holder.rvCells.setAdapter(new ConstructorCellsAdapter(section, listener));
	}

	@Override
	public int getItemCount() {
		return sections.size();
	}

	/**
	 * Returns, in list order, the names of required sections where no cell has a count above zero.
	 * An empty result means every required section has a choice: a required section whose cells
	 * are all at 0 is listed, while one cell at 1 is enough to pass.
	 */
	public List<String> verify() {
		List<String> listError = new ArrayList<>();
		for (Section section : sections) {
			if (section.isRequired()) {
				int countFilled = 0;
				List<SectionCell> listCells = section.getCellsListOfSection();
				for (SectionCell cell : listCells) {
					if (cell.getCountProduct() > 0) {
						countFilled++;
					}
				}
				if (countFilled == 0) listError.add(section.getName());
			}
		}
		return listError;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tvName;
		private RecyclerView rvCells;

		private ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tvName);
			rvCells = itemView.findViewById(R.id.rvCells);
			rvCells.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

			tvName.setBackgroundColor(ColorManager.getDividerColor());
			tvName.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
		}
	}
}
