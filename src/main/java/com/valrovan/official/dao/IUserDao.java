/*
 * Storage contract for remembered users keyed by user name: save or update, lookup, list, delete,
 * and reading the auto-login user.
 */
package com.valrovan.official.dao;

import com.valrovan.official.vo.UserBean;

import java.util.List;

public interface IUserDao {
    boolean saveOrUpdateUser(UserBean user);

    UserBean getUserByUserName(String userName);

    List<UserBean> findUserInfos();

    boolean delUserByUserName(String userName);

    UserBean getAutoLoginUser();
}
