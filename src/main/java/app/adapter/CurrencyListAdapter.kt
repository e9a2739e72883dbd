/*
 * Shows currencies in a RecyclerView as header rows mixed with selectable currency rows.
 * submitList hands the items to an AsyncListDiffer, which compares them with the previous list and
 * sends the change notifications to this adapter, so every read of a row goes through
 * differ.currentList. A tap on a currency row stores its position and passes the position and
 * current item to the optional listener.
 */
package app.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import currency.currencyconverter.currencyexchangeapp.R

import app.config.ResourceIds
import app.currency.model.Currency

class CurrencyListAdapter(
    private val listener: OnCurrencySelectedListener?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val diffCallback = DiffCallback()
    private val differ = AsyncListDiffer(this, diffCallback)

    private var selectedPosition = 0

    fun submitList(list: List<Currency>) {
        // The differ receives what each item's copy() returns rather than the caller's own
        // objects.
        val items = list.map { it.copy() }
        differ.submitList(items)
    }

    override fun getItemCount() = differ.currentList.size

    // Базовый URL для изображений
    private val imageBaseUrl = "file:///android_asset/image/"

    // ТИПЫ для холдера
    private var viewTypeItem: Int = 0
    private val viewTypeText = 1

    // ПОЕЛНУЧЕНИЕ РАЗНЫХ | ТИПОВ ДЛЯ ВЫБОРА И ТЕКСТА |
    override fun getItemViewType(position: Int): Int {
        // A row whose unit is exactly "TEXT" becomes a header (type 1); any other unit, such as
        // "USD", gives type 0.
        return if (differ.currentList[position].unit == "TEXT") viewTypeText
        else viewTypeItem
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CurrencyItemHolder) {
            val currency = differ.currentList[position]
            holder.bind(currency)
        } else if(holder is TextHolder){
            val item = differ.currentList[position]
            holder.bind(item)
        }
    }

    /**
     * Type 1 inflates item_text for a TextHolder; any other type inflates item_select_base for a
     * CurrencyItemHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == viewTypeText){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_text, parent, false)
            return TextHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_base, parent, false)
            return CurrencyItemHolder(view,listener)
        }
    }

    inner class TextHolder(itemView: View): RecyclerView.ViewHolder(itemView){ fun bind(item: Currency){
        itemView.findViewById<TextView>(ResourceIds.textHeader).text = item.name
    } }
    inner class CurrencyItemHolder(itemView: View,private val listener: OnCurrencySelectedListener?): RecyclerView.ViewHolder(itemView){
        init { itemView.setOnClickListener {
            // adapterPosition is -1 while the row is being removed or a layout is pending.
            if (adapterPosition < 0) return@setOnClickListener
            selectedPosition = adapterPosition
            if (listener != null) {
                // The item is read from differ.currentList at click time, so the listener gets the
                // row now at that position even after a diff has moved rows.
                listener.onCurrencySelected(adapterPosition,differ.currentList[adapterPosition])
            }
        } }
        fun bind(item: Currency){
            Glide.with(itemView).load(imageBaseUrl + item.linkImage).into(itemView.findViewById<ImageView>(ResourceIds.imageFlag))
            Log.d("ketqua1", imageBaseUrl + item.linkImage)
            itemView.findViewById<TextView>(ResourceIds.textUnit).text = item.unit
            itemView.findViewById<TextView>(ResourceIds.textName).text = item.name
            // Both branches set the marker because a recycled holder keeps the visibility from its
            // last item; INVISIBLE hides the marker but keeps its space.
            if(item.isRecently) itemView.findViewById<View>(ResourceIds.viewRecently).visibility = View.VISIBLE
            else itemView.findViewById<View>(ResourceIds.viewRecently).visibility = View.INVISIBLE
        }
    }
    interface OnCurrencySelectedListener{ fun onCurrencySelected(position: Int, currency: Currency) }
    class DiffCallback : DiffUtil.ItemCallback<Currency>(){
        /**
         * Both checks compare with ==, so an item not equal to any old item is reported as a
         * removal plus an insertion rather than as a changed row.
         */
        override fun areItemsTheSame(oldItem: Currency, newItem: Currency)= oldItem == newItem
        override fun areContentsTheSame(oldItem: Currency, newItem: Currency)= oldItem == newItem
    }
}
