package com.belvilor.android.framework.polling;

/**
 * Work run on each polling alarm. The implementing class is named by the handler attribute of
 * the polling element in config.xml and is created by AlarmReceiver through its public no-arg
 * constructor.
 */
public interface IPolling {

    void doPolling();
}
