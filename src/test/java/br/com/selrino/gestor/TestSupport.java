package br.com.selrino.gestor;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;

/**
 * Shared test plumbing. Robolectric creates a new App for every test in one JVM, and App.onCreate
 * initializes WorkManager, which refuses a second initialization while its static instance is
 * set. Call resetWorkManager in @After so the next App.onCreate starts clean.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetWorkManager() throws Exception {
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }
}
