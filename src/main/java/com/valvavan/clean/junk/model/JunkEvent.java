package com.valvavan.clean.junk.model;

/**
 * A junk scan event; JCActivity notes its arrival in processEventReceived.
 */
public class JunkEvent {
}
