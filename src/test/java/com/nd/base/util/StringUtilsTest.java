package com.nd.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void mobileNumberHasElevenCharactersAndStartsWithOne() {
        assertTrue(StringUtils.isValidMobile("13800000000"));
        assertFalse(StringUtils.isValidMobile("1380000000"));
        assertFalse(StringUtils.isValidMobile("138000000000"));
        assertFalse(StringUtils.isValidMobile("23800000000"));
        assertFalse(StringUtils.isValidMobile(""));
        assertFalse(StringUtils.isValidMobile(null));
    }
}
