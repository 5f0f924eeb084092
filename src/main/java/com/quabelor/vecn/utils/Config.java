/*
 * Constants for a payment integration: the service endpoint, the PEM file name of the signing
 * private key, and the merchant and member codes.
 */
package com.quabelor.vecn.utils;

public class Config {
	/**
	 * URL_TEST_SERVER:快钱接口地址
	 */
	public static final String URL_TEST_SERVER = "https://mobile.99bill.com:443/payment";


	/**
	 * 合作方用来生成签名包的私钥pem文件名
	 */
	public static final String PRIVATE_KEY_PATH = "PrivateKey_Produce.pem";
	
	/**
	 * 商户号和会员号
	 */
	public static final String MERCHANTID = "YOUR_MERCHANT_ID";
	
	public static final String MEMBERCODE = "YOUR_MEMBER_CODE";

}
