package com.valvavan.clean.common.event;

/**
 * Posted by QuicklyCleanApplication.postRefreshEvent to ask subscribers to refresh.
 */
public class RefreshEvent {
}
