/*
 * Holds the signed-in account's identity and tokens as public mutable fields. Each login method
 * sets authState plus some of the ID, token and platform fields, and leaves the rest as they were;
 * logout puts every field back to its initial value. getGalneniaId and getGalneniaToken read the
 * mobile pair when the platform is "ios" or "android" and the master pair otherwise, and
 * isUseGetLegacyAuth combines state and platform into one flag.
 */
package com.galnenia.auth;

public class GalneniaAccountData {

	public String mobileGalneniaId = "";
	public String mobileGalneniaToken = "";
	public String masterId = "";
	public String masterToken = "";
	/**
	 * Unlike the string fields above, these start as null and logout resets them to null.
	 */
	public String facebookAccesstoken = null;
	public String facebookAppId = null;

	public String authState = AUTHSTATE_NONE;
	public String authPlatform = INTEGRATIONPLATFORM_NONE;

	public static final String AUTHSTATE_NONE = "None";
	public static final String AUTHSTATE_MOBILE = "Mobile";
	public static final String AUTHSTATE_ACOUNT = "GalneniaAccount";
	public static final String AUTHSTATE_FACEBOOK = "Facebook";

	public static final String INTEGRATIONPLATFORM_NONE = "none";
	public static final String INTEGRATIONPLATFORM_IOS = "ios";
	public static final String INTEGRATIONPLATFORM_ANDROID = "android";
	public static final String INTEGRATIONPLATFORM_MASTER = "master";



	public void logout() {
		this.mobileGalneniaId = "";
		this.mobileGalneniaToken = "";
		this.masterId = "";
		this.masterToken = "";
		this.authState = AUTHSTATE_NONE;
		this.authPlatform = INTEGRATIONPLATFORM_NONE;

		this.facebookAccesstoken = null;
		this.facebookAppId = null;
	}

	/**
	 * A master login stores the Facebook token as the master token, so getGalneniaToken returns it.
	 */
	public void loginWithFacebookByMaster(String facebookToken, String galneniaID) {
		this.authState = AUTHSTATE_FACEBOOK;

		//MobileAsobimoユーザーがFacebook認証で再作成した場合、platformがios、もしくはandroidになり変化する
		this.masterToken = facebookToken;
		// The mobile fields are left as they were, but with platform "master" the getters read
		// only masterId and masterToken.
		this.masterId = galneniaID;
		this.authPlatform = INTEGRATIONPLATFORM_MASTER;
	}

	public void loginWithFacebookByMobile(String facebookToken, String galneniaToken, String galneniaID, String platform) {
		this.authState = AUTHSTATE_FACEBOOK;

		this.masterToken = facebookToken;
		this.mobileGalneniaToken = galneniaToken;
		this.mobileGalneniaId = galneniaID;
		// The platform comes from the caller. Only "ios" or "android" make the getters read the
		// mobile ID and token set here; any other value sends them to the master fields.
		this.authPlatform = platform;

	}

	public void loginWithAssobimoAccount(String galneniaToken, String galneniaID, String masterToken, String platform) {
		this.authState = AUTHSTATE_ACOUNT;
		this.mobileGalneniaToken = galneniaToken;
		this.mobileGalneniaId = galneniaID;
		this.masterToken = masterToken;
		this.authPlatform = platform;
	}

	public void loginWithMobile(String galneniaToken, String galneniaID) {
		this.authState = AUTHSTATE_MOBILE;
		this.mobileGalneniaToken = galneniaToken;
		this.mobileGalneniaId = galneniaID;
		// The master fields keep whatever an earlier login stored.
		this.authPlatform = INTEGRATIONPLATFORM_ANDROID;
	}

	public boolean isErrorGalneniaId() {
		boolean result = false;
		// Checks only the mobile ID, whatever the platform: a 9-character ID such as "123456789"
		// counts as an error, while 10 characters pass.
		if(this.mobileGalneniaId == null || this.mobileGalneniaId.length() <= 9) {
			result = true;
		}
		return result;
	}

	public boolean isUseGetLegacyAuth() {
		// True for a non-mobile login on ios or android. loginWithAssobimoAccount with "ios" gives
		// true; loginWithMobile gives false even though it sets "android"; a master Facebook login
		// gives false.
		if(!this.authState.equals(AUTHSTATE_MOBILE) &&
			(this.authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) ||
			this.authPlatform.equals(INTEGRATIONPLATFORM_IOS))) {
			return true;
		}
		return false;
	}

	public void setFacebookLoginParam(String access, String appid) {
		this.facebookAccesstoken = access;
		this.facebookAppId = appid;
	}

	/**
	 * The ios and android platforms read the mobile fields, anything else reads the master fields;
	 * this matches getGalneniaId.
	 */
	public String getGalneniaToken() {
		if(this.authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) ||
			this.authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return this.mobileGalneniaToken;
		} else {
			return this.masterToken;
		}
	}

	/**
	 * The comparison is case-sensitive, so "Android" falls to the master branch. After logout the
	 * platform is "none", and this returns the empty masterId.
	 */
	public String getGalneniaId() {
		if(this.authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) ||
			this.authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return this.mobileGalneniaId;
		} else {
			return this.masterId;
		}
	}
}
