package com.valvavan.clean.junk.model;

/**
 * A memory event of the junk scan; JCActivity notes its arrival in memoryEventReceived.
 */
public class MemoryEvent {
}
