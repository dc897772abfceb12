/*
 * Adds no members to the base response type it extends.
 */
package com.valrovan.sdk.dto;

public class BaseResponse extends com.valrovan.official.dto.BaseResponse {
}
