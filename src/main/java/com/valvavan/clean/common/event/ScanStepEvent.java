package com.valvavan.clean.common.event;

/**
 * A finished part of the junk scan: 1 processes (then the clipboard is read), 2 app caches,
 * 3 APKs, 4 residual files, 5 ad caches.
 */
public class ScanStepEvent {

    private final int step;

    public ScanStepEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
