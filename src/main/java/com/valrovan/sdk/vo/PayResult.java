/*
 * Exposes the account layer's PayResult under this package, adding nothing.
 */
package com.valrovan.sdk.vo;

public class PayResult extends com.valrovan.official.vo.PayResult {
}
