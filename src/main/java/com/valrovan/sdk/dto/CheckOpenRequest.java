/*
 * Adds no fields of its own and carries only the inherited BaseRequest values.
 */
package com.valrovan.sdk.dto;

public class CheckOpenRequest extends BaseRequest {
}
