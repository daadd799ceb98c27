package com.valvavan.clean.junk.model;

/**
 * Tells JCScanFragment that the group sizes changed. Not the common ScanResultEvent, which carries
 * one find of the file scan.
 */
public class ScanResultEvent {
}
