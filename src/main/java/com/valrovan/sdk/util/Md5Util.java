/*
 * Exposes the account layer's Md5Util under this package, adding nothing.
 */
package com.valrovan.sdk.util;

public class Md5Util extends com.valrovan.official.util.Md5Util {
}
