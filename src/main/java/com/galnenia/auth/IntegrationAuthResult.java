/*
 * Carries one login outcome from integrationAuth to callers and has no setters. Error results use
 * the one-argument constructor, leaving master token, platform and platform token null; SUCCESS
 * and ERROR_NOTOKEN_TIME use the four-argument one.
 */
package com.galnenia.auth;

/**アカウント統合ログインAPIの戻り値用クラス
 */
public class IntegrationAuthResult {
	private String masterToken;
	private IntegrationAuthResultType resultType;
	private String platform;
	private String mobileGalneniaToken;
	/**
	 * The field is named mobileGalneniaToken but is exposed as getPlatformToken(). It is null for
	 * master logins.
	 */
	public IntegrationAuthResult(IntegrationAuthResultType resultType,String masterToken,String platform,String mobileGalneniaToken) {
		this.resultType=resultType;
		this.platform=platform;
		this.masterToken=masterToken;
		this.mobileGalneniaToken=mobileGalneniaToken;
	}
	public IntegrationAuthResult(IntegrationAuthResultType resultType) {
		this.resultType=resultType;
	}

	public IntegrationAuthResultType getResultType() {
		return resultType;
	}
	public String getMasterToken() {
		return masterToken;
	}
	public String getPlatform() {
		return platform;
	}
	public String getPlatformToken() {
		return mobileGalneniaToken;
	}

}
