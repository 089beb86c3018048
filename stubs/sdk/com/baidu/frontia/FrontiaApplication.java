// Stand-in for the Baidu Frontia SDK's application class (a remote service): a plain android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
