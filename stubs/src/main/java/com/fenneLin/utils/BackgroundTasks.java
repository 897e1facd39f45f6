// Stand-in for the Ym SDK's background work (com.fenneLin.utils, not served here), which
// AdSdk.init starts on its own thread. The SDK's server work is not part of this build, so
// there is nothing to run.
package com.fenneLin.utils;

public class BackgroundTasks {

    public static void execute() {
    }
}
