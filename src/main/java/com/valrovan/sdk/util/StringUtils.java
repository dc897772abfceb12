/*
 * Exposes the account layer's StringUtils under this package, adding nothing.
 */
package com.valrovan.sdk.util;

public class StringUtils extends com.valrovan.official.util.StringUtils {
}
