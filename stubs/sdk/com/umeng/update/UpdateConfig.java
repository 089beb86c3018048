// Stand-in for the Umeng update SDK (an app-store service): its settings, which change nothing here.
package com.umeng.update;

public class UpdateConfig {
    public static void setDebug(boolean debug) {
    }
}
