/*
 * Server policy data; unknown JSON fields are ignored, so extra server fields do not break
 * parsing.
 */
package com.bririrex.app.sdk.bz.policy.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 用户协议/隐私政策信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyInfo {
    public String version;
    public String termslink;    //用户协议链接
    public String privacylink;  //隐私政策链接
}
