/*
 * Holds one ad slot entry read by Gson: spaceName, adsType, id and priority come from those JSON
 * keys, network and adSize match their own names, and keys missing from the JSON keep the defaults
 * set here.
 */
package com.ralretia.ads.config

import com.google.gson.annotations.SerializedName

class AdsChild {
    var network: String="google"

    @SerializedName("spaceName")
    var spaceName: String = "null"
        private set

    @SerializedName("adsType")
    var adsType: String = "null"
        private set

    @SerializedName("id")
    var adsId: String = "null"

    @SerializedName("priority")
    var priority: Int=-1

    var adSize:String= "BANNER_320x50"

    override fun toString(): String {
        return "AdsChild(network='$network', spaceName='$spaceName', adsType='$adsType', adsId='$adsId', priority=$priority)"
    }


}
