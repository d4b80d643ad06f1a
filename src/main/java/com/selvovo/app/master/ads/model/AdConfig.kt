/*
 * Holds one ad slot's settings, read by Gson from the JSON fields id, enabled, key and type.
 */
package com.selvovo.app.master.ads.model

import com.google.gson.annotations.SerializedName

data class AdConfig(
    @SerializedName("id") var id: String,
    @SerializedName("enabled") var enabled: Boolean,
    @SerializedName("key") var key: String,
    @SerializedName("type") val type: AdObjectType
)
