package com.valvavan.clean.junk.model;

/**
 * Asks the result list to show the clean: it scrolls to the first checked item and refreshes.
 */
public class CleanRefreshEvent {
}
