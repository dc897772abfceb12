package com.valrovan.sdk.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valrovan.sdk.dto.InitResponse;

import org.junit.Test;

public class InitResultTest {

    private static InitResult parse(String data) {
        return InitResult.parse(new Gson().fromJson("{\"ret\":0,\"msg\":\"\",\"data\":" + data + "}", InitResponse.class));
    }

    @Test
    public void flagsOfTheReplyTurnIntoBooleans() {
        InitResult r = parse("{\"access_token\":\"tk1\",\"is_open_login\":\"1\",\"is_open_pay\":\"1\",\"alive\":\"300\","
                + "\"is_vertify\":\"1\",\"is_all_log\":\"1\",\"is_update\":\"1\",\"is_anti_addiction\":\"1\","
                + "\"is_silent_login\":\"1\",\"is_sdk_log\":\"1\",\"is_mail\":\"1\",\"is_sdk_firebase_report\":\"0\"}");
        assertEquals("tk1", r.getAccessToken());
        assertTrue(r.isOpenLogin() && r.isOpenPay() && r.isVertify() && r.isAllLog() && r.isUpdate());
        assertTrue(r.isAntiAddiction() && r.getIsSilentLogin() && r.isSdkLog());
        assertEquals(300, r.getAlive());
        assertEquals("1", r.getIsMail());
        assertEquals("0", r.getIs_sdk_firebase_report());
    }

    @Test
    public void missingOrOffFlagsAreFalse() {
        InitResult r = parse("{\"access_token\":\"tk2\",\"is_open_login\":\"0\",\"is_open_pay\":\"true\"}");
        assertFalse(r.isOpenLogin() || r.isOpenPay() || r.isVertify() || r.isAllLog() || r.isUpdate());
        assertFalse(r.isAntiAddiction() || r.getIsSilentLogin() || r.isSdkLog());
        assertEquals(0, r.getAlive());
        assertNull(r.getLoginNotice());
    }
}
