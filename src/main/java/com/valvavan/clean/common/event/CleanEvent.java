package com.valvavan.clean.common.event;

/**
 * Posted when the notification toolbar switch changes; the value is the new state.
 */
public class CleanEvent {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getValue() {
        return enabled;
    }
}
