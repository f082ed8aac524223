package com.zallavia.paracloud.element;

/**
 * A filter template: a predefined inclusion filter that the portal offers to copy from.
 */
public class FilterTemplateElement extends InclusionFilterElement {
}
