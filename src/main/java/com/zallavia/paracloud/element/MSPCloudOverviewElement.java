package com.zallavia.paracloud.element;

public class MSPCloudOverviewElement {
}
