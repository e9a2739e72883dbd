/*
 * Shows a plain pick list of currencies in which a tap reports the row's position and item to the
 * listener; no selection state is kept here. Rows come from the list passed in, and updateList
 * refills that same list object in place.
 */
package app.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import currency.currencyconverter.currencyexchangeapp.R

import app.config.ResourceIds
import app.currency.model.Currency

class CurrencySelectAdapter(
    var currencies: ArrayList<Currency>,
    var listener: OnCurrencySelectedListener
): RecyclerView.Adapter<CurrencySelectAdapter.SelectHolder>() {
    private lateinit var context: Context
    // Base URL cho hình ảnh
    private val imageBaseUrl = "file:///android_asset/image/"
    override fun onBindViewHolder(holder: SelectHolder, position: Int) {
        // Positions past the end of the list bind nothing, leaving the holder with whatever it
        // showed before.
        if(position < currencies.size){
            val currency = currencies[position]
            holder.bind(currency)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_base, parent, false)
        return SelectHolder(view)
    }

    fun updateList(list: ArrayList<Currency>){
        // An empty list is ignored, so the previous rows stay on screen; a non-empty one replaces
        // all rows and triggers a full redraw.
        if(list.size >0){
            currencies.clear()
            currencies.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int { return currencies.size }

    inner class SelectHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The click listener sits on the layoutCurrency container rather than on the whole row, so
         * only taps that land on that container are reported.
         */
        init { view.findViewById<ConstraintLayout>(ResourceIds.layoutCurrency).setOnClickListener {
            // adapterPosition is -1 while the row is being removed or a layout is pending.
            if (adapterPosition < 0) return@setOnClickListener
            listener.onCurrencySelected(adapterPosition,currencies[adapterPosition])
        } }
        fun bind(currency: Currency){
            Glide.with(context).load(imageBaseUrl + currency.linkImage).into(itemView.findViewById<ImageView>(ResourceIds.imageFlag))
            Log.d("ketqua1", imageBaseUrl + currency.linkImage)
            itemView.findViewById<TextView>(ResourceIds.textUnit).text = currency.unit
            itemView.findViewById<TextView>(ResourceIds.textName).text = currency.name
        }
    }
    interface OnCurrencySelectedListener{ fun onCurrencySelected(position: Int, currency: Currency) }
}
