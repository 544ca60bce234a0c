// Stand-in for the crash reporting kit, which is not served: a plain kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
