/*
 * Caches each logged-in user as a JSON string in the "valrovan" preferences file, keyed by account
 * name, and rebuilds UserBean objects from those entries. Saving an existing account overwrites
 * it. The auto-login user is the stored user with the largest last_time.
 */
package com.valrovan.official.dao;

import android.content.Context;

import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * describe：用 SharedPreferences 缓存用户登录的信息
 */
public class UserDaoPrefImpl implements IUserDao {
    private Context mContext;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Single shared instance; the context from the first getInstance call is kept for every later
     * caller.
     */
    private static IUserDao sInstance;

    private UserDaoPrefImpl(Context context) {
        mContext = context;
        mPreferencesHelper = new PreferencesHelper(context, "valrovan");
    }

    public static synchronized IUserDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDaoPrefImpl(context);
        }
        return sInstance;
    }


    @Override
    public boolean saveOrUpdateUser(UserBean user) {

        // Keyed by account, so saving another user with the same account replaces the stored
        // entry.
        return mPreferencesHelper.setString(user.getAccount(), user.toJSONString());
    }

    @Override
    public UserBean getUserByUserName(String userName) {
        String json = mPreferencesHelper.getString(userName, "");
        return UserBean.parseJSONString(json);
    }

    @Override
    public List<UserBean> findUserInfos() {
        Map<String, ?> all = mPreferencesHelper.getAll();
        List<UserBean> result = new ArrayList<>(all.size());
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Every stored value is parsed, and entries that parse to null are dropped, so the
            // list can be shorter than the map.
            UserBean bean = UserBean.parseJSONString((String) entry.getValue());
            if (bean != null) {
                result.add(bean);
            }
        }

        return result;
    }

    @Override
    public boolean delUserByUserName(String userName) {
        return mPreferencesHelper.removeKey(userName);
    }

    @Override
    public UserBean getAutoLoginUser() {
        List<UserBean> userInfos = findUserInfos();
        // newest login first
        Collections.sort(userInfos, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean o1, UserBean o2) {
                // Returns -1 for the later time so the list sorts newest first. Equal times return
                // 0, and because Collections.sort is stable, ties keep map iteration order.
                if (o1.getLast_time() > o2.getLast_time()) {
                    return -1;
                } else if (o1.getLast_time() < o2.getLast_time()) {
                    return 1;
                }
                return 0;
            }
        });
        // Returns null when no parseable user is stored.
        if (!userInfos.isEmpty()) {
            return userInfos.get(0);
        }
        return null;
    }
}
