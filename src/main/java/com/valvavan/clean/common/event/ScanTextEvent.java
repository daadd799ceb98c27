package com.valvavan.clean.common.event;

/**
 * What the scan is looking at, for the screen.
 */
public class ScanTextEvent {

    private final String text;

    public ScanTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
