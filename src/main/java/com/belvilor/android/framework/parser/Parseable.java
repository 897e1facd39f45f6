package com.belvilor.android.framework.parser;

/**
 * Something whose play address is resolved through the auth service: the request path is
 * getParseSource() followed by getParseId(), and getVK() (may be null or empty) is signed with
 * it. getSequenceId() is the list position reported with the parse events.
 */
public interface Parseable {

    String getParseId();

    String getParseSource();

    long getSequenceId();

    String getVK();
}
