package com.valrovan.official.open;

import static com.valrovan.official.AccountTestSupport.EVENTS;
import static com.valrovan.official.AccountTestSupport.init;
import static com.valrovan.official.AccountTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrovan.official.activity.OverSeaLoginNewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiLoginTest {

    @Test
    public void loginWithNoUserOpensTheMainScreenAndBackCancels() throws Exception {
        Activity game = init("en");
        Api.getInstance().valroVanLogin(game, false);
        OverSeaLoginNewMainActivity main = next(OverSeaLoginNewMainActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("[failure -102 login cancel.]", EVENTS.toString());
    }
}
