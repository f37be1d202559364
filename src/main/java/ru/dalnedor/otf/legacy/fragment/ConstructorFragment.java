/*
 * Builds an editing screen for one ConstructorItem, whose id comes from the hosting activity: one
 * collapsible block per Section, each holding rows drawn according to the cell's type code, plus a
 * total price line and an add-to-basket button. onCreateView inflates the layout, initObjects
 * binds and colours the fixed views, then buildVisibleConstructorInterface loads the item and
 * builds every section. Cell click handlers change the shared SectionCell model (selected flag,
 * product count) and then call resetCellsOfSection, which redraws that section's rows from the
 * model and refreshes the total and the button. The button works only while every required section
 * has a selected cell; tapping it sends a clone of the item to the activity's IBasket.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Random;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.listener.IActiveConstructor;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.IToLog;
import ru.dalnedor.otf.legacy.listener.IWorkConstructor;

public class ConstructorFragment extends Fragment implements IToLog, IWorkConstructor {

    /**
     * Log tag built from the runtime class's simple name, so a subclass logs under its own name;
     * ToLog writes only while isTest is true, which is the default.
     */
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest  = true;

    /**
     * Item model that every handler reads and mutates; assigned in
     * buildVisibleConstructorInterface, so updateTotalSum and checkConstructorForCreate depend on
     * that lookup having succeeded first.
     */
    private ConstructorItem mConstructorItem;

    /**
     * Holds one inflated section view per Section, in the order of getSectionsList.
     */
    private LinearLayout container_list_sections;
    private TextView btn_into_basket;
    private TextView tv_total_price;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restart.
     */
    public ConstructorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToLog("onCreate " + this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView " + this.getClass().getSimpleName());

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View contentView = inflater.inflate(R.layout.fragment_constructor, container, false);

        // initObjects must run first: the build step calls updateBtnCreate and updateTotalSum,
        // which use btn_into_basket and tv_total_price bound here.
        initObjects(contentView);
        buildVisibleConstructorInterface();

        return contentView;
    }

    @Override
    public void ToLog(String msg) {
        if(isTest){
            Log.d(TAG_TEST, msg);
        }
    }

    private void initObjects(View contentView) {

        container_list_sections = (LinearLayout) contentView.findViewById(R.id.container_list_sections);
        btn_into_basket = (TextView) contentView.findViewById(R.id.btn_into_basket);
        tv_total_price = (TextView) contentView.findViewById(R.id.tv_total_price);

        // The background resource is set before getBackground so the cast receives the drawable
        // created from this resource, which is then tinted with the button colour.
        btn_into_basket.setBackgroundResource(R.drawable.tags_round_corners_24dp);
        GradientDrawable drawable_btn_into_basket = (GradientDrawable) btn_into_basket.getBackground();
        if (drawable_btn_into_basket != null)
            drawable_btn_into_basket.setColor(ColorManagerLegacy.getColorButton());

        tv_total_price.setTextColor(ColorManagerLegacy.getColorCommonText());

        LinearLayout container_total = (LinearLayout) contentView.findViewById(R.id.panel_total_info);
        if(container_total != null)
            container_total.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());
    }

    // ----------------------------------- Методы, отвечающие за формирование конструктора -----------------------------------

    @Override
    public void buildVisibleConstructorInterface() {

        // -1 means "no constructor id"; it stays -1 when the activity does not implement
        // IActiveConstructor, and in that case an error dialog is shown and nothing is built.
        int active_constructor = -1;
        if (getActivity() instanceof IActiveConstructor)
            active_constructor = ((IActiveConstructor) getActivity()).getActiveConstructor();

        if(active_constructor == -1){
            MessageManager.showErrorDialog(getContext(), "Информацию о конструкторе не удалось получить.");
            return;
        }

        // The repository lookup can return null for an unknown id; that case also ends with an
        // error dialog and an empty screen.
        mConstructorItem = Repository.getConstructorById(active_constructor);

        if(mConstructorItem == null){
            MessageManager.showErrorDialog(getContext(), "Информацию о конструкторе не удалось найти в \"хранилище 13\".");
            return;
        }

        // Установим кнопку
        updateBtnCreate();

        getActivity().setTitle(mConstructorItem.getName());

        // This method is public through IWorkConstructor, so it clears old section views first;
        // calling it again rebuilds instead of appending duplicates.
        container_list_sections.removeAllViews();
        for(Section mSection: mConstructorItem.getSectionsList()){
            container_list_sections.addView(getViewSection(getActivity().getLayoutInflater(), mSection));
        }

        // The total is read only after the item is loaded, because updateTotalSum dereferences
        // mConstructorItem.
        updateTotalSum();

    }

    /**
     * Inflates one section: a header with the name and an arrow, and a cell container. The
     * container is tagged "section_<id>" (for example "section_7"), so that resetCellsOfSection
     * can later find it by tag and redraw only that section's rows.
     */
    private View getViewSection(LayoutInflater inflater, Section mSection){

        // Inflated with a null parent; the caller attaches the returned view with addView.
        View viewSection = inflater.inflate(R.layout.layout_section_item,null);

        TextView tv_section_name = (TextView) viewSection.findViewById(R.id.tv_section_name);
        // Required sections get a trailing " *", so "Sauce" is shown as "Sauce *".
        if(tv_section_name != null)
            tv_section_name.setText(mSection.getName() + (mSection.isRequired()? " *" : ""));
        final ImageView iv_arrow = (ImageView) viewSection.findViewById(R.id.iv_arrow);
        if(iv_arrow != null){
            iv_arrow.setImageResource(R.drawable.ic_down_arrow);
            iv_arrow.setColorFilter(ColorManagerLegacy.getColorArrowBtnAdditionalProduct(), PorterDuff.Mode.SRC_ATOP);
        }

        final LinearLayout container_cells_section = (LinearLayout) viewSection.findViewById(R.id.container_cells_section);
        if(container_cells_section != null){

            container_cells_section.setTag("section_" + mSection.getId());

            for(SectionCell mSectionCell: mSection.getCellsListOfSection()){
                container_cells_section.addView(getViewCellOfSection(inflater, mSectionCell));
            }

        }

        final LinearLayout container_section = (LinearLayout) viewSection.findViewById(R.id.container_section);

        // The Section itself is stored as the tag, and the click handler reads it back from the
        // clicked view.
        container_section.setTag(mSection);

        if(container_section != null){

            container_section.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

            // Initial visibility follows the model's expanded flag, so the section's open or
            // closed state is kept in the model, not in the view.
            container_cells_section.setVisibility(mSection.isExpanded()? View.VISIBLE : View.GONE);

            container_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Section clickedSection = (Section) view.getTag();
                    // The model flag is toggled first, and its new value decides the branch: when
                    // it is now expanded, the rows are shown through Utils.expand and the arrow is
                    // rotated 180 degrees; otherwise Utils.collapse hides them and the arrow
                    // returns to 0.
                    clickedSection.setExpanded(!clickedSection.isExpanded());

                    if(clickedSection.isExpanded()) {
                        ToLog("Раскрываем список");
                        Utils.expand(container_cells_section,-1);
                        iv_arrow.setRotation(180);
                        

                    }else{
                        ToLog("Сворачиваем список");
                        Utils.collapse(container_cells_section,1);
                        iv_arrow.setRotation(0);
                    }

                }
            });
        }

        return viewSection;

    }

    /**
     * Dispatches on the cell's type code 1 to 5. Any other code falls through to the plain empty
     * View created just above, so an unknown type adds a blank row instead of failing.
     */
    private View getViewCellOfSection(LayoutInflater inflater, SectionCell mSectionCell){

        View viewCell = null;
        viewCell = new View(getContext());
        if(mSectionCell.getTypeCell() == 1) viewCell = getViewCellType1(inflater, mSectionCell);
        if(mSectionCell.getTypeCell() == 2) viewCell = getViewCellType2(inflater, mSectionCell);
        if(mSectionCell.getTypeCell() == 3) viewCell = getViewCellType3(inflater, mSectionCell);
        if(mSectionCell.getTypeCell() == 4) viewCell = getViewCellType4(inflater, mSectionCell);
        if(mSectionCell.getTypeCell() == 5) viewCell = getViewCellType5(inflater, mSectionCell);

        return viewCell;

    }

    /**
     * Type 1 is a name-only row. A selected cell shows white text on the primary colour, and an
     * unselected one shows common text on white.
     */
    private View getViewCellType1(LayoutInflater inflater, SectionCell mSectionCell){

        View viewCell = inflater.inflate(R.layout.layout_cell_type_1, null);

        TextView tv_name_cell = (TextView) viewCell.findViewById(R.id.tv_name_cell);

        if(tv_name_cell != null) {
            // The cell is stored as the tag, and the listener reads it back from the clicked view
            // instead of capturing the parameter.
            tv_name_cell.setTag(mSectionCell);
            tv_name_cell.setText(mSectionCell.getName());

            if (mSectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorWhite());
                tv_name_cell.setBackgroundColor(ColorManagerLegacy.getColorPrimary());
            } else {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorCommonText());
                tv_name_cell.setBackgroundColor(ColorManagerLegacy.getColorWhite());
            }
        }

        viewCell.findViewById(R.id.spl1).setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        // A listener is attached only to clickable cells; other type 1 rows are display-only.
        if(mSectionCell.isClickableCell()) {
            tv_name_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    SectionCell mSectionCell = (SectionCell) view.getTag();

                    if (mSectionCell == null)
                        return;


                    // A multi-select cell is only set to selected; clicking it again does not
                    // deselect it, and its count is left unchanged.
                    if (mSectionCell.isMultipleSelect()) {
                        mSectionCell.setSelected(true);
                    } else {
                        // For a single-select click, every non-multi-select cell in the parent
                        // section is cleared, whatever its type. This keeps at most one of them
                        // selected, while multi-select cells keep their state.
                        for (SectionCell mCellInList : mSectionCell.getParentSection().getCellsListOfSection()) {
                            if (!mCellInList.isMultipleSelect()) {
                                mCellInList.setSelected(false);
                            }
                        }

                        // Увеличиваем значение
                        if (mSectionCell.isMultipleValues()) {
                            // Repeated clicks on a multiple-values cell raise its count, for
                            // example 0 to 1 and then 1 to 2; any other single-select cell is
                            // reset to a count of 1.
                            ToLog("count product: " + mSectionCell.getCountProduct());
                            mSectionCell.setCountProduct(mSectionCell.getCountProduct() + 1);
                            ToLog("count product after change: " + mSectionCell.getCountProduct());
                        } else {
                            mSectionCell.setCountProduct(1);
                        }

                        // Selection is set after the clearing loop, because that loop also clears
                        // this cell.
                        mSectionCell.setSelected(true);

                    }

                    // Rows are redrawn from the model rather than restyled in place, so every cell
                    // in the section shows its new state, and the total and the button are
                    // refreshed.
                    resetCellsOfSection(mSectionCell.getParentSection());

                }
            });
        }

        return viewCell;
    }

    /**
     * Type 2 adds a description line under the name, and the whole holder_row is the click target.
     * Its selection and count rules are the same as for type 1.
     */
    private View getViewCellType2(LayoutInflater inflater, SectionCell mSectionCell){

        View viewCell = inflater.inflate(R.layout.layout_cell_type_2, null);

        LinearLayout holder_row = (LinearLayout) viewCell.findViewById(R.id.holder_row);
        if (holder_row != null){
            // The click listener is on holder_row, so the cell is tagged here; the tag on
            // tv_name_cell below is not read by any handler.
            holder_row.setTag(mSectionCell);
            if (mSectionCell.isSelected()) {
                holder_row.setBackgroundColor(ColorManagerLegacy.getColorPrimary());
            } else {
                holder_row.setBackgroundColor(ColorManagerLegacy.getColorWhite());
            }

            if(mSectionCell.isClickableCell()){
                holder_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SectionCell mSectionCell = (SectionCell) view.getTag();

                        if (mSectionCell == null)
                            return;
                        if (mSectionCell.isMultipleSelect()) {
                            mSectionCell.setSelected(true);
                        } else {
                            for (SectionCell mCellInList : mSectionCell.getParentSection().getCellsListOfSection()) {
                                if (!mCellInList.isMultipleSelect()) {
                                    mCellInList.setSelected(false);
                                }
                            }

                            // Увеличиваем значение
                            if (mSectionCell.isMultipleValues()) {
                                ToLog("count product: " + mSectionCell.getCountProduct());
                                mSectionCell.setCountProduct(mSectionCell.getCountProduct() + 1);
                                ToLog("count product after change: " + mSectionCell.getCountProduct());
                            } else {
                                mSectionCell.setCountProduct(1);
                            }

                            mSectionCell.setSelected(true);

                        }

                        resetCellsOfSection(mSectionCell.getParentSection());
                    }
                });
            }
        }

        TextView tv_name_cell = (TextView) viewCell.findViewById(R.id.tv_name_cell);
        if(tv_name_cell != null) {
            tv_name_cell.setTag(mSectionCell);
            tv_name_cell.setText(mSectionCell.getName());

            if (mSectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorCommonText());
            }
        }

        viewCell.findViewById(R.id.spl1).setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        // The description is white on the selected (primary) background and uses the disabled
        // colour otherwise.
        TextView tv_description = (TextView) viewCell.findViewById(R.id.tv_description);
        if(tv_description != null) {
            tv_description.setText(mSectionCell.getDescription());
            if (mSectionCell.isSelected()) {
                tv_description.setTextColor(getResources().getColor(R.color.colorWhiteFFF));
            } else {
                tv_description.setTextColor(ColorManagerLegacy.getColorDisabledText());
            }
        }

        return viewCell;
    }

    /**
     * Type 3 is a product row with a count badge, a price and a clear control. Clicking raises or
     * sets the count, and the clear control deselects the cell and sets its count to zero.
     */
    private View getViewCellType3(LayoutInflater inflater, SectionCell mSectionCell){
        View viewCell = inflater.inflate(R.layout.layout_cell_type_3, null);

        LinearLayout holder_row = (LinearLayout) viewCell.findViewById(R.id.holder_row);
        if(holder_row != null){

            holder_row.setTag(mSectionCell);
            if (mSectionCell.isSelected()) {
                holder_row.setBackgroundColor(ColorManagerLegacy.getColorPrimary());
            } else {
                holder_row.setBackgroundColor(ColorManagerLegacy.getColorWhite());
            }

            if(mSectionCell.isClickableCell()){
                holder_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SectionCell mSectionCell = (SectionCell) view.getTag();

                        if (mSectionCell == null) return;

                        if (mSectionCell.isMultipleSelect()) {
                            mSectionCell.setSelected(true);
                        } else {
                            // Unlike types 1 and 2, a single-select click clears only other
                            // non-multi-select cells of type 3, so selections of other types in
                            // the same section remain.
                            for (SectionCell mCellInList : mSectionCell.getParentSection().getCellsListOfSection()) {
                                if (mCellInList.getTypeCell() == 3) {
                                    if (!mCellInList.isMultipleSelect()) {
                                        mCellInList.setSelected(false);
                                    }
                                }
                            }

                            mSectionCell.setSelected(true);
                        }

                        // Увеличиваем значение
                        if (mSectionCell.isMultipleValues()) {
                            // This count update sits outside the multi-select branch, so it also
                            // applies to multi-select cells: a multi-select, multiple-values cell
                            // with count 2 becomes selected with count 3, and one without multiple
                            // values gets count 1.
                            ToLog("count product: " + mSectionCell.getCountProduct());
                            mSectionCell.setCountProduct(mSectionCell.getCountProduct() + 1);
                            ToLog("count product after change: " + mSectionCell.getCountProduct());
                        } else {
                            mSectionCell.setCountProduct(1);
                        }

                        resetCellsOfSection(mSectionCell.getParentSection());
                    }
                });
            }

        }

        TextView tv_name_cell = (TextView) viewCell.findViewById(R.id.tv_name_cell);
        if(tv_name_cell != null) {
            tv_name_cell.setTag(mSectionCell);
            tv_name_cell.setText(mSectionCell.getName());

            if (mSectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManagerLegacy.getColorCommonText());
            }
        }

        // Clear control: deselects this cell, sets its count to 0 and redraws the section. It is
        // final because the visibility block below refers to it.
        final TextView tv_clear_select = (TextView) viewCell.findViewById(R.id.tv_clear_select);
        if(tv_clear_select != null){
            tv_clear_select.setTag(mSectionCell);
            tv_clear_select.setTextColor(ColorManagerLegacy.getColorWhite());
            tv_clear_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionCell mSectionCell = (SectionCell) view.getTag();

                    if (mSectionCell == null)
                        return;

                    mSectionCell.setSelected(false);
                    mSectionCell.setCountProduct(0);
                    resetCellsOfSection(mSectionCell.getParentSection());
                }
            });
        }

        // The badge shows the count in primary colour on a round white background; "" + int turns
        // the number into text.
        final TextView tv_count_product = (TextView) viewCell.findViewById(R.id.tv_count_product);
        if(tv_count_product != null) {
            tv_count_product.setTextColor(ColorManagerLegacy.getColorPrimary());
            tv_count_product.setBackgroundResource(R.drawable.back_cirle_badge_small);

            // Цвет фона
            GradientDrawable drawable = (GradientDrawable) tv_count_product.getBackground();
            if(drawable != null)
                drawable.setColor(ColorManagerLegacy.getColorWhite());

            tv_count_product.setText("" + mSectionCell.getCountProduct());
        }

        final TextView tv_price_product = (TextView) viewCell.findViewById(R.id.tv_price_product);
        if(tv_price_product != null) {
            tv_price_product.setTextColor(ColorManagerLegacy.getColorWhite());
            tv_price_product.setText(mSectionCell.getPriceText());
        }

        // The clear control and badge appear only for selected cells. INVISIBLE keeps their space,
        // so the row layout is the same in both states.
        final LinearLayout container_info = (LinearLayout) viewCell.findViewById(R.id.container_info);
        if(container_info != null){
            if(mSectionCell.isSelected()) {
                tv_clear_select.setVisibility(View.VISIBLE);
                tv_count_product.setVisibility(View.VISIBLE);
            }else{
                tv_clear_select.setVisibility(View.INVISIBLE);
                tv_count_product.setVisibility(View.INVISIBLE);
            }
        }

        // This overrides the white set above for unselected cells, so the price of an unselected
        // cell uses the disabled colour.
        if (mSectionCell.isSelected()) {
            tv_price_product.setTextColor(ColorManagerLegacy.getColorWhite());
        } else {
            tv_price_product.setTextColor(ColorManagerLegacy.getColorDisabledText());
        }

        viewCell.findViewById(R.id.spl1).setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        return viewCell;
    }

    /**
     * Type 4 is a Switch labelled with the cell name. Unlike the other types, its listener is
     * attached whether or not the cell is clickable.
     */
    private View getViewCellType4(LayoutInflater inflater, SectionCell mSectionCell){
        View viewCell = inflater.inflate(R.layout.layout_cell_type_4, null);

        Switch switch_1 = (Switch) viewCell.findViewById(R.id.switch_1);
        if(switch_1 != null) {
            switch_1.setTag(mSectionCell);
            switch_1.setText(mSectionCell.getName());
            ToLog("sectionCell.getName(): " + mSectionCell.getName());
            // The checked state is set before the listener is attached, so restoring it from the
            // model does not trigger the handler.
            switch_1.setChecked(mSectionCell.isSelected());

            switch_1.setTextColor(ColorManagerLegacy.getColorCommonText());

            ColorManagerLegacy.setStatesListForSwitch(switch_1);

            switch_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SectionCell mSectionCell = (SectionCell) compoundButton.getTag();

                    if (mSectionCell == null)
                        return;

                    // Multi-select switches only mirror the checked state into selected; the count
                    // is not changed.
                    if (mSectionCell.isMultipleSelect()) {
                        mSectionCell.setSelected(isChecked);
                    } else {
                        Section mSection = mSectionCell.getParentSection();

                        // Siblings are cleared only when this switch is turned on, and only
                        // non-multi-select cells of type 4; turning a switch off leaves the others
                        // as they are.
                        if (isChecked) {
                            for (SectionCell mCellInList : mSection.getCellsListOfSection()) {
                                if (mCellInList.getTypeCell() == 4) {
                                    if (!mCellInList.isMultipleSelect()) {
                                        ToLog("Снимаем выделение с cell: " + mCellInList.getName());
                                        mCellInList.setSelected(false);
                                    }
                                }
                            }
                        }

                        // Увеличиваем значение
                        if (!isChecked) {
                            // Turning the switch off sets the count to 0; turning it on raises the
                            // count for a multiple-values cell (2 becomes 3) and otherwise sets it
                            // to 1.
                            mSectionCell.setCountProduct(0);
                        } else if (mSectionCell.isMultipleValues()) {
                            ToLog("count product: " + mSectionCell.getCountProduct());
                            mSectionCell.setCountProduct(mSectionCell.getCountProduct() + 1);
                            ToLog("count product after change: " + mSectionCell.getCountProduct());
                        } else {
                            mSectionCell.setCountProduct(1);
                        }

                        mSectionCell.setSelected(isChecked);
                    }

                    // The redraw creates new Switch views from the model, which is how the cleared
                    // sibling switches come to appear unchecked.
                    resetCellsOfSection(mSectionCell.getParentSection());

                }
            });
        }



        viewCell.findViewById(R.id.spl1).setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        return viewCell;
    }

    /**
     * Type 5 reuses the type 2 layout as a caption row: the name view is hidden and the cell name
     * appears in the description slot at 12sp in the disabled colour. No tag or listener is set,
     * so the row does not respond to taps.
     */
    private View getViewCellType5(LayoutInflater inflater, SectionCell mSectionCell){

        View viewCell = inflater.inflate(R.layout.layout_cell_type_2, null);

        TextView tv_name_cell = (TextView) viewCell.findViewById(R.id.tv_name_cell);
        if(tv_name_cell != null)
            tv_name_cell.setVisibility(View.GONE);

        TextView tv_description = (TextView) viewCell.findViewById(R.id.tv_description);
        if(tv_description != null) {
            tv_description.setText(mSectionCell.getName());
            tv_description.setTextColor(ColorManagerLegacy.getColorDisabledText());
            tv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        viewCell.findViewById(R.id.spl1).setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        return viewCell;
    }

    /**
     * Redraws only this section's rows, finding the container by its "section_<id>" tag under the
     * fragment's root view. The header and other sections are untouched. If no container matches,
     * no rows are redrawn, but the total and the button are still refreshed.
     */
    private void resetCellsOfSection(Section mSection){
        ToLog("begin resetCellsOfSection");
        LinearLayout container = (LinearLayout) getView().findViewWithTag("section_" + mSection.getId());

        if(container != null){
            container.removeAllViews();

            for(SectionCell mSectionCell: mSection.getCellsListOfSection())
                container.addView(getViewCellOfSection(getActivity().getLayoutInflater(), mSectionCell));

        }

        // Runs after the rows are rebuilt, so the price and button reflect the selection that was
        // just changed.
        updateTotalSum();
        updateBtnCreate();

    }
    // ---------------------------------- Конец методов, отвечающие за формирование конструктора ---------------------------------


    private void updateBtnCreate(){

        // Checks with is_ignoreMsg true, so no error dialog appears on every refresh; dialogs
        // would come only from a call with false.
        boolean is_can = checkConstructorForCreate(true);

        int btn_color;
        if ( is_can ) {
            btn_color = ColorManagerLegacy.getColorButton();
        }else{
            btn_color = ColorManagerLegacy.getColorDisabledText(); // TODO Переопределить цвет больше
        }

        // This is the drawable installed by initObjects; here it is only recoloured.
        GradientDrawable drawable_btn_into_basket = (GradientDrawable) btn_into_basket.getBackground();
        if (is_can) {
            if (drawable_btn_into_basket != null)
                drawable_btn_into_basket.setColor(btn_color);

            tv_total_price.setTextColor(ColorManagerLegacy.getColorCommonText());

            // The listener is replaced on every refresh; in the disabled branch it is set to null,
            // so taps do nothing until all required sections have a selection.
            btn_into_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Nothing happens when the hosting activity does not implement IBasket.
                    if (getActivity() instanceof IBasket) {

                        ConstructorItem newSendConstructorItem = null;
                        try {
                            // The basket receives a clone rather than mConstructorItem itself; how
                            // much is copied depends on ConstructorItem.clone.
                            newSendConstructorItem = mConstructorItem.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // nextInt(9999999) gives a value from 0 to 9999998, and each tap draws a
                        // new one, so adding the same configuration twice sends two items with
                        // separately drawn ids.
                        newSendConstructorItem.setTempIdProduct(new Random().nextInt(9999999));
                        ((IBasket) getActivity()).addConstructorProduct(newSendConstructorItem);
                    }
                }
            });

        } else {
            if (drawable_btn_into_basket != null)
                drawable_btn_into_basket.setColor(btn_color);

            tv_total_price.setTextColor(ColorManagerLegacy.getColorCommonText()); // TODO Переопределить цвет больше

            btn_into_basket.setOnClickListener(null);
        }

    }

    /**
     * Public, and only shows the model's formatted total text, so it must not be called before
     * mConstructorItem is loaded.
     */
    public void updateTotalSum(){

        tv_total_price.setText(mConstructorItem.getTotalPriceText());

    }

    // ------------------------------------------------ Проверка конструктора перед отправкой в корзину -------------------------------
    private boolean checkConstructorForCreate(boolean is_ignoreMsg) {

        // Only required sections are checked, and the first one without any selected cell (of any
        // type) returns false. Non-required sections are ignored, an item with no sections passes,
        // and a required section with no cells fails.
        for (Section mSection : mConstructorItem.getSectionsList()) {

            boolean is_at_least_one_is_checked = false;

            if (mSection.isRequired()) {
                for (SectionCell mSectionCell : mSection.getCellsListOfSection()) {
                    if (mSectionCell.isSelected()) {
                        // The flag can only go from false to true, so a single selected cell is
                        // enough to satisfy the section.
                        is_at_least_one_is_checked |= true;
                    }
                    is_at_least_one_is_checked |= false;
                }
                if (!is_at_least_one_is_checked) {

                    if (!is_ignoreMsg)
                        MessageManager.showErrorDialog(getContext(), "В разделе \"" + mSection.getName() + "\" нет выбранного пункта.");

                    return false;
                }
            }
        }

        // Reached only when every required section had at least one selected cell.
        return true;
    }

}
