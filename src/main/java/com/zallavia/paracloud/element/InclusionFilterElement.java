/*
 * Describes one named inclusion filter: a name, the filter content as one string, a type string
 * and a flag for whether it may be deleted. FilterTemplateElement extends it without adding
 * fields, so changes here reach templates too.
 */
package com.zallavia.paracloud.element;

public class InclusionFilterElement {
    private String filterName;
    private String filters;
    private String filterType;
    /**
     * Primitive, so an element built without setting it reports false.
     */
    private boolean inclusionFilterDeletable;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isInclusionFilterDeletable() {
        return inclusionFilterDeletable;
    }

    public void setInclusionFilterDeletable(boolean inclusionFilterDeletable) {
        this.inclusionFilterDeletable = inclusionFilterDeletable;
    }
}
