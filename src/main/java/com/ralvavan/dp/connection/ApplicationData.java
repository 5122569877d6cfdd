/*
 * Keeps application settings in private SharedPreferences: a raw metadata JSON string,
 * identity-provider JSON and a session start time. load() runs at construction and builds sharing,
 * session, library-mode and indexation-mode values from the metadata. setMetadata rebuilds them,
 * and also account extra info, in memory only; save() writes the raw strings and start time back.
 * Annotation and education data are rebuilt from the metadata on each getter call.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.EducationDataFactory;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationData {

	private static final String TAG = "ApplicationData";

	/** Library properties **/
	private static final String ACCOUNT_PREF = "AccountPref";
	private static final String APPLICATION_METADATA_KEY = "ApplicationSettingsMetaData";
	private static final String APPLICATION_SESSION_START_TIME_KEY = "ApplicationSessionStartTimeKey";
	/**
	 * Field names inside the metadata JSON, not preference keys.
	 */
	private static final String APPLICATION_LIBRARY_MODE_KEY = "libraryMode";
	private static final String APPLICATION_INDEXATION_MODE_KEY = "indexationMode";
	private static final String APPLICATION_IDENTITY_PROVIDER_KEY = "ApplicationIdentityProvider";

	private Context _context;
	/**
	 * Source for every derived field; load() sets it to an empty string when nothing is stored.
	 */
	private String _metadata = null;
	private SocialSharingData _socialSharingData;
	private IdentityProviderData _identityProviderData;
	/**
	 * Kept beside the object so save() writes the serialized form as it is.
	 */
	private String _identityProviderDataJson;
	private SessionData _sessionData;
	/**
	 * load() never sets this; only setMetadata or setAccountExtraInfo do, so it is null until one
	 * of them runs.
	 */
	private AccountExtraInfo _accountExtraInfo;
	private LibraryMode _libraryMode;
	private IndexationMode _indexationMode;

	public enum LibraryMode {
		Default("default"),
		FullSync("fullSync");
		
		private String _key;
		
		private LibraryMode(String key) {
			this._key = key;
		}
		
		public String getKey() {
			return _key;
		}
		
		/**
		 * Matching ignores case, so "fullsync" gives FullSync, while an unknown or null key gives
		 * Default.
		 */
		public static LibraryMode fromKey(String key) {
			for (LibraryMode type : values()) {
				if (type.getKey().equalsIgnoreCase(key)) {
					return type;
				}
			}

			return Default;
		}
		
		public static LibraryMode parse(String metaData) {
			LibraryMode libraryMode = Default;

			// Empty metadata and the literal text "null" skip parsing and keep Default; malformed
			// JSON is logged and also gives Default, so this never throws.
			if (!TextUtils.isEmpty(metaData) && !metaData.equals("null")) {
				try {
					JSONObject jsonObject = new JSONObject(metaData);
					if (jsonObject.has(APPLICATION_LIBRARY_MODE_KEY)) {
						String libraryModeStr = jsonObject.getString(APPLICATION_LIBRARY_MODE_KEY);
						if (!TextUtils.isEmpty(libraryModeStr)) {
							libraryMode = LibraryMode.fromKey(libraryModeStr);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Error while parsing library mode", e);
				}
			}
			
			return libraryMode;
		}
	}
	
	public enum IndexationMode {

		none("NONE"), metadata("METADATA"), full("FULL");

		private String _key;

		private IndexationMode(String key) {
			this._key = key;
		}

		/**
		 * Same case-insensitive matching as LibraryMode, but the fallback is none, so "Metadata"
		 * gives metadata and "x" gives none.
		 */
		public static IndexationMode fromKey(String key) {
			for (IndexationMode type : values()) {
				if (type._key.equalsIgnoreCase(key)) {
					return type;
				}
			}

			return none;
		}

		/**
		 * Private, yet callable from ApplicationData because the enum is nested; follows the same
		 * rules as LibraryMode.parse with none as the default.
		 */
		private static IndexationMode parse(String metaData) {
			IndexationMode indexationMode = none;

			if (!TextUtils.isEmpty(metaData) && !metaData.equals("null")) {
				try {
					JSONObject jsonObject = new JSONObject(metaData);
					if (jsonObject.has(APPLICATION_INDEXATION_MODE_KEY)) {
						String indexationModeStr = jsonObject.getString(APPLICATION_INDEXATION_MODE_KEY);
						if (!TextUtils.isEmpty(indexationModeStr)) {
							indexationMode = IndexationMode.fromKey(indexationModeStr);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Error while parsing indexation mode", e);
				}
			}

			return indexationMode;
		}
	}

	ApplicationData(Context context) {
		_context = context;
		// Properties
		load();
	}

	void load() {
		SharedPreferences prefs = _context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);

		_metadata = prefs.getString(APPLICATION_METADATA_KEY, "");

		_socialSharingData = new SocialSharingData(_metadata);
		_sessionData = new SessionData(_metadata);
		// 0 when no start time was saved; the context is passed on with it.
		long startTime = prefs.getLong(APPLICATION_SESSION_START_TIME_KEY, 0l);
		_sessionData.setStartTime(startTime, _context);
		
		//LibraryMode
		_libraryMode = LibraryMode.parse(_metadata);
		_indexationMode = IndexationMode.parse(_metadata);

		Gson gson = new Gson();
		_identityProviderDataJson = prefs.getString(APPLICATION_IDENTITY_PROVIDER_KEY, "");

		// Gson runs only on stored, non-empty JSON; otherwise the field keeps its earlier value,
		// which is null on first load.
		if (!_identityProviderDataJson.isEmpty())
			_identityProviderData = gson.fromJson(_identityProviderDataJson, IdentityProviderData.class);
	}

	void save() {
		SharedPreferences prefs = _context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APPLICATION_METADATA_KEY, _metadata);
		editor.putString(APPLICATION_IDENTITY_PROVIDER_KEY, _identityProviderDataJson);
		// Relies on _sessionData, which load() always creates.
		editor.putLong(APPLICATION_SESSION_START_TIME_KEY, _sessionData.getStartTime());
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Changes stay in memory until save() is called.
	 */
	void setMetadata(String metadata) {
		_metadata = metadata;

		_socialSharingData = new SocialSharingData(_metadata);
		// Unlike load(), the new SessionData gets no start time here.
		_sessionData = new SessionData(_metadata);
		_accountExtraInfo = new AccountExtraInfo(_metadata);
		
		//LibraryMode
		_libraryMode = LibraryMode.parse(_metadata);
		_indexationMode = IndexationMode.parse(_metadata);
	}

	void setIdentityProviderData(IdentityProviderData identityProviderData) {
		_identityProviderData = identityProviderData;

		Gson gson = new Gson();
		// Serialized at once so a later save() can persist it without touching the object again.
		_identityProviderDataJson = gson.toJson(_identityProviderData);
	}

	public SocialSharingData getSocialSharingData() {
		return _socialSharingData;
	}

	public IdentityProviderData getIdentityProviderData() {
		return _identityProviderData;
	}

	/**
	 * Gets session data
	 * @return SessionData
	 */
	public SessionData getSessionData() {
		return _sessionData;
	}

	public AnnotationData getAnnotationData() {
		// A new object is built from the current metadata on every call; nothing is cached.
		return AnnotationDataFactory.createAnnotationData(_metadata);
	}
	
	public EducationData getEducationData() {
		return EducationDataFactory.createEducationData(_metadata);
	}

	/**
	 * Gets the library mode (<i>Default</i> or <i>FullSync</i>) of the application on this platform
	 * @return LibraryMode
	 */
	public LibraryMode getLibraryMode() {
		// Reflects the last load() or setMetadata call.
		return _libraryMode;
	}
	
	/**
	 * Gets the indexation mode (<i>None</i>, <i>Metadata</i> or <i>Full</i>) of the application on this platform
	 * @return IndexationMode
	 */
	public IndexationMode getIndexationMode() {
		return _indexationMode;
	}
	
	/**
	 * Gets the account infos
	 * @return AccountExtraInfo
	 */
	public AccountExtraInfo getAccountExtraInfo() {
		return _accountExtraInfo;
	}
	
	public void setAccountExtraInfo(AccountExtraInfo accountExtraInfo) {
		this._accountExtraInfo = accountExtraInfo;
	}
}
