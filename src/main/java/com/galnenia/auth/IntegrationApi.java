/*
 * Calls the integration auth server's HTTP endpoints and turns each reply into a result enum. Each
 * public request method form-encodes its arguments into a POST body, sends it through
 * AuthUtil.httpPost to integrationHost plus an endpoint name, and treats a null reply as a network
 * error. The other replies are mapped from their result_code or status fields. The three login
 * methods share integrationAuth, which checks account status, ban and master token in that order
 * and then picks which platform token to return. The host and maintenance URL are per-instance
 * state that setTestServer switches, so it must run before the requests it should affect.
 */
package com.galnenia.auth;

import android.accounts.NetworkErrorException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.galnenia.auth.util.AuthUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integrationサーバー関連のAPIを呼び出すクラス
 */
public class IntegrationApi {

    //接続先ホストURL
    private String integrationHost ="https://integration.auth-platform.example/";
    //ログインAPI
    private String integrationLoginAPI = "getIntegrationAuth";
    //メンテナンスチェックのURL
    private String integrationMaintenanceCheckHost = MAINTENANCE_URL;

    private static final String INTEGRATION_HOST="https://integration.auth-platform.example/";
    /**
     * Test host that setTestServer copies into integrationHost; requests read only that instance
     * field, never these host constants directly.
     */
    private static final String TEST_INTEGRATION_HOST="https://integration-test.auth-platform.example/";
    private static final String CHECK_INTEGRATION_API="checkIntegrationAuth";
    private static final String INTEGRATION_API = "getIntegrationAuth";
    private static final String GET_INTEGRATIONID_API="getIntegrationId";
    private static final String LEGACY_AUTH_API="getLegacyAuth";
    private static final String RESET_PASSWORD_API ="requestPasswordReset";
    private static final String MAILACCOUNT_REVISE_API = "requestMailAccountRevise";
    private static final String REGISTER_API = "registrationPrepareMail";

    // メンテナンスチェックのURL
    private static final String MAINTENANCE_URL = "http://static.auth-platform.example/auth_integration/authMaintenance.json";
    private static final String MAINTENANCE_TEST_URL = "http://static.auth-platform.example/auth_integration/authMaintenanceTest.json";

    /**
     *  接続先を統合テストサーバーに変更する
     */
    public void setTestServer(){
        // Only the host and maintenance URL change; integrationLoginAPI keeps its value, so logins
        // go to the same endpoint name on the test host.
        integrationHost = TEST_INTEGRATION_HOST;
        integrationMaintenanceCheckHost = MAINTENANCE_TEST_URL;
    }


    /** 新規登録キー処理
     * @param mail メールアドレス
     * @param newPass パスワード
     * @param galneniaID アソビモID
     * @param galneniaToken アソビモトークン
     * @return 結果コード
     * @throws JSONException
     */
    public RegisterResultType registrationPrepareMail(String mail, String newPass, String galneniaID, String galneniaToken,String languageCode) throws JSONException{
		// Starts as NETWORK_ERROR, and an unrecognised result_code also leaves it as NETWORK_ERROR
		// even though the server answered.
		RegisterResultType ret = RegisterResultType.NETWORK_ERROR;
		// Every caller-supplied value goes through formEncode, so an '&' or '=' in a password
		// cannot split the body into extra fields; platform_code is a fixed literal and needs no
		// encoding.
		String post =
			"mail_address=" + formEncode(mail) +
			 "&password=" + formEncode(newPass) +
			"&galnenia_id=" + formEncode(galneniaID) +
			"&galnenia_token=" + formEncode(galneniaToken) +
			"&platform_code=" + "android" +
			// 多言語対応
			"&lang_code=" + formEncode(languageCode);

		// Only a null return is read as a network failure; any non-null JSONObject is parsed
		// below.
		JSONObject root = AuthUtil.httpPost(
				integrationHost + REGISTER_API,
				post
		);

		//ネットワークエラー
		if (root == null){

			ret = RegisterResultType.NETWORK_ERROR;
		}else{

	        // getBoolean throws JSONException when "result" is absent or not a boolean, and that
	        // exception leaves this method; the value itself is only logged.
	        Boolean result = root.getBoolean("result");
	        AuthUtil.DebugOutput("registerAccount　result:" + result);
	        //通信正常時
	        String resultCode = root.getString("result_code");

	        // Codes are compared as exact strings against the constants declared after this
	        // method, e.g. "40002" gives ERROR_SAME_ID_40002.
	        if(resultCode.equals(REGISTER_RESULT_CODE_SUCCESS)) {
	            //アカウント登録成功
	            ret = RegisterResultType.SUCCESS;
	        } else if(resultCode.equals(REGISTER_RESULT_CODE_PARAMETER)) {
	            //パラメータエラー
	            ret = RegisterResultType.ERROR_PARAM_10001;
	        } else if(resultCode.equals(REGISTER_RESULT_CODE_REGISTERED)) {
	            //登録済み
	            ret = RegisterResultType.ERROR_REGISTERED_40001;
	        } else if(resultCode.equals(REGISTER_RESULT_CODE_SAMEID)) {
	            //別アカ登録済み
	            ret = RegisterResultType.ERROR_SAME_ID_40002;
	        } else if(resultCode.equals(REGISTER_RESULT_CODE_SEND_MAIL)) {
	            //仮登録メール送信回数オーバー
	            ret = RegisterResultType.ERROR_MAIL_40003;
	        }
	    }
		return ret;
    }

