/*
 * Adds no members to BaseResponse.
 */
package com.valrovan.sdk.dto;

public class CheckDiffUpdateResponse extends BaseResponse {
}
