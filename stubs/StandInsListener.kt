/*
 * Installs, once a test run starts, the stand-ins that must be in place before Robolectric
 * creates the app (its Application builds the session store, which needs the Android keystore).
 * Registered with Surefire as a JUnit run listener; the start run gets it too.
 */
package stubs

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInsListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        AndroidKeyStoreStub.install()
    }
}
