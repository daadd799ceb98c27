/*
 * Wraps one RunningProcessBean for EventBus delivery; the reference is final, but the bean itself
 * stays mutable.
 */
package com.valvavan.clean.common.event;

import com.valvavan.clean.common.bean.RunningProcessBean;

/**
 * A running process found by the scan.
 */
public class ProcessInfoEvent {

    private final RunningProcessBean process;

    public ProcessInfoEvent(RunningProcessBean process) {
        this.process = process;
    }

    public RunningProcessBean getProcess() {
        return process;
    }
}
