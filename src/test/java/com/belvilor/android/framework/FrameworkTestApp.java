package com.belvilor.android.framework;

/** The framework's abstract Application as a concrete class, for tests of the framework alone. */
public class FrameworkTestApp extends Application {
}
