/*
 * Checks that Robolectric starts the manifest's LordevexApplication and that this application
 * stores itself as AppContext's static context.
 */
package com.lordevex.edu;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nd.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LordevexApplicationTest {

    @Test
    public void manifestApplicationSetsUpTheStaticContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LordevexApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
    }
}
