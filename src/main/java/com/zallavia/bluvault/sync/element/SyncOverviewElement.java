package com.zallavia.bluvault.sync.element;

public class SyncOverviewElement {
}