    /**
     * Instance constants compared with the server's result_code string; the same text can mean
     * different things per API, e.g. "40003" is the mail-count limit here and also in password
     * reset.
     */
    private final String REGISTER_RESULT_CODE_PARAMETER = "10001";
    private final String REGISTER_RESULT_CODE_SUCCESS = "00000";
    private final String REGISTER_RESULT_CODE_REGISTERED = "40001";
    private final String REGISTER_RESULT_CODE_SAMEID = "40002";
    private final String REGISTER_RESULT_CODE_SEND_MAIL = "40003";


    /** パスワード再発行キー処理
     * @param mail メールアドレス
     * @return 結果コード
     * @throws JSONException 
     */
    public PasswordResetResultType requestPasswordReset(String mail, String languageCode) throws JSONException{
		PasswordResetResultType ret = PasswordResetResultType.NETWORK_ERROR;

    	// 多言語対応
    	String post = "account="+ formEncode(mail)+
    				  "&lang_code="+ formEncode(languageCode);

		// The mail address is sent under the key "account", not "mail_address" as in registration.
		JSONObject root = AuthUtil.httpPost(
				integrationHost + RESET_PASSWORD_API,
				post
		);

			//ネットワークエラー
			if (root == null){

				ret = PasswordResetResultType.NETWORK_ERROR;
			}else{

		        //通信正常時
		        String resultCode = root.getString("result_code");

		        // A code outside these four keeps the initial NETWORK_ERROR.
		        if(resultCode.equals(PASSWORDRESET_SUCCESS)) {
		            //成功
		            ret = PasswordResetResultType.SUCCESS;
		        } else if(resultCode.equals(PASSWORDRESET_MAIL_TIMEOUT)) {
		            //メールサーバタイムアウトエラー
		            ret = PasswordResetResultType.ERROR_MAILSERVERTIMEOUT_20001;
		        } else if(resultCode.equals(PASSWORDRESET_NOACCOUNT)) {
		            //アカウント未取得のメールアドレス
		            ret = PasswordResetResultType.ERROR_NOACCOUNT_20002;
		        } else if(resultCode.equals(PASSWORDRESET_MAIL_COUNT)) {
		            //パスワード再発行メール回数オーバー
		            ret = PasswordResetResultType.ERROR_MAIL_COUNT_40003;
		        }
		        // Logged only when the server replied; the null-response path returns without a
		        // log line.
		        AuthUtil.DebugOutput("requestPasswordReset ret = " + ret.toString());
		    }

		return ret;
    }

    private final String PASSWORDRESET_SUCCESS = "00000";
    private final String PASSWORDRESET_MAIL_TIMEOUT = "20001";
    private final String PASSWORDRESET_NOACCOUNT = "20002";
    private final String PASSWORDRESET_MAIL_COUNT = "40003";

