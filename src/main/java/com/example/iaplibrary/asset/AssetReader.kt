/*
 * Reads a whole text file from the app's assets, returning an empty string if opening or reading
 * throws.
 */
package com.example.iaplibrary.asset

import android.content.Context

object AssetReader {
    fun readAsset(path:String, activity:Context):String{
        return try {
            val ims = activity.assets.open(path)
            ims.bufferedReader().use { it.readText() }
        }catch (e:Exception){
            e.printStackTrace()
            ""
        }
    }
}
