package com.valrovan.sdk.vo;

/**
 * The game's app settings for ValroVanSdk.valroVanInit; the same fields as the account layer's.
 */
public class AppInfo extends com.valrovan.official.vo.AppInfo {
}
