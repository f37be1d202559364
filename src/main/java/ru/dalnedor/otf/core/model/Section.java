package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of a constructor with its cells. isExpanded is kept in memory only.
 */
public class Section implements Cloneable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("required")
    private boolean isRequired;

    @Expose
    @SerializedName("cells")
    private List<SectionCell> cellsListOfSection;

    private boolean isExpanded;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Never returns null; a missing list is replaced by an empty one kept on the instance.
     */
    public List<SectionCell> getCellsListOfSection() {
        if (cellsListOfSection == null) {
            cellsListOfSection = new ArrayList<>();
        }
        return cellsListOfSection;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Copies the cells as well; each copied cell has this copy as its parent section.
     */
    @Override
    public Section clone() throws CloneNotSupportedException {
        Section copy = (Section) super.clone();
        copy.cellsListOfSection = new ArrayList<>();
        for (SectionCell cell : getCellsListOfSection()) {
            SectionCell cellCopy = cell.clone();
            cellCopy.setParentSection(copy);
            copy.cellsListOfSection.add(cellCopy);
        }
        return copy;
    }
}
