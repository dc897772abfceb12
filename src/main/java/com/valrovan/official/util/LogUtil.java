package com.valrovan.official.util;

/**
 * The account layer logs through the fusion layer's categories (Info, Network, Data).
 */
public class LogUtil extends com.valrovan.sdk.util.LogUtil {
}
