/*
 * Shows a list of currencies in two kinds of rows: plain text rows for entries whose unit is
 * "TEXT", and selectable rows with a flag, a star and a recent marker for all others. Lists come
 * in through submitList and go to an AsyncListDiffer, which works out row changes off the main
 * thread and tells this adapter which rows to update. Tapping a selectable row never changes the
 * list itself: it hands a copy of the item to the listener, which must submit a new list for the
 * star to change.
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
import app.config.ResourceIds
import app.currency.model.Currency
import com.bumptech.glide.Glide
import currency.currencyconverter.currencyexchangeapp.R

class CurrencyAdapter2(private val listener: ItemActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition: Int = 0
    private val searchViewType = 0
    private val textViewType = 1
    private val imageBaseUrl = "file:///android_asset/image/"
    /**
     * Rows match by unit, and they are redrawn only when value or check differs, so a change to
     * name, image link or recent flag alone does not rebind a row.
     */
    private val diffCallback = ItemDiffCallback()
    private val differ = AsyncListDiffer(this, diffCallback)

    class ItemDiffCallback : DiffUtil.ItemCallback<Currency>() {
        override fun areItemsTheSame(oldItem: Currency, newItem: Currency): Boolean {
            return oldItem.unit == newItem.unit
        }
        override fun areContentsTheSame(oldItem: Currency, newItem: Currency): Boolean {
            return oldItem.value == newItem.value && oldItem.check == newItem.check
        }
    }

    fun submitList(list: List<Currency>) {
        // The differ compares the previous list with this one, so if the caller changed the same
        // objects in place, both would look equal and no row would update; copying each item gives
        // the differ objects the caller does not hold.
        val deepCopyList = list.map { it.copy() }
        differ.submitList(deepCopyList)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The unit "TEXT" picks the plain text layout, for example a list of [TEXT, USD] gives
        // view types 1 then 0.
        return if (differ.currentList[position].unit == "TEXT") {
            textViewType
        } else {
            searchViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchViewHolder) {
            val currency = differ.currentList[position]
            holder.bind(currency)
        }
        else if (holder is TextViewHolder) {
            val currency = differ.currentList[position]
            holder.bindText(currency)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == textViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_text, parent, false)
            TextViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_search,
                parent,
                false
            )
            SearchViewHolder(view,listener)
        }
    }

    inner class SearchViewHolder(itemView: View, private val listener: ItemActionListener?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is negative while the row is being removed or the list is
                // updating, so taps in that window are dropped instead of indexing the list.
                if (adapterPosition >= 0) {
                    selectedPosition = adapterPosition
                    differ.currentList[adapterPosition].let { item->
                        listener?.let {
                            // An unstarred item asks to be checked and a starred one to be
                            // unchecked; the copy keeps listener edits out of the differ's current
                            // list.
                            if (!item.check)  it.onItemChecked(adapterPosition, item.copy())
                            else
                                it.onItemUnchecked(adapterPosition, item.copy())
                        }
                    }
                }
            }
        }

        fun bind(item: Currency) {
            if (item.check) itemView.findViewById<ImageView>( ResourceIds.imgStar).setImageResource(R.drawable.ic_star_select)
            else itemView.findViewById<ImageView>( ResourceIds.imgStar).setImageResource(R.drawable.ic_star_no_slect)

            Glide.with(itemView).load(imageBaseUrl + item.linkImage).into(itemView.findViewById<ImageView>(ResourceIds.imgFlag))
            Log.d("ketqua1",imageBaseUrl + item.linkImage)
            itemView.findViewById<TextView>(ResourceIds.tvUnit).text = item.unit
            itemView.findViewById<TextView>(ResourceIds.tvName).text = item.name
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // they are recent.
            if (item.isRecently)   itemView.findViewById<View>(ResourceIds.viewRecently).visibility = View.VISIBLE
            else   itemView.findViewById<View>(ResourceIds.viewRecently).visibility = View.INVISIBLE
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindText(item: Currency) {
            itemView.findViewById<TextView>(ResourceIds.tvTextName).text = item.name
        }
    }

    interface ItemActionListener {
        fun onItemChecked(position: Int, item: Currency)
        fun onItemUnchecked(position: Int, item: Currency)
    }
}
