/*
 * Keeps two SharedPreferences files: "ads", where each ad config is stored as Gson JSON under its
 * own key, and "settings", which holds the user agent, token, referrer and attribution flag.
 * initStorage must run before anything touches either file, since both are lateinit. Configs are
 * read back by parsing every string value in the ads file as an AdConfig and keeping the enabled
 * ones of the asked type.
 */
package com.selvovo.app.master

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.selvovo.app.master.ads.model.AdConfig
import com.selvovo.app.master.ads.model.AdObjectType

/**
 * The app's stored settings: the ad configs (as JSON, one per key) and the report values.
 */
object AdConfigRepository {
    private const val KEY_USER_AGENT = "user_agent"
    private const val KEY_TOKEN = "token"
    private const val KEY_REFERRER = "referrer"
    private const val KEY_ATTRIBUTION_SENT = "attribution_sent"

    private val gson = Gson()
    /**
     * Public so callers can pass it as saveConfig's storage; reading it before initStorage throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdsStorage: SharedPreferences
    private lateinit var settings: SharedPreferences

    fun initStorage(context: Context) {
        mAdsStorage = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    /** Drops every stored ad config. */
    fun reset() {
        // Only the ads file is cleared, so the token, user agent and other settings stay.
        mAdsStorage.edit().clear().apply()
    }

    /**
     * Saving under an existing key replaces that entry.
     */
    fun <T> saveConfig(key: String, value: T, type: Class<T>, storage: SharedPreferences) {
        storage.edit().putString(key, gson.toJson(value, type)).apply()
    }

    /** The stored configs of [type] that are enabled. */
    fun getAdConfigs(type: AdObjectType): List<AdConfig> =
        mAdsStorage.all.values.filterIsInstance<String>()
            .map { gson.fromJson(it, AdConfig::class.java) }
            .filter { it.type == type && it.enabled }

    fun saveUserAgent(userAgent: String) = settings.edit().putString(KEY_USER_AGENT, userAgent).apply()

    /**
     * An unset user agent reads as an empty string and never as null, and referrer() works the
     * same way.
     */
    fun userAgent(): String = settings.getString(KEY_USER_AGENT, null) ?: ""

    /**
     * True once any token string was saved, even an empty one.
     */
    fun hasToken(): Boolean = token() != null

    fun saveToken(token: String) = settings.edit().putString(KEY_TOKEN, token).apply()

    fun token(): String? = settings.getString(KEY_TOKEN, null)

    fun referrer(): String = settings.getString(KEY_REFERRER, null) ?: ""

    fun setAttributionSent(sent: Boolean) = settings.edit().putBoolean(KEY_ATTRIBUTION_SENT, sent).apply()
}
