package com.valrovan.official.dto;

/**
 * ret 0 means success; subclasses add their own data field.
 */
public class BaseResponse {
    public int ret;
    public String msg;
}
