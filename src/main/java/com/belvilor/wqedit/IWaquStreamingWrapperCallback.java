package com.belvilor.wqedit;

/**
 * Callback the native engine reports streaming (playback and compile) events to; registered
 * through WaquEditWrapper.setStreamWrapperCallback. The engine's native library calls its
 * methods; no Java code in the tree implements or calls one, so none is declared here.
 */
public interface IWaquStreamingWrapperCallback {
}
