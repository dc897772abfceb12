/*
 * Tests UserManager's local input checks and its choice of remembered user. The first test sets
 * ValroVanContext.context and calls Constant.Message.init() before any check, then compares each
 * refusal with the Constant.Message fields. The second test saves three users through
 * UserDaoPrefImpl and checks which one UserManager treats as last, which one as auto-login, and
 * how logout and delete change that.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrovan.official.AccountTestSupport;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.IUserDao;
import com.valrovan.official.dao.UserDaoPrefImpl;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void passwordAccountEmailAndCodeChecks() throws Exception {
        AccountTestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        ValroVanContext.context = context;
        Constant.Message.init();
        UserManager users = UserManager.getInstance(context);
        // checkPassword returns a pair: first is the pass flag and second is the message.
        assertEquals("Please enter a password", users.checkPassword("").second);
        // The rejected inputs are 5 characters, one with a space, six non-ASCII characters, and 22
        // characters. The input is passed as the assertion message so that a failure names it.
        for (String bad : new String[]{"abc12", "pass word1", "密码密码密码", "a123456789012345678901"}) {
            assertEquals(bad, Constant.Message.USER_PSW_FORMAT, users.checkPassword(bad).second);
        }
        // A 7-character password that mixes punctuation with letters and a digit passes.
        assertTrue(users.checkPassword("s3cret!").first);
        // A code with a letter in it is refused, while six digits are accepted.
        assertFalse(users.checkEmailAuthCode("12a4").first);
        assertTrue(users.checkEmailAuthCode("123456").first);

        final List<String> refused = new ArrayList<>();
        IResponse<BaseResponse> record = new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                refused.add("sent");
            }

            @Override
            public void onError(ValroVanException e) {
                refused.add(e.getMessage());
            }
        };
        // Every call below fails a local check, so the record gets only messages, in call order; a
        // "sent" entry would mean a request went out. The assertion follows with no wait, so these
        // refusals arrive synchronously.
        users.doAccountReg(context, "ab", "secret1", record);
        // This name has 23 characters and gets the overlong message, while "ab" and the hyphenated
        // "player-1" get the format message.
        users.doAccountReg(context, "player_with_a_long_name", "secret1", record);
        users.doAccountReg(context, "player-1", "secret1", record);
        users.doAccountReg(context, "player1", "short", record);
        users.sendEmailCode(context, "", "1", record);
        users.bindEmail(context, "a@b", "123456", record);
        users.doEmailFindPsw(context, "a@b.co", "12a4", "secret1", record);
        users.doEmailRegister(context, "a@b.co", "123456", "short", record);
        assertEquals("[" + Constant.Message.USER_ACCOUNT_FORMAT + ", " + Constant.Message.USER_ACCOUNT_OVERLONG + ", "
                + Constant.Message.USER_ACCOUNT_FORMAT + ", " + Constant.Message.USER_PSW_FORMAT + ", " + Constant.Message.USER_EMAIL_NULL
                + ", " + Constant.Message.USER_EMAIL_INVALID + ", " + Constant.Message.USER_AUTHCODE_INVALID + ", "
                + Constant.Message.USER_PSW_FORMAT + "]", refused.toString());
    }

    @Test
    public void theNewestRememberedUserLogsInAutomaticallyUntilLogout() throws Exception {
        AccountTestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        IUserDao dao = UserDaoPrefImpl.getInstance(context);
        UserManager users = UserManager.getInstance(context);
        assertFalse(users.isAutoLogin(context));
        // amy has last_time 1 and token t1, bob has 3 and t2, and cat has 2 and no token. The
        // newest is therefore bob.
        for (String[] u : new String[][]{{"amy", "1", "t1"}, {"bob", "3", "t2"}, {"cat", "2", null}}) {
            UserBean user = UserBean.parseJSONString("{\"account\":\"" + u[0] + "\",\"login_token\":" + (u[2] == null ? "null" : "\"" + u[2] + "\"") + "}");
            user.setLast_time(Long.parseLong(u[1]));
            dao.saveOrUpdateUser(user);
        }
        assertEquals("bob", users.getLastLoginUser(context).getAccount());
        assertTrue(users.isAutoLogin(context));
        // Logging bob out turns auto-login off even though he is still stored.
        users.logoutUser(context, users.getAutoLoginUser(context));
        assertFalse(users.isAutoLogin(context));

        dao.delUserByUserName("bob");
        // With bob deleted, cat (last_time 2) is chosen over amy (1) despite its null token, and
        // two users remain.
        assertEquals("cat", users.getAutoLoginUser(context).getAccount());
        assertEquals(2, dao.findUserInfos().size());
    }
}