    /**
     * メールアドレス変更のためのキーを発行します。
     * @param galneniaID アソビモID
     * @param languageCode 多言語対策用
     * @param newMailAddress 新メールアドレス
     * @param oldMailAddress 旧メールアドレス
     * @param oldPasswordHash パスワード
     * @param newPasswordHash パスワードハッシュ
     * @param platform プラットフォーム
     */
    public MailAccountReviseResultType requestMailAccountRevise(String galneniaID, String languageCode, String newMailAddress, String oldMailAddress, String oldPasswordHash, String newPasswordHash, String platform)
    		throws JSONException {
    		// Default for codes that match none of the branches below; a null reply returns
    		// NETWORK_ERROR early instead.
    		MailAccountReviseResultType ret = MailAccountReviseResultType.ERROR_MAIL;

			// Both the old and the new mail and password are sent, and platform_code comes from
			// the caller rather than being fixed to android.
			String post = "after_mail_address=" + formEncode(newMailAddress) +
						 "&after_password=" + formEncode(newPasswordHash) +
						 "&mail_address=" + formEncode(oldMailAddress) +
						 "&password=" + formEncode(oldPasswordHash) +
						 "&galnenia_id=" + formEncode(galneniaID) +
						 "&platform_code=" + formEncode(platform) +
						 // 多言語対応
						 "&lang_code=" + formEncode(languageCode);

			JSONObject root = AuthUtil.httpPost(
					integrationHost + MAILACCOUNT_REVISE_API,
					post
			);

				//ネットワークエラー
				if (root == null){

					ret = MailAccountReviseResultType.NETWORK_ERROR;
					return ret;
			    }

			    //通信正常時
			    String resultCode = root.getString("result_code");

			    // Exact string match per code, e.g. "20002" gives ERROR_SENDMAIL_20002.
			    if(resultCode.equals(MAIL_REVISE_RESULTCODE_SUCCESS)) {
			        //成功
			        ret = MailAccountReviseResultType.SUCCESS;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_PARAMNONE)) {
			        //パラメータなしエラー
			        ret = MailAccountReviseResultType.ERROR_NOPARAM_10001;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_NOACCOUNT)) {
			        //メールアドレスにアカウントが未登録の場合
			        ret = MailAccountReviseResultType.ERROR_NOACCOUNT_20001;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_SENDMAIL_ERROR)) {
			        //メール送信エラー
			        ret = MailAccountReviseResultType.ERROR_SENDMAIL_20002;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_MAIL_ADDRESS_EXPIRATION)) {
			        //新メールアドレス登録済みの場合
			        ret = MailAccountReviseResultType.ERROR_REGISTERED_40001;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_ASOBIMOID_EXPIRATION)) {
			        //新メールアドレスがアソビモIDに紐付いている場合
			        ret = MailAccountReviseResultType.ERROR_SAME_ID_40002;
			    } else if(resultCode.equals(MAIL_REVISE_RESULTCODE_MAIL_ERROR)) {
			        //メールアドレス確認メール送信回数オーバー
			        ret = MailAccountReviseResultType.ERROR_SENDMAIL4_40003;
			    } else if(resultCode.equals(MAIL_REVISE_RETURNCODE_PASSWORD_EXPIRATION)) {
			        //パスワードハッシュ不正（対象キーがDBにない場合など）
			        ret = MailAccountReviseResultType.ERROR_NOASSOBIMOID_40004;
			    } else if(resultCode.equals(MAIL_REVISE_RETURNCODE_ASSOBIMOID_EXPIRATION)) {
			        ret = MailAccountReviseResultType.ERROR_PASSWORD_40005;
			    }

			    // Logs the raw code, so an unmapped code can still be seen when ret stays
			    // ERROR_MAIL.
			    AuthUtil.DebugOutput("updateMailaddress resultCode="+resultCode);
			return ret;
    }

    private final String MAIL_REVISE_RESULTCODE_SUCCESS = "00000";
    private final String MAIL_REVISE_RESULTCODE_PARAMNONE = "10001";
    private final String MAIL_REVISE_RESULTCODE_NOACCOUNT = "20001";
    private final String MAIL_REVISE_RESULTCODE_SENDMAIL_ERROR = "20002";
    private final String MAIL_REVISE_RESULTCODE_MAIL_ADDRESS_EXPIRATION = "40001";
    private final String MAIL_REVISE_RESULTCODE_ASOBIMOID_EXPIRATION = "40002";
    private final String MAIL_REVISE_RESULTCODE_MAIL_ERROR = "40003";
    private final String MAIL_REVISE_RETURNCODE_PASSWORD_EXPIRATION = "40004";
    private final String MAIL_REVISE_RETURNCODE_ASSOBIMOID_EXPIRATION = "40005";

	/**
	 * facebookタイプで統合ログインする
	 * @param accessToken
	 * @param app_id
	 * @return IntegrationAuthData
	 * @throws JSONException
	 */
	public IntegrationAuthResult getIntegrationAuthWithFacebook(String accessToken,String appId,boolean isCrossPlatformLogin,boolean isMasterTokenLogin) throws JSONException{

		// Plain Facebook login with only the access token and app id.
		String post =
	        "auth_type_code=facebook" +
	        "&platform_code=android" +
	        "&access_token=" + formEncode(accessToken)+
	        "&app_id=" + formEncode(appId);

		// Uses the integrationLoginAPI field, which setTestServer leaves unchanged, on whichever
		// host is currently set.
		return integrationAuth(integrationHost  + integrationLoginAPI,post,isCrossPlatformLogin,isMasterTokenLogin);
	}

	/**
	 * facebookタイプで統合ログインする(Integration Keyの登録を同時に行う)
	 * @param accessToken
	 * @param app_id
	 * @return IntegrationAuthData
	 * @throws JSONException
	 */
	public IntegrationAuthResult getIntegrationAuthWithFacebookRegister(String accessToken,String appId,String galneniaToken,String galneniaId,boolean isCrossPlatformLogin,boolean isMasterTokenLogin) throws JSONException{

		// Adding galnenia_token and galnenia_id to an otherwise identical Facebook login is what
		// asks the server to register the Integration Key at the same time.
		String post =
	        "auth_type_code=facebook" +
	        "&platform_code=android" +
	        "&access_token=" + formEncode(accessToken)+
	        "&app_id=" + formEncode(appId)+
	        "&galnenia_token=" + formEncode(galneniaToken)+
	        "&galnenia_id=" + formEncode(galneniaId);

		return integrationAuth(integrationHost + integrationLoginAPI, post,isCrossPlatformLogin,isMasterTokenLogin);
	}

	/**
	 * アカウント連携したメールアドレスと、パスワードで統合ログイン
	 * @param mail
	 * @param pass
	 * @return IntegrationAuthData
	 * @throws JSONException
	 */
	public IntegrationAuthResult getIntegrationAuth(String mail,String pass,boolean isCrossPlatform) throws JSONException{

		// version is fixed at 1.0.0 and auth_type_code at mail.
		String post =
		      "account=" + formEncode(mail) +
	          "&password=" + formEncode(pass) +
	          "&auth_type_code=mail" +
	          "&version=1.0.0" +
	          "&platform_code=android";

		// Master-token login is always refused here, so a mail login whose reply has no usable
		// android token (or ios token when isCrossPlatform is true) ends as
		// ERROR_CANNOT_OTHERLOGIN.
		return integrationAuth(integrationHost + integrationLoginAPI, post,isCrossPlatform,false);
	}

	/**
	 * マスタートークンから統合IDを取得する
	 * @param masterToken
	 * @return integration_id
	 */
	public String getIntegrationId(String masterToken){

		// Stays null when there is no reply or the reply lacks integration_id.
		String integrationId = null;

		try{
			// Unlike the login calls, platform_code here is "facebook".
			String post =
		        "auth_type_code=facebook" +
		        "&token=" + formEncode(masterToken) +
		        "&platform_code=facebook";

			JSONObject root = AuthUtil.httpPost(
					integrationHost  + GET_INTEGRATIONID_API,
					post
			);

			// getString throws JSONException if the key is absent, and the catch below turns that
			// into a null return; no response at all also returns null.
			if (root != null) {
				integrationId = root.getString("integration_id");
			}

		} catch (JSONException e) {
			GalneniaAccount.getInstance().DebugOutput("JsonError:getIntegrationId");
		}

		return integrationId;
	}

    /** アカウント統合ログインAPI
     * @param url リクエスト先url
     * @param parame パラメータ
     * @param isCrossPlatformLogin 他プラットフォームのトークンでログインの許可フラグ
     * @param isMasterTokenLogin マスタートークンログインの許可フラグ
     * @return IntegrationAuthData integration_key を適切に処理して返す
     * @throws JSONException
     */
    private IntegrationAuthResult integrationAuth(String url,String parame,boolean isCrossPlatformLogin,boolean isMasterTokenLogin) throws JSONException{

	    //レスポンスjson解析
		JSONObject root = AuthUtil.httpPost(
    			url,
    		 	parame
    	);

        //ネットワーク接続エラー
		if (root == null){

	        // No reply gives a result that holds only the type; its token and platform getters
	        // return null.
	        return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NETWORK);
    	}

        // Each required key read with getBoolean, getJSONObject, getString or getInt throws
        // JSONException when absent, and that exception propagates to the public login methods.
        Boolean status = root.getBoolean("status");

        if(!status) {
            //アカウント未取得の場合
            return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOACCOUNT);
        }

        // Ban is checked only after status is true, so a reply with status false reports
        // ERROR_NOACCOUNT regardless of ban.
        Boolean ban = root.getBoolean("ban");
        if(ban) {
            //ログイン制御中の場合
            return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_BAN);
        }

        //マスタートークン取得
        JSONObject master = root.getJSONObject("master");
        // A master block with status false is also reported as ERROR_NOACCOUNT.
        Boolean masterStatus = master.getBoolean("status");

        if(!masterStatus) {
        	// アカウントが存在しなければ
	        return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOACCOUNT);
        }

        String masterToken = master.getString("token");
        // remaining_time of the master token is only logged; unlike the platform token it does not
        // affect the result.
        int masterTime = master.getInt("remaining_time");
        AuthUtil.DebugOutput("loginAccount masterTime = " + masterTime);

        //今いるプラットフォームの情報を優先し、プラットフォームTokenを読みだす

        String platform;
        // Order gives priority: android, then ios only if cross-platform login is allowed, then
        // master. Example: android.status false, ios.status true, isCrossPlatformLogin false,
        // isMasterTokenLogin true yields "master" with no platform token.
        if (checkJSONStatus(root, "android")) {
            platform = "android";
        } else if (isCrossPlatformLogin && checkJSONStatus(root, "ios")) {
            platform = "ios";
        }else if (isMasterTokenLogin) {
        	platform= "master";
        }else{
        	// 他プラットフォームのトークンではログインできなければ
            return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN);
        }

        if(platform.equals("android") || platform.equals("ios")){

            // checkJSONStatus already showed this object exists with status true, so only token
            // and remaining_time can be missing here.
            JSONObject platformJSON = root.getJSONObject(platform);
            String platformToken = platformJSON.getString("token") ;
            int time = platformJSON.getInt("remaining_time");

            // A remaining time of 0 or less gives ERROR_NOTOKEN_TIME, but the result still carries
            // the master token, platform and platform token.
            if(time <= 0) {
                return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOTOKEN_TIME,masterToken ,platform ,platformToken);
            } else {
            	return new IntegrationAuthResult(IntegrationAuthResultType.SUCCESS,masterToken ,platform ,platformToken);
            }

        }else{

        	// Master logins succeed with a null platform token.
        	return new IntegrationAuthResult(IntegrationAuthResultType.SUCCESS,masterToken ,platform ,null);

        }

    }

    /** レガシートークン取得API
     * @param masterToken マスタートークン
     * @param platform プラットフォーム名
     * @return 結果コード
     * @throws JSONException
     */
    public LegacyAuthResultType getlegacyAuth(String masterToken, String platform) throws JSONException{

    	// Unlike the other APIs, every unrecognised code is mapped explicitly, to
    	// ERROR_DEFAULT_10001 in the final else.
    	LegacyAuthResultType ret = LegacyAuthResultType.ERROR_NETWORK;

		 // Both the token and the caller-given platform name are form-encoded.
		 String postData = "token=" + formEncode(masterToken) + "&platform_code=" + formEncode(platform);

		 JSONObject root = AuthUtil.httpPost(
				 integrationHost + LEGACY_AUTH_API,
				 postData
		);

        //ネットワークエラー
		if (root == null){
            ret = LegacyAuthResultType.ERROR_NETWORK;
        } else {

        //通信正常時
        String resultCode = root.getString("result_code");
        if(resultCode.equals(LEGACY_RETURNCODE_SUCCESS)) {	// 成功
            ret = LegacyAuthResultType.SUCCESS;

		} else if(resultCode.equals(LEGACY_RETURNCODE_PARAM_MISSING_ERROR)) {	// パラメータ不足エラー
			ret = LegacyAuthResultType.ERROR_DEFAULT_10001;

		} else if(resultCode.equals(LEGACY_RETURNCODE_NO_PARAM_ERROR)) {		// パラメータなしエラー
			ret = LegacyAuthResultType.ERROR_NOPARAM_10002;

		} else if(resultCode.equals(LEGACY_RETURNCODE_MASTERTOKEN_EXPIRATION)) {// マスタートークン有効期限切れ または 無効なマスタートークン
			ret = LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003;

		} else if(resultCode.equals(LEGACY_RETURNCODE_ACCOUNT_ERROR)) {			// 対象マスタートークンがアカウントに紐づいていない
			ret = LegacyAuthResultType.ERROR_NOUSER_20001;

		} else if(resultCode.equals(LEGACY_RETURNCODE_LENKE_UPDATE_MISS)) {		// 連携アップデートの修正漏れ
			ret = LegacyAuthResultType.ERROR_UPDATE_MISS_20002;

		} else if(resultCode.equals(LEGACY_RETURNCODE_SUPPORT_PLATFORM)) {		// リクエストプラットホームの最新トークンが存在する
			ret = LegacyAuthResultType.ERROR_UNNECESSARY_20003;

		} else {
			ret = LegacyAuthResultType.ERROR_DEFAULT_10001;
		}
        }

        return ret;
    }

    private final String LEGACY_RETURNCODE_SUCCESS = "00000";							// 成功
    private final String LEGACY_RETURNCODE_PARAM_MISSING_ERROR = "10001";				// パラメータ不足エラー
    private final String LEGACY_RETURNCODE_NO_PARAM_ERROR = "10002";					// パラメータなしエラー
    private final String LEGACY_RETURNCODE_MASTERTOKEN_EXPIRATION = "10003";			// マスタートークン有効期限切れ または 無効なマスタートークン
    private final String LEGACY_RETURNCODE_ACCOUNT_ERROR = "20001";						// 対象マスタートークンがアカウントに紐づいていない
    private final String LEGACY_RETURNCODE_LENKE_UPDATE_MISS = "20002";					// 連携アップデートの修正漏れ
    private final String LEGACY_RETURNCODE_SUPPORT_PLATFORM = "20003";					// リクエストプラットホームの最新トークンが存在する

    /**
     * メンテナンスチェック
     * @return true:メンテナンス中, false:メンテナンス中でない
     * @throws NetworkErrorException
     */
    public boolean isMaintenance(boolean isIgnoreMainteCheck) throws NetworkErrorException {

    	// When isIgnoreMainteCheck is true no request is made and false is returned.
    	boolean maintenance = false;
    	String status = null;

        if (!isIgnoreMainteCheck) {

        	//メンテナンスチェック
        	status = AuthUtil.httpGet(integrationMaintenanceCheckHost);

        	// The whole body is compared as text, accepting a quoted and an unquoted key form; any
        	// other body, including the same JSON with added spaces such as {"status": true},
        	// throws NetworkErrorException.
        	if (status.equals("{\"status\":true}") || status.equals("{status:true}")) {
        		//メンテナンス
        		maintenance = true;
        	} else if (status.equals("{\"status\":false}") || status.equals("{status:false}")) {
        		//メンテナンスでない
        		maintenance = false;
        	} else {
        		//ネットワークエラー
        		throw new NetworkErrorException();
        	}

    	} //if

        return maintenance;
    }

    /** 有効プラットフォーム特定用指定プラットフォームステータス確認
     * @param root JSONObject
     * @param target プラットフォーム名
     * @return 有効かどうか
     */
    private boolean checkJSONStatus(JSONObject root, String target) {
        // Returns true only when the key exists, holds an object, and that object's status is
        // true; a non-object value or missing status is logged and reported as false, so callers
        // never see the JSONException.
        if(root.has(target)) {
            try {
                boolean status = root.getJSONObject(target).getBoolean("status");
                if(status) {
                    return true;
                }
            } catch (JSONException e) {
              AuthUtil.DebugOutput("checkJSONStatus exception");
            }
        }
        return false;
    }
    /** ログイン許可の有無を返す
     * @param masterToken マスタートークン
     * @return 有効かどうか
     */
    public boolean checkIntegrationAuth( String masterToken) {
	    	// Sends the master token with fixed auth type facebook and platform android.
	    	JSONObject response = AuthUtil.httpPost(integrationHost +CHECK_INTEGRATION_API, "token=" + formEncode(masterToken) + "&auth_type_code=facebook&platform_code=android");
	    	// Stays false if there is no response or it has no boolean "status". The failure is
	    	// swallowed, so "not allowed" and "unreadable" look the same.
	    	boolean result = false;
	    	try {
				// The null test short-circuits, so getBoolean is never called on a missing reply.
				result = response != null && response.getBoolean("status");
			} catch (JSONException e) {

			}
	    	  return result;
    }

    /** フォームパラメータ値をURLエンコードする
     * @param value パラメータ値
     * @return エンコード済みの値
     */
    private static String formEncode(String value) {
        try {
            // String.valueOf turns a null argument into the text "null", so it is sent as those
            // four letters rather than omitted; URLEncoder writes spaces as '+', as form bodies
            // expect.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this branch is wrapped as
            // unchecked instead of being declared by every caller.
            throw new IllegalStateException(e);
        }
    }

}
