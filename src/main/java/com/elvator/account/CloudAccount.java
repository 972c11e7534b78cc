/*
 * Wraps the cloud account server's HTTP API. Each public request method builds a map of form
 * fields and passes it to one of four posting helpers, which differ only in the response type they
 * parse: ApiResponse, DataResponse, QueryResponse or AccountResponse. The helpers copy every
 * non-empty field into AsyncPostDialog headers and may add the cached account's token. They then
 * add a millisecond timestamp and a secret_key computed over all of those headers, and route the
 * parsed result to the matching callback class. The static currentAccount is the single cached
 * login: saveAccount replaces it, persists it in Config and hands its token to NewDAuth.
 * loginWithPassword and queryUserByTokenOpt instead block on HttpRequest, and autoLogin relies on
 * them.
 */
package com.elvator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elvator.account.bean.AccountResponse;
import com.elvator.account.bean.BaseItem;
import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.bean.CloudSpase;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.bean.SecureLog;
import com.elvator.account.bean.UserAddress;
import com.elvator.account.bean.UserLog;
import com.elvator.account.enums.AccountAction;
import com.elvator.account.enums.AgreementType;
import com.elvator.account.enums.CloudType;
import com.elvator.account.enums.Gender;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.ai.ocr.OcrClient;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.DataResponse;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.settings.bean.User;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.LocationSharer;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Md5;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.ApiResponse;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.net.HttpRequest;
import com.elvator.support.ui.CommonListFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudAccount {
	/**
	 * The account every helper reads its token from. Null means nobody is logged in or the account
	 * has not been loaded yet. loadCurrentAccount fills it lazily from Config, and only
	 * saveAccount replaces it afterwards.
	 */
	private static DMAccount currentAccount = null;

	/**
	 * Base address of the cloud account server; the system property com.elvator.cloud.server
	 * points it elsewhere.
	 */
	public static String getServer() {
		return System.getProperty("com.elvator.cloud.server", "http://203.0.113.5:8080/mcloud/");
	}

	/**
	 * Base address of the region lookup; the system property com.elvator.region.server points it
	 * elsewhere.
	 */
	static String getRegionServer() {
		return System.getProperty("com.elvator.region.server", "http://www.weather.go.kr/");
	}
	
	/**
	 * Receives the whole AccountResponse from postAccount. Returning true from onFailWithResponse
	 * stops postAccount from speaking the server's message.
	 */
	abstract public static class AccountCallback {
		public abstract boolean onSuccess(AccountResponse response);
		
		/**
		 * Response may be null when no body was parsed. postAccount checks for null only after
		 * this method returns false.
		 */
		public boolean onFailWithResponse(AccountResponse response) {
			return false;
		}
	}

	abstract public static class ApiCallback {
		// Subclasses override either name; the other one passes the call on.
		public boolean onSuccess(ApiResponse response) {
			return onSuccess2(response);
		}

		public boolean onSuccess2(ApiResponse response) {
			return false;
		}
		
		/**
		 * Returning true here skips the helper's default handling: the spoken message, and for the
		 * forced codes also finishing the activity. Response is null if no body was ever parsed.
		 */
		public boolean onFailWithResponse(ApiResponse response) {
			return false;
		}
	}

	/**
	 * onSuccess receives only the unwrapped object of the DataResponse, which may itself be null.
	 * Failures receive the whole response, so the code and message stay available.
	 */
	abstract public static class DataCallback<T> {
		// Subclasses override either name; the other one passes the call on.
		public boolean onSuccess(T t) {
			return onSuccess3(t);
		}

		public boolean onSuccess3(T t) {
			return false;
		}
		
		public boolean onFailWithResponse(DataResponse<T> response) {
			return false;
		}
	}

	/**
	 * Receives the whole page, so callers can read the items and paging data. postQuery turns a
	 * 200 reply with no items into code 1000 with the data_is_empty message, so an empty page
	 * never arrives as a plain 200.
	 */
	abstract public static class QueryCallback<T> {
		// Subclasses override either name; the other one passes the call on.
		public boolean onSuccess(QueryResponse<T> response) {
			return onSuccess4(response);
		}

		public boolean onSuccess4(QueryResponse<T> response) {
			return false;
		}
		
		public boolean onFailWithResponse(QueryResponse<T> response) {
			return false;
		}
	}

	public static void inputPassword(Activity activity, CommonListFragment.RefreshRequestHandler handler) {
		// Uses the standard "enter account password for safety" prompt.
		inputPassword(activity, activity.getString(R.string.for_safety_please_enter_accountpwd), handler);
	}
	
	public static void inputPassword(final Activity activity, String str, final CommonListFragment.RefreshRequestHandler handler) {
		// The typed text is checked against the server. The handler's onRefreshRequest runs only
		// when the check succeeds; a failed check falls through to ApiCallback's defaults, so the
		// server message is spoken and nothing reaches the handler.
		InputDialog.openInput(activity, str, null, null, 33, InputDialog.DefaultValidator, new InputDialog.IInputHandler() {

			@Override
			public void onInput(String input) {
				CloudAccount.checkPassword(activity, input, new ApiCallback() {

					@Override
					public boolean onSuccess(ApiResponse response) {
						handler.onRefreshRequest(response);
						return true;
					}

				});
			}

		});
	}

	public static void checkPassword(Activity act, String pwd, ApiCallback callback) {
		Map<String, String> data = new HashMap<>();
		// The password is sent as the lowercase hex MD5 digest. Login, register, reset, change and
		// logout hash it the same way, so the server always receives the same form for one
		// password.
		data.put("password", Md5.md5(pwd).toLowerCase());
		postApi(act, "/api/auth/checkpassword.do", act.getString(R.string.verify_password), data, callback);
	}

	/**
	 * The returned account is only handed to the callback. postDataWithAuth caches accounts solely
	 * for the change and reset password paths.
	 */
	public static void queryFrozenAccount(Activity act, String tel, DataCallback<DMAccount> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("tel", tel);      
		postData(act, "/api/auth/queryfrozenbytel.do", act.getString(R.string.get_account_status), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	public static void sendSms(Activity act, String tel, SmsTemplate templ, ApiCallback callback) {
		Map<String, String> data = new HashMap<>();
		data.put("tel", tel);
		// The type is the SmsTemplate constant's name. verifyCode must be given the same template
		// for the code to be checked against the right message.
		data.put("type", templ.name());
		data.put("sn", SpeakServiceForApp.getDeviceSerial());
		postApi(act, "/api/auth/verifycode.do", act.getString(R.string.get_verification_co), data, callback);
	}

	public static void verifyCode(Activity act, String tel, SmsTemplate templ, String code, ApiCallback callback) {
		Map<String, String> data = new HashMap<>();
		data.put("tel", tel);
		data.put("type", templ.name());
		data.put("vc", code);
		postApi(act, "/api/auth/verify.do", act.getString(R.string.verify_code), data, callback);
	}

	/**
	 * Shares its endpoint with unfreezeAccountByContact. This variant proves identity with
	 * identifyId; the other sends an emergency contact number and an SMS code.
	 */
	public static void unfreezeAccount(Activity act, String name, String idStr, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("loginname", name);
        data.put("identifyId", idStr);
        postApi(act, "/api/auth/accountclearfrozen.do", act.getString(R.string.unfreeze_account), data, callback);
	}

	public static void bindIdentify(Activity act, String idStr, String name, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("number", idStr);
        data.put("name", name);
        postData(act, "/api/auth/bindIdentify.do", act.getString(R.string.bind_id), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	/**
	 * postAccount sends no token and caches the returned user when the code is 200. Values that
	 * come back empty, such as a missing last address, are dropped because the helpers skip empty
	 * fields.
	 */
	public static void loginAccount(final Activity activity, final String username, String pwd, AccountCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("app", "dmcloud");
        data.put("loginname", username);
        data.put("password", Md5.md5(pwd).toLowerCase());
        data.put("imei", SpeakServiceForApp.getPhoneIdentity());
        data.put("device", CommonUtils.getDeviceName());
        data.put("address", LocationSharer.getLastAddress());
        postAccount(activity, "/api/auth/login.do", activity.getString(R.string.login), data, callback);
	}

	/**
	 * Every argument that is null or empty is left out of the request, so callers pass only the
	 * fields they change. The updated account is not cached by this path.
	 */
	public static void updateUserInfo(Activity act, String nickname, String realname, Gender gender, String tel, String email, String area, String birthday, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(nickname)) { data.put("nickname", nickname); }
        if (!TextUtils.isEmpty(realname)) { data.put("name", realname); }
        if (gender != null) { data.put("gender", gender.name()); }
        if (!TextUtils.isEmpty(tel)) { data.put("tel", tel); }
        if (!TextUtils.isEmpty(email)) { data.put("email", email); }
        if (!TextUtils.isEmpty(area)) { data.put("area", area); }
        if (!TextUtils.isEmpty(birthday)) { data.put("birthday", birthday); }
        postData(act, "/api/user/updateuserinfo.do", act.getString(R.string.modify), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	public static void unfreezeAccountByContact(Activity act, String username, String tel, String code, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("loginname", username);
        data.put("emergencyContact", tel);
        data.put("vc", code);
        postApi(act, "/api/auth/accountclearfrozen.do", act.getString(R.string.unfreeze_account), data, callback);
	}

	/**
	 * The code is the SMS code the user received. A 200 reply is cached like a login.
	 */
	public static void registerAccount(final Activity activity, String username, String pwd, String code, AccountCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("loginname", username);
        data.put("password", Md5.md5(pwd).toLowerCase());
        data.put("vc", code);
        postAccount(activity, "/api/auth/register.do", activity.getString(R.string.register), data, callback);
	}

	public static void resetPassword(Activity act, String username, String pwd, String code, String contact, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        // The login name goes out under the key "tel". ec is added only when a contact is given.
        // On a 200 reply the returned account replaces the cached one, because postDataWithAuth
        // matches this path.
        data.put("tel", username);
        data.put("vc", code);
        data.put("password", Md5.md5(pwd).toLowerCase());
        if (!TextUtils.isEmpty(contact)) {
        	data.put("ec", contact);
        }
        postData(act, "/api/auth/resetpassword.do", act.getString(R.string.reset_password), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	public static void bindEmergencyContact(Activity act, String tel, String code, boolean isBind, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("tel", tel);
        data.put("vc", code);
        // isBind picks both the endpoint and the progress title, so the two always agree.
        postApi(act, isBind ? "/api/auth/bindemergencycontact.do" : "/api/auth/unbindemergencycontact.do", act.getString(isBind ? R.string.bind_emergency_cont : R.string.unbind_emergency_co), data, callback);
	}

	/**
	 * autoCreate is sent as "true" or "false". imei is put only when known; device and address are
	 * always put, but the helper drops them if empty.
	 */
	public static void loginVc(final Activity activity, String username, String code, boolean autoCreate, AccountCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("app", "dmcloud");
        data.put("loginname", username);
        data.put("vc", code);
        String imei = SpeakServiceForApp.getPhoneIdentity();
        if (!TextUtils.isEmpty(imei)) {
            data.put("imei", imei);
        }
        data.put("device", CommonUtils.getDeviceName());
        data.put("address", LocationSharer.getLastAddress());
        data.put("autoCreate", String.valueOf(autoCreate));
        postAccount(activity, "/api/auth/loginvc.do", activity.getString(R.string.login), data, callback);
	}

	/**
	 * Same as loginVc but never asks the server to create a missing account.
	 */
	public static void loginWithCode(final Activity activity, String username, String code, AccountCallback callback) {
        loginVc(activity, username, code, false, callback);
	}

	public static void changePassword(Activity act, String newPwd, String oldPwd, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        // Both passwords are hashed. The title reads "set password" when oldPwd is empty and
        // "modify password" otherwise. A 200 reply caches the returned account through the path
        // match in postDataWithAuth.
        data.put("newpassword", Md5.md5(newPwd).toLowerCase());
        data.put("oldpassword", Md5.md5(oldPwd).toLowerCase());        
        postData(act, "/api/auth/changepassword.do", act.getString(TextUtils.isEmpty(oldPwd) ? R.string.set_password : R.string.modify_password), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	public static void switchPhone(Activity act, String tel, String code, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("tel", tel);
        data.put("vc", code);
        postApi(act, "/api/auth/binding.do", act.getString(R.string.switch_the_phone), data, callback);
	}

	public static void unbindIdentify(Activity act, String idStr, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("identify", idStr);
        postData(act, "/api/auth/unbindidentify.do", act.getString(R.string.unbind_id_1), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	/**
	 * Requests all clips of one type. The progress title is the "get" string followed by the
	 * type's display name.
	 */
	public static void queryClips(Activity act, CloudType type, QueryCallback<ClipboardBean> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("page", "-1");
        data.put("type", type.name());        
        postQueryPage(act, "/api/cloud/querycloudcliplist.do", act.getString(R.string.get) + type.getDisplayName(), data, new TypeReference<QueryResponse<ClipboardBean>>() {}, callback);
	}

	public static void queryBackupLogs(Activity act, int page, QueryCallback<SecureLog> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        // Backup endpoints live under /apisync rather than /api but are signed and tokenised the
        // same way.
        postQueryPage(act, "/apisync/querysyncfilelogs.do", act.getString(R.string.get_backup_log), data, new TypeReference<QueryResponse<SecureLog>>() {}, callback);
	}

	/**
	 * No fields of its own: the request carries only the token, the timestamp and secret_key.
	 */
	public static void queryBackupSpace(final Activity activity, DataCallback<CloudSpase> callback) {
        Map<String, String> data = new HashMap<>();
        postData(activity, "/apisync/statisticsspace.do", activity.getString(R.string.get_backup_space_de), data, new TypeReference<DataResponse<CloudSpase>>() {}, callback);
	}

	public static void deleteAddress(Activity act, int id, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        postApi(act, "/api/user/deleteaddress.do", act.getString(R.string.delete), data, callback);
	}

	public static void getHelpContent(Activity act, int id, DataCallback<String> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        postData(act, "/api/cloud/queryhelpinfo.do", act.getString(R.string.get_help_content), data, new TypeReference<DataResponse<String>>() {}, callback);
	}

	public static void queryAddressList(Activity act, int page, QueryCallback<UserAddress> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        postQueryPage(act, "/api/user/queryaddresslist.do", act.getString(R.string.query_address), data, new TypeReference<QueryResponse<UserAddress>>() {}, callback);
	}

	public static void queryLogonHistory(Activity act, int page, AccountAction logActionType, QueryCallback<UserLog> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("action", logActionType.name());
        data.put("page", String.valueOf(page));
        postQueryPage(act, "/api/auth/queryUserLogs.do", act.getString(R.string.query_logon_history), data, new TypeReference<QueryResponse<UserLog>>() {}, callback);
	}

	public static void queryHelpList(Activity act, int page, String category, QueryCallback<BaseItem> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("keyCode", category);
        postQueryPage(act, "/api/cloud/queryhelplist.do", act.getString(R.string.get_helps_list), data, new TypeReference<QueryResponse<BaseItem>>() {}, callback);
	}

	/**
	 * Region lookup is a three-level drill-down. Type 0 lists the wide areas, type 1 the cities
	 * inside wideCode, and type 2 the dongs inside wideCode and cityCode. It uses a plain GET to
	 * the region server, with no token or signature headers.
	 */
	public static void queryRegion(final Activity activity, int type, String wideCode, String cityCode, DataCallback<HashMap<String, String>> callback) {
		String url = null;
		switch(type) {
		case 0:
			url = getRegionServer() + "w/rest/zone/select/dong.do?type=WIDE&wideCode=&cityCode=&keyword=&keywordStart=&keywordEnd=";
			break;
		case 1:
			url = String.format(getRegionServer() + "w/rest/zone/select/dong.do?type=CITY&wideCode=%s&cityCode=&keyword=&keywordStart=&keywordEnd=", wideCode);
			break;
		case 2:
			url = String.format(getRegionServer() + "w/rest/zone/select/dong.do?type=DONG&wideCode=%s&cityCode=%s&keyword=&keywordStart=&keywordEnd=", wideCode, cityCode);
			break;
		}
		
		Log.e("Util_", "======url:" + url);
		
		new AsyncPostDialog(activity, null, activity.getString(R.string.get_region)).requestGet(url, new AsyncPostDialog.IAsyncPostTask() {

			// Set by handleResponse, then read by onFail or onSuccess. It stays null if no body
			// was handled.
			private DataResponse<HashMap<String, String>> result;

			@Override
			public boolean onFail() {
				if (callback.onFailWithResponse(result)) {
					return true;
				}
				
				if (result != null) {
					if (result.getCode() == 50000 ||
						result.getCode() == 9003 ||
						result.getCode() == 84242 ||
						result.getCode() == 84243) {						
						Fusion.syncForceTTS(result.getResult());
						activity.finish();
					} else {
						Fusion.syncTTS(result.getResult());
					}
					return true;
				}
				
				return false;
			}

			@Override
			public int handleResponse(String response) {
				Log.e("Util_", "======response:" + response);
				JSONArray array = JSON.parseArray(response);
				if (array == null || array.isEmpty()) {
					// An empty or missing array becomes code 9003, which is one of the forced
					// codes in onFail. Unless the callback handles it, the message is force-spoken
					// and the activity finishes.
					result = new DataResponse<HashMap<String,String>>(9003, activity.getString(R.string.data_is_empty));
					return result.getCode();
				}
				
				HashMap<String, String> map = new HashMap<>();
				for (JSONObject o : array.toJavaList(JSONObject.class)) {
					// Maps each entry's shortName to its code. If two entries share a shortName,
					// the later one overwrites the earlier.
					map.put(o.getString("shortName"), o.getString("code"));
				}
				
				result = new DataResponse<HashMap<String,String>>(200, "", map);
				return result.getCode();
			}

			@Override
			public boolean onSuccess() {
				if (callback.onSuccess(result.getObject())) {
					return true;
				}
				return false;
			}
			
		});
	}

	/**
	 * The id is sent only when positive. The whole address is also serialized as JSON under
	 * "data". Id 0 picks the "add" title; any other id picks "modify".
	 */
	public static void saveAddress(Activity act, UserAddress object, DataCallback<UserAddress> callback) {
        Map<String, String> data = new HashMap<>();
        if (object.getId() > 0) {
        	data.put("id", String.valueOf(object.getId()));
        }
        data.put("data", JSON.toJSONString(object));
        postData(act, "/api/user/addorupdateaddress.do", act.getString(object.getId() == 0 ? R.string.add_1 : R.string.modify), data, new TypeReference<DataResponse<UserAddress>>() {}, callback);
	}

	/**
	 * Fetches the current user with the cached token. The result is only passed to the callback;
	 * to update the cache, the caller must hand it to saveAccount.
	 */
	public static void refreshAccount(Activity act, DataCallback<DMAccount> callback) {
        Map<String, String> data = new HashMap<>();
        postData(act, "/api/user/queryuser.do", act.getString(R.string.data_refresh), data, new TypeReference<DataResponse<DMAccount>>() {}, callback);
	}

	public static void queryAgreement(Activity act, AgreementType agreementType, DataCallback<String> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("type", agreementType.name());        
        postData(act, "/api/cloud/queryagreement.do", act.getString(R.string.get) + agreementType.getDisplayName(), data, new TypeReference<DataResponse<String>>() {}, callback);
	}

	/**
	 * An id of zero or less means a new clip: no id is sent and the "add" title is used.
	 */
	public static void saveClip(Activity act, CloudType type, int id, String content, DataCallback<ClipboardBean> callback) {
        Map<String, String> data = new HashMap<>();
        if (id > 0) {
            data.put("id", String.valueOf(id));
        }
        data.put("content", content);
        data.put("type", type.name());
        postData(act, "/api/cloud/addorupdateclip.do", act.getString(id <= 0 ? R.string.add_1 : R.string.modify), data, new TypeReference<DataResponse<ClipboardBean>>() {}, callback);
	}

	public static void deleteClip(Activity act, int id, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        postApi(act, "/api/cloud/deleteclip.do", act.getString(R.string.delete), data, callback);
	}

	public static void clearClips(Activity act, CloudType type, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type.name());        
        postApi(act, "/api/cloud/clearclip.do", act.getString(R.string.empty), data, callback);
	}

	/**
	 * The new order goes out as a JSON array of ids. For example, ids 3, 1, 2 are sent as
	 * "[3,1,2]".
	 */
	public static void orderClips(Activity act, List<Integer> ids, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("ids", JSON.toJSONString(ids));
        postApi(act, "/api/cloud/orderclip.do", act.getString(R.string.move), data, callback);
	}

	public static void batchDeleteClips(Activity act, List<Integer> ids, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("ids", JSON.toJSONString(ids));
        postApi(act, "/api/cloud/batchdeleteclip.do", act.getString(R.string.delete), data, callback);
	}

	/**
	 * The added clips come back as a query page, so a 200 reply with no items turns into code
	 * 1000.
	 */
	public static void batchAddClips(Activity act, CloudType type, List<String> contents, QueryCallback<ClipboardBean> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type.name());
        data.put("contents", JSON.toJSONString(contents));
        postQueryPage(act, "/api/cloud/batchaddclip.do", act.getString(R.string.add_1), data, new TypeReference<QueryResponse<ClipboardBean>>() {}, callback);
	}

	/**
	 * secret is sent only when a code is given, and the password is hashed. This call does not
	 * clear the cached account itself.
	 */
	public static void logoutSoft(Activity act, String code, String pwd, ApiCallback callback) {
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(code)) {
        	data.put("secret", code);
        }
        data.put("password", Md5.md5(pwd).toLowerCase());
        postApi(act, "/soft/logoutsoft.do", act.getString(R.string.exit_account), data, callback);
	}

	public static AccountResponse login(String key, String pwd) {
		return loginWithPassword(key, pwd, true);
	}

	/**
	 * Blocks for up to the 10-second connect and read timeouts. pwd is sent exactly as given, with
	 * no hashing. secret_key is computed over the map as it stands, so it is put last, after temp.
	 */
	public static AccountResponse loginWithPassword(String username, String pwd, boolean autoLogin) {
		HashMap<String, String> data = new HashMap<>();
		data.put("app", "dmcloud");
		data.put("loginname", username);
		data.put("password", pwd);
		String imei = SpeakServiceForApp.getPhoneIdentity();
		if (!TextUtils.isEmpty(imei)) {
			data.put("imei", imei);
		}
		data.put("device", CommonUtils.getDeviceName());
		String lastAddress = LocationSharer.getLastAddress();
		if (!TextUtils.isEmpty(lastAddress)) {
			data.put("address", lastAddress);
		}
		data.put("temp", String.valueOf(System.currentTimeMillis()));
		data.put("secret_key", SecretUtil.getSecrectKey(PhoneApp.instance, data));

		HttpRequest request = HttpRequest.post(getServer() + "/api/auth/login.do");
		request.connectTimeout(10000);
		request.readTimeout(10000);

		request.form(data);

		if (request.ok()) {
			String text = request.body();
			if (text != null) {
			AccountResponse response = JSON.parseObject(text, AccountResponse.class);
			// The user is cached only when the code is 200, a user is present and the token is
			// non-empty.
			if (response.getCode() == 200 && response.getUser() != null && !TextUtils.isEmpty(response.getToken())) {
				saveAccount(response.getUser());
			}
			return response;
			}
		}
		
		// Any non-OK status or missing body becomes a 404 AccountResponse carrying the "login
		// failed" message, so callers never receive null.
		return new AccountResponse(404, PhoneApp.instance.getString(R.string.login_failed_unabl), null);
	}

	public static DataResponse<DMAccount> queryUserByToken(String token) {
		return queryUserByTokenOpt(token, true);
	}

	/**
	 * Blocking token check that caches the returned account on a 200 reply before returning it. It
	 * returns null on a non-OK status, a missing body or any exception.
	 */
	public static DataResponse<DMAccount> queryUserByTokenOpt(String token, boolean refresh) {
		try {
			HashMap<String, String> data = new HashMap<>();
			data.put("token", token);
			data.put("temp", String.valueOf(System.currentTimeMillis()));
			data.put("secret_key", SecretUtil.getSecrectKey(PhoneApp.instance, data));

			HttpRequest request = HttpRequest.post(getServer() + "/api/user/queryuser.do");
			request.connectTimeout(10000);
			request.readTimeout(10000);

			request.form(data);

			if (request.ok()) {
				String text = request.body();
				if (text != null) {
					DataResponse<DMAccount> dataResponse = JSON.parseObject(text, new TypeReference<DataResponse<DMAccount>>() {});
					if (dataResponse != null && dataResponse.getCode() == 200) {
						saveAccount(dataResponse.getObject());
					}
					return dataResponse;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long milliseconds) {
		// The pattern comes from a string resource, so the format follows the app's language. A
		// new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(PhoneApp.instance.getString(R.string.mm_dd_yyyy_hh_mm)).format(new Date(milliseconds));
	}

	/**
	 * Always attaches the token when one is cached.
	 */
	private static <T> void postWithDialog(Activity activity, String server, String path, String title, Map<String, String> data, ApiCallback callback) {
		postApiWithAuth(activity, true, server, path, title, data, callback);
	}

	/**
	 * Shared by every paged list request. The order of steps matters: fields first, then the
	 * token, then temp, and secret_key last, so the signature covers the token and the timestamp.
	 */
	private static <T> void postQuery(final Activity activity, String server, String path, String title, boolean useToken, Map<String, String> data, final TypeReference<QueryResponse<T>> typeRef, final QueryCallback<T> callback) {
		AsyncPostDialog dialog = new AsyncPostDialog(activity, null, title);
		for (Map.Entry<String, String> item : data.entrySet()) {
			if (!TextUtils.isEmpty(item.getValue())) {
				dialog.setHeader(item.getKey(), item.getValue());
			}
		}
		
		// Unlike the other two token helpers, this check does not test whether the token is empty.
		if (currentAccount != null && useToken) {
			dialog.setHeader("token", currentAccount.getLastToken());
		}

		dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		dialog.setHeader("secret_key", SecretUtil.getSecrectKey(activity, dialog.getHeaders()));

		dialog.request(server + path, new AsyncPostDialog.IAsyncPostTask() {

			private QueryResponse<T> result;

			@Override
			public boolean onFail() {
				if (callback.onFailWithResponse(result)) {
					return true;
				}
				
				if (result != null) {
					// For these four codes the message is spoken with syncForceTTS and the
					// activity is finished. Every other code is spoken with syncTTS. Returning
					// true marks the failure as handled.
					if (result.getCode() == 50000 ||
						result.getCode() == 9003 ||
						result.getCode() == 84242 ||
						result.getCode() == 84243) {						
						Fusion.syncForceTTS(result.getResult());
						activity.finish();
					} else {
						Fusion.syncTTS(result.getResult());
					}
					return true;
				}
				
				return false;
			}

			@Override
			public int handleResponse(String response) {
				result = JSON.parseObject(response, typeRef);
				// A successful page with no items is turned into code 1000 carrying the
				// data_is_empty message.
				if (result.getCode() == 200 && Fusion.isEmpty(result.getItems())) {
					result.setCode(1000);
					result.setResult(activity.getString(R.string.data_is_empty));
				}
				return result.getCode();
			}

			@Override
			public boolean onSuccess() {
				if (callback.onSuccess(result)) {
					return true;
				}
				return false;
			}

		});
	}

	/**
	 * Always uses the default server and sends the token.
	 */
	private static <T> void postData(Activity activity, String path, String title, Map<String, String> data, TypeReference<DataResponse<T>> typeRef, DataCallback<T> callback) {
		postDataWithAuth(activity, true, getServer(), path, title, data, typeRef, callback);
	}

	private static <T> void postQueryPage(Activity activity, String path, String title, Map<String, String> data, TypeReference<QueryResponse<T>> typeRef, QueryCallback<T> callback) {
		postQueryAuto(activity, path, title, true, data, typeRef, callback);
	}

	private static <T> void postApi(Activity activity, String path, String title, Map<String, String> data, ApiCallback callback) {
		postWithDialog(activity, getServer(), path, title, data, callback);
	}

	/**
	 * Login and registration helper. No token is attached, because these calls are what obtain
	 * one. On failure it only speaks the message; it never finishes the activity.
	 */
	private static void postAccount(final Activity activity, String path, String title, Map<String, String> data, final AccountCallback callback) {
		AsyncPostDialog dialog = new AsyncPostDialog(activity, null, title);
		for (Map.Entry<String, String> item : data.entrySet()) {
			if (!TextUtils.isEmpty(item.getValue())) {
				dialog.setHeader(item.getKey(), item.getValue());
			}
		}
		
		dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		dialog.setHeader("secret_key", SecretUtil.getSecrectKey(activity, dialog.getHeaders()));

		dialog.request(getServer() + path, new AsyncPostDialog.IAsyncPostTask() {

			private AccountResponse result;

			@Override
			public int handleResponse(String response) {
				result = JSON.parseObject(response, AccountResponse.class);
				// A 200 reply makes the returned user the current account before any callback
				// runs.
				if (result != null && result.getCode() == 200) {
					saveAccount(result.getUser());
				}
				return result.getCode();
			}

			@Override
			public boolean onFail() {
				if (callback.onFailWithResponse(result)) {
					return true;
				}
				
				if (result != null) {
					Fusion.syncTTS(result.getResult());
					return true;
				}
				
				return false;
			}

			@Override
			public boolean onSuccess() {
				if (callback.onSuccess(result)) {
					return true;
				}
				return false;
			}

		});
	}

	private static <T> void postQueryAuto(Activity activity, String path, String title, boolean useToken, Map<String, String> data, TypeReference<QueryResponse<T>> typeRef, QueryCallback<T> callback) {
		postQuery(activity, getServer(), path, title, useToken, data, typeRef, callback);
	}

	/**
	 * Generic helper for single-object replies. It signs the headers in the same order as
	 * postQuery and skips the token when the cached account has none.
	 */
	private static <T> void postDataWithAuth(Activity activity, boolean useToken, String server, String path, String title, Map<String, String> data, TypeReference<DataResponse<T>> typeRef, DataCallback<T> callback) {
		AsyncPostDialog dialog = new AsyncPostDialog(activity, null, title);
		for (Map.Entry<String, String> item : data.entrySet()) {
			if (!TextUtils.isEmpty(item.getValue())) {
				dialog.setHeader(item.getKey(), item.getValue());
			}
		}
		
		if (useToken && currentAccount != null && !TextUtils.isEmpty(currentAccount.getLastToken())) {
			dialog.setHeader("token", currentAccount.getLastToken());			
		}
		
		dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		dialog.setHeader("secret_key", SecretUtil.getSecrectKey(activity, dialog.getHeaders()));

		dialog.request(server + path, new AsyncPostDialog.IAsyncPostTask() {

			private DataResponse<T> result;

			@Override
			public boolean onFail() {
				if (callback.onFailWithResponse(result)) {
					return true;
				}
				
				if (result != null) {
					if (result.getCode() == 50000 ||
						result.getCode() == 9003 ||
						result.getCode() == 84242 ||
						result.getCode() == 84243) {						
						Fusion.syncForceTTS(result.getResult());
						activity.finish();
					} else {
						Fusion.syncTTS(result.getResult());
					}
					return true;
				}
				
				return false;
			}

			@Override
			public int handleResponse(String response) {
				// the body may carry account tokens, so only its length is logged
				Log.e("Util_", "======response length:" + (response == null ? 0 : response.length()));
				result = JSON.parseObject(response, typeRef);
				
				T t = result.getObject();
				// Only the change and reset password paths replace the cached account here. Other
				// calls that return a DMAccount, such as update info, bind identity or refresh,
				// leave the cache alone.
				if (result.getCode() == 200 && 
					t != null && 
					t instanceof DMAccount && 
					(TextUtils.equals(path, "/api/auth/changepassword.do") || TextUtils.equals(path, "/api/auth/resetpassword.do"))) {
					// Errors while caching are swallowed, so the response code passed on stays the
					// server's.
					try {
						saveAccount((DMAccount) t);
					} catch (Exception e) {
					}
				}
				return result.getCode();
			}

			@Override
			public boolean onSuccess() {
				if (callback.onSuccess(result.getObject())) {
					return true;
				}
				return false;
			}

		});
	}

	/**
	 * Helper for replies that carry only a code and a message. The token, temp and signature are
	 * added as in postDataWithAuth.
	 */
	private static <T> void postApiWithAuth(Activity activity, boolean useToken, String server, String path, String title, Map<String, String> data, ApiCallback callback) {
		AsyncPostDialog dialog = new AsyncPostDialog(activity, null, title);
		for (Map.Entry<String, String> item : data.entrySet()) {
			if (!TextUtils.isEmpty(item.getValue())) {
				dialog.setHeader(item.getKey(), item.getValue());
			}
		}
		
		if (useToken && currentAccount != null && !TextUtils.isEmpty(currentAccount.getLastToken())) {
			dialog.setHeader("token", currentAccount.getLastToken());			
		}
		
		dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		dialog.setHeader("secret_key", SecretUtil.getSecrectKey(activity, dialog.getHeaders()));

		dialog.request(server + path, new AsyncPostDialog.IAsyncPostTask() {

			private ApiResponse result;

			@Override
			public int handleResponse(String response) {
				result = JSON.parseObject(response, ApiResponse.class);
				return result.getCode();
			}

			@Override
			public boolean onFail() {
				if (callback.onFailWithResponse(result)) {
					return true;
				}
				
				if (result != null) {
					// Same forced-code handling as the other helpers. The activity finishes only
					// when the callback declines the failure.
					if (result.getCode() == 50000 ||
						result.getCode() == 9003 ||
						result.getCode() == 84242 ||
						result.getCode() == 84243) {						
						Fusion.syncForceTTS(result.getResult());
						activity.finish();
					} else {
						Fusion.syncTTS(result.getResult());
					}
					return true;
				}
				
				return false;
			}

			@Override
			public boolean onSuccess() {
				if (callback.onSuccess(result)) {
					return true;
				}
				return false;
			}

		});
	}

	public static void saveAccount(DMAccount account) {
		// With nothing cached, the old id is -1, so the first login always counts as a change. For
		// example, cached id 7 and new id 7, as on a token refresh, keeps the phrases and
		// clipboard; new id 9 clears them and resets the User.
		int id = currentAccount == null ? -1 : currentAccount.getId(); // 保存旧的账号ID
		
		/**
		 * 账号保存（登录或退出）时，若两者ID不一致（包括null情况），删除缓存短语和剪贴板
		 */
		if (account == null || id != account.getId()) {
			Config.getInstance().remove("cloud_phrase_json");
			Config.getInstance().remove("cloud_clipboard_json");
			
			User.saveUser(null);
		}
		
		// Must be assigned before syncUser runs, because its background thread reads the token
		// from currentAccount.
		currentAccount = account;
		if (currentAccount == null) {
			Config.getInstance().remove("dmaccount_info");
			// Logging out clears both the persisted record and the auth token held by NewDAuth.
			NewDAuth.getInstance().setAuthToken(null);
		} else {
			NewDAuth.getInstance().setAuthToken(account.getLastToken());
			Config.getInstance().PString("dmaccount_info", JSON.toJSONString(account));
			
			syncUser();
		}
	}

	/**
	 * Blocking two-stage restore. First it checks the cached token with the server. If that fails,
	 * it logs in again with the first saved system account of this type and its stored password.
	 * Any exception, or failure of both stages, returns false.
	 */
	public static boolean autoLogin(Context context) {
		try {
			DMAccount account = loadCurrentAccount();
			if (account != null && !TextUtils.isEmpty(account.getLastToken())) {
				DataResponse<DMAccount> result = queryUserByTokenOpt(account.getLastToken(), false);
				if (result != null && result.getCode() == 200) {
					saveAccount(result.getObject());
					return true;
				}
			}
			
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.elvator.dmaccount");
			if (accounts != null && accounts.length > 0) {
				// Only the first account of the type is tried; any others are ignored.
				Account savedAccount = accounts[0];
				String pwd = accountManager.getPassword(savedAccount);
				String name = savedAccount.name;
				if (!TextUtils.isEmpty(pwd)) {
					AccountResponse response = loginWithPassword(name, pwd, false);
					if (response != null && response.getCode() == 200 && !Fusion.isEmpty(response.getToken())) {
						saveAccount(response.getUser());
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * Reads Config only while nothing is cached. Once loaded, the in-memory account is returned
	 * without reading Config again. A parse failure is swallowed and null is returned.
	 */
	public static DMAccount loadCurrentAccount() {
		if (currentAccount == null) {
			try {
				currentAccount = JSON.parseObject(Config.getInstance().GString("dmaccount_info", null), DMAccount.class);
			} catch (Exception e) {
			}
		}
		return currentAccount;
	}

	/**
	 * Runs only when no logged-in User is stored, which is always the case right after saveAccount
	 * reset it for a new account id. A background thread trades the cloud token for a User at the
	 * OCR server and saves it on a 200 reply; every failure is silent.
	 */
	private static void syncUser() {
		User user = User.parseUser();
		if (user == null || !user.hasLogin()) {
			new Thread() {
				public void run() {
					try {
						HashMap<String, String> data = new HashMap<>();
						// No timestamp or secret_key is added to this request, unlike the cloud
						// helpers.
						data.put("token", currentAccount.getLastToken());

						HttpRequest request = HttpRequest.post(OcrClient.getServer() + "api/auth/loginbycloud.do");
						request.connectTimeout(10000);
						request.readTimeout(10000);

						request.form(data);

						if (request.ok()) {
							String text = request.body();
							if (text != null) {
								DataResponse<User> dataResponse = JSON.parseObject(text, new TypeReference<DataResponse<User>>() {});
								if (dataResponse != null && dataResponse.getCode() == 200) {
									User.saveUser(dataResponse.getObject());
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * A purely local check: logged in means a cached account with a non-empty token. The token is
	 * not verified with the server here.
	 */
	public static boolean isLoggedIn() {
		DMAccount account = loadCurrentAccount();
		if (account == null || TextUtils.isEmpty(account.getLastToken()))
			return false;
		else return true;
	}
}
