package com.ixvivex.lnreportovs.util;

/**
 * The reports' device helpers are the fusion layer's.
 */
public class AndroidUtil extends com.valrovan.sdk.util.AndroidUtil {
}
