/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.nd.base.util;

public abstract class BaseHelper {

}
