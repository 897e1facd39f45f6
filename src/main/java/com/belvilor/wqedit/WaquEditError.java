package com.belvilor.wqedit;

/**
 * Error details the native engine leaves in the object passed to WaquEditTimeline.readProject.
 * No Java code reads a field of it, so none is declared here.
 */
public class WaquEditError {
}
