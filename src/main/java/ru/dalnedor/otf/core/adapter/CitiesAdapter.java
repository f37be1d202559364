package ru.dalnedor.otf.core.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.City;

/**
 * Filters cities by a case-insensitive substring match on the name.
 */
public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder> implements Filterable {
    private List<City> cities;
    private List<City> citiesFiltered;
    private ListClickListener<City> listener;

    public CitiesAdapter(List<City> cities, ListClickListener<City> listener) {
        this.cities = cities;
        // Until a filter runs, the shown list is the very list passed in, not a copy.
        citiesFiltered = cities;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(citiesFiltered.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return citiesFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise names and query are lowercased
                // with the default locale before matching, so "mos" matches "Moscow".
                // This runs on a worker thread, so the result goes to a local list: the shown list
                // changes only in publishResults, on the UI thread.
                String s = charSequence.toString();
                List<City> result;
                if (s.isEmpty()) {
                    result = cities;
                } else {
                    List<City> filteredList = new ArrayList<>();
                    for (City c : cities) {
                        if (c.getName().toLowerCase().contains(s.toLowerCase())) {
                            filteredList.add(c);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list produced by performFiltering becomes the shown list, and the whole view
                // is redrawn.
                citiesFiltered = (List<City>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View viewDivider;

        private ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            viewDivider = view.findViewById(R.id.viewDivider);

            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            // Clicks are ignored without a listener, or while the row has no position (a filter
            // result being applied). The position indexes the filtered list, not the full one.
            view.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(citiesFiltered.get(getAdapterPosition()));
                }
            });
        }
    }
}
