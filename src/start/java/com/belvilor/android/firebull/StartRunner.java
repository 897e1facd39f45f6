package com.belvilor.android.firebull;

import java.util.Locale;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric for the start command, with native graphics (real drawing, for the screenshot) where
 * Robolectric ships them: its native runtime has Linux x86-64, macOS and Windows builds, none for
 * Linux on Arm, where drawing stays the legacy, non-rendering kind. -Drobolectric.graphicsMode
 * chooses otherwise.
 */
public class StartRunner extends RobolectricTestRunner {

    static {
        if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", nativeGraphicsShipped() ? "NATIVE" : "LEGACY");
        }
    }

    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Whether the native runtime on the class path has a build for this system and processor. */
    static boolean nativeGraphicsShipped() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String system = os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux";
        String processor = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64"
                : arch.equals("aarch64") || arch.equals("arm64") ? "aarch64" : arch;
        return StartRunner.class.getClassLoader().getResource("native/" + system + "/" + processor + "/") != null;
    }
}
