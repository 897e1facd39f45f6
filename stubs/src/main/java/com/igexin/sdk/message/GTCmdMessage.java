// Stand-in for the Getui push SDK (not served here): result of a command (bind alias, set tag, ...);
// the app only logs it and this stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
