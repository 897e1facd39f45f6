package com.belvilor.wqedit;

/**
 * Audio/video facts of a media file, filled in place by the native engine
 * (WaquEditWrapper.getAVFileInfoFromFile). No Java code reads a field of it, so none is declared
 * here.
 */
public class WaquEditAVFileInfo {

    public WaquEditAVFileInfo() {
    }
}
