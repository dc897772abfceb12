/*
 * Adds no fields and carries only the inherited BaseRequest values.
 */
package com.valrovan.sdk.dto;

public class RefundWarnRequest extends BaseRequest {
}
