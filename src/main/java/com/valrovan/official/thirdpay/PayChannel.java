package com.valrovan.official.thirdpay;

/**
 * 支付渠道命名工具类
 * 
 */
public class PayChannel {

	/**
	 * 支付渠道:ENJOYPAY
	 */
	public static final String PAY_CHANNEL_ENJOYPAY = "enjoypay";
	/**
	 * 支付渠道:PAYERMAX
	 */
	public static final String PAY_CHANNEL_PAYERMAX = "payermax";

}
