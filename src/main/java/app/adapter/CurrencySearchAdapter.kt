/*
 * Lists search results with a star that marks a currency as chosen, allowing at most five stars at
 * once. The adapter works on the list it was given: updateList clears and refills that same
 * object, so the caller's list changes too. selectedCount starts from the constructor value and
 * moves by one on each toggle, and every toggle also rebinds the row and reports the item to the
 * listener.
 */
package app.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import currency.currencyconverter.currencyexchangeapp.R

import app.config.ResourceIds
import app.currency.model.Currency

class CurrencySearchAdapter(
    var currencies: ArrayList<Currency>,
    var listener: SearchListener,
    var selectedCount: Int
): RecyclerView.Adapter<CurrencySearchAdapter.SearchHolder>() {
    /**
     * Set in each onCreateViewHolder and used by bind for Glide; a holder always exists before
     * bind runs, so it is set by then.
     */
    private lateinit var context: Context
    // Base URL cho hình ảnh
    private val imageBaseUrl = "file:///android_asset/image/"
    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        if(position < currencies.size){
            val currency = currencies[position]
            holder.bind(currency)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        context = parent.context; val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search, parent, false)
        return SearchHolder(view)
    }

    /**
     * An empty list is ignored and the old rows stay; otherwise the contents are swapped in place
     * and every row is redrawn.
     */
    fun updateList(list: ArrayList<Currency>){
        if(list.size >0){
            currencies.clear()
            currencies.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int { return currencies.size }

    inner class SearchHolder(view: View): RecyclerView.ViewHolder(view){
        init { view.setOnClickListener {
            // adapterPosition is -1 while the row is being removed or a layout is pending.
            if (adapterPosition < 0) return@setOnClickListener
            // With selectedCount at 5, tapping an unstarred row only calls onLimitReached and
            // leaves the row as it was; tapping a starred row still unstars it and drops the count
            // to 4.
            if(!currencies[adapterPosition].check){
                if(selectedCount >= 5){ listener.onLimitReached() }
                else{
                    currencies[adapterPosition].check = true; this@CurrencySearchAdapter.notifyItemChanged(adapterPosition)
                    // check is flipped before the listener runs, so the listener sees the new
                    // state on the item it receives.
                    listener.onCurrencySelected(adapterPosition,currencies[adapterPosition]); selectedCount++
                }
            }else{
                currencies[adapterPosition].check = false; this@CurrencySearchAdapter.notifyItemChanged(adapterPosition)
                listener.onCurrencySelected(adapterPosition,currencies[adapterPosition]); selectedCount--
            }
        } }
        fun bind(currency: Currency){
            // Both star drawables are set explicitly because a recycled holder would otherwise
            // keep the previous item's star.
            if(currency.check) itemView.findViewById<ImageView>(ResourceIds.imageStar).setImageResource(R.drawable.ic_star_select)
            else itemView.findViewById<ImageView>(ResourceIds.imageStar).setImageResource(R.drawable.ic_star_no_slect)
            Glide.with(context).load(imageBaseUrl + currency.linkImage).into(itemView.findViewById<ImageView>(ResourceIds.imageFlag))
            Log.d("ketqua1", imageBaseUrl + currency.linkImage)
            itemView.findViewById<TextView>(ResourceIds.textUnit).text = currency.unit
            itemView.findViewById<TextView>(ResourceIds.textName).text = currency.name
        }
    }
    interface SearchListener{ fun onLimitReached(); fun onCurrencySelected(position: Int, currency: Currency) }
}
