/*
 * Covers the StringUtils helpers for mobile numbers, query strings and maps, plus
 * UrlUtils.parseQueryString, which must parse the same way as StringUtils.parseQuery.
 */
package com.nd.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void mobileNumberHasElevenCharactersAndStartsWithOne() {
        // Only an 11-character string starting with 1 passes. Ten or twelve characters, any other
        // first digit, empty input and null all fail.
        assertTrue(StringUtils.isValidMobile("13800000000"));
        assertFalse(StringUtils.isValidMobile("1380000000"));
        assertFalse(StringUtils.isValidMobile("138000000000"));
        assertFalse(StringUtils.isValidMobile("23800000000"));
        assertFalse(StringUtils.isValidMobile(""));
        assertFalse(StringUtils.isValidMobile(null));
    }

    @Test
    public void queryValuesKeepTheirEqualsSignsAndEncodedCharacters() {
        // Each pair is split at its first equals sign only, so padding such as "==" in a token
        // value survives.
        assertEquals("YWJj==", StringUtils.parseQuery("token=YWJj==&a=1").get("token"));
        assertEquals("YWJj==", UrlUtils.parseQueryString("token=YWJj==&a=1").get("token"));
        // The new parameter goes after the existing query and before the fragment. Existing
        // percent-escapes stay untouched, and the new value is encoded, with a space becoming %20
        // rather than +.
        assertEquals("http://h/p?q=a%26b%3Dc&x=1#top", StringUtils.addUriQueryParam("http://h/p?q=a%26b%3Dc#top", "x", "1"));
        assertEquals("http://h/p?x=a%20b", StringUtils.addUriQueryParam("http://h/p", "x", "a b"));
    }

    @Test
    public void aKeyMappedToNullGivesTheDefault() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("a", null);
        map.put("b", 2);
        // A key that is present but maps to null still gets the default. A non-string value comes
        // back in its string form, so 2 becomes "2".
        assertEquals("x", StringUtils.getMapStringOrDefault(map, "a", "x"));
        assertEquals("2", StringUtils.getMapStringOrDefault(map, "b", "x"));
    }
}
