package com.valvavan.clean.junk.model;

/**
 * Posted when the junk scan's result is about to show.
 */
public class ResultReadyEvent {
}
