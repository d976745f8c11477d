/*
 * Checks that ObjectDump.dump writes primitive and object array fields alike as bracketed lists,
 * one field per line, each line preceded by a newline.
 */
package com.nd.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectDumpTest {

    static class Sample {
        int[] marks = {1, 2};
        String[] names = {"a"};
    }

    @Test
    public void arraysOfPrimitivesAndObjectsAreBothDumped() {
        assertEquals("\nmarks=[1, 2]\nnames=[a]", ObjectDump.dump(new Sample()));
    }
}
