package com.ln.google;

/**
 * Labels the stage reported through billingStep and payFailure.
 */
public enum BillingStep {
    INIT,          // 初始化
    QUERY,         // 查询订单信息
    LAUNCH,        // 启动支付流程
    CONSUME,       // 发货(消耗)
    SUPPLEMENT,    // 补单
    PAY            // 支付回调
}
