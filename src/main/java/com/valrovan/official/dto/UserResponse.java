package com.valrovan.official.dto;

import com.valrovan.official.vo.UserBean;

/**
 * A login reply: the user, and the float ball and bind settings that come with it.
 */
public class UserResponse extends BaseResponse {
    public Data data;

    public static class Data extends UserBean {
        public String floatUrl;
        public String isFullOpen;
        public String is_show_yf;
    }
}
