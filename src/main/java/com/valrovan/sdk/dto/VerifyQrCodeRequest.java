/*
 * Request data for verifying a QR-code login on top of BaseRequest: an access token, a QR core
 * token, an SDK login token and two extension strings, each set through its own setter.
 */
package com.valrovan.sdk.dto;

public class VerifyQrCodeRequest extends BaseRequest {
    private String accessToken;
    private String cpExtension;
    private String qrCoreToken;
    private String sdkLoginToken;
    private String sdkExtension;

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public void setCpExtension(String cpExtension) { this.cpExtension = cpExtension; }
    public void setQrCoreToken(String qrCoreToken) { this.qrCoreToken = qrCoreToken; }
    public void setSdkLoginToken(String sdkLoginToken) { this.sdkLoginToken = sdkLoginToken; }
    public void setSdkExtension(String sdkExtension) { this.sdkExtension = sdkExtension; }
}
