/*
 * Test runner whose static block runs once, when the JVM first initialises this class, which is
 * ahead of its constructor and so ahead of every Robolectric run.
 */
package com.cyleto.apps.magazines.widget;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import standin.MagazineService;

/**
 * Robolectric with the magazine service stand-in started once per run and the app pointed at it
 * (magazines.service), before any application is created.
 */
public class HostRunner extends RobolectricTestRunner {
    static {
        try {
            System.setProperty("magazines.service", MagazineService.start().address());
        } catch (Exception e) {
            // A static initialiser cannot throw a checked exception, so a failed start is wrapped
            // here and the runner class then fails to load.
            throw new IllegalStateException(e);
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
