/*
 * Parses an asset file holding a JSON array of objects with id and type fields into a list of
 * IapIdModel values.
 */
package com.example.iaplibrary.model

import android.content.Context
import com.example.iaplibrary.asset.AssetReader
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class IapIdModel (
    @SerializedName("id")
    private val idProduct:String = "null",
    @SerializedName("type")
    private val type:String = "null"
) {
    fun getProductId():String = this.idProduct
    fun getType():String = this.type
    companion object{
        fun load(context: Context, nameFile:String):List<IapIdModel> {
            val list: ArrayList<IapIdModel> = arrayListOf()
            try {
                val ref = AssetReader.readAsset(nameFile, context)
                val listData = Gson().fromJson(ref, Array<IapIdModel>::class.java).toList()
                list.addAll(listData)
            }catch (e:Exception){}
            return list
        }
    }
}
