// Stand-in for the Umeng update SDK (an app-store service): an update found by a check (never
// made, as the stand-in finds none).
package com.umeng.update;

public class UpdateResponse {
}
