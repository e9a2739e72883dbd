/*
 * Shows currencies in a RecyclerView: each row has a flag image from the app assets, the unit, the
 * name and a value formatted to a chosen number of decimals, or a loading spinner while the rate
 * is -1.0. Swipe and drag events arrive through SelectionListener. They change listCurrency
 * directly, tell RecyclerView about the change, and then notify CurrencyAdapterListener. The
 * caller holds the same list object, so any change it makes elsewhere needs its own notify call.
 * bind uses mContext, which is set when a holder is created.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.config.ResourceIds
import app.currency.model.Currency
import com.bumptech.glide.Glide
import com.teldavex.customview.autoTextSize.AutofitTextView
import com.github.ybq.android.spinkit.SpinKitView
import currency.currencyconverter.currencyexchangeapp.R
import java.util.Collections

class CurrencyAdapter(
    val listCurrency: ArrayList<Currency>,
    decimalPlaces: Int,
    val callback: CurrencyAdapterListener,
) : RecyclerView.Adapter<CurrencyAdapter.BaseCurrencyViewHolder>(), SelectionListener {

    /**
     * Taken from the parent in each onCreateViewHolder call and used by bind for Glide, so it is
     * set before any row is bound.
     */
    private lateinit var mContext: Context
    /**
     * Joined with Currency.linkImage to load an image bundled under assets/image.
     */
    private val imageBasePath: String = "file:///android_asset/image/"
    /**
     * getItemViewType returns placeholderViewType only for positions at or past the list size, and
     * this value for every other position.
     */
    private var itemViewType: Int = 0
    private val placeholderViewType: Int = 1

    /**
     * decimalPlaces 2 gives "%.2f", which shows 3.14159 as 3.14 using the default locale's decimal
     * separator.
     */
    private var amountFormat: String = "%.${decimalPlaces}f"

    /**
     * Every row is rebound because any visible value may now be shown differently.
     */
    fun setDecimalPlaces(decimalPlaces: Int) {
        amountFormat = "%.${decimalPlaces}f"
        notifyDataSetChanged()
    }

    /**
     * The item is removed before notifyItemRemoved so the count matches the animation; the
     * listener is told afterwards and gets no position.
     */
    override fun onItemSwiped(position: Int) {
        listCurrency.removeAt(position)
        notifyItemRemoved(position)
        callback.onItemRemoved()
    }

    /**
     * Moves one item with adjacent swaps so the items in between shift by one; from 1 to 3 on
     * [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(listCurrency, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(listCurrency, i, i - 1)
            }
        }
        // A single move notification matches the net effect of all the swaps.
        notifyItemMoved(fromPosition, toPosition)
        callback.onItemMoved()
    }

    override fun getItemCount(): Int {
        return listCurrency.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < listCurrency.size) itemViewType else placeholderViewType
    }

    /**
     * Positions outside the list are left unbound.
     */
    override fun onBindViewHolder(holder: BaseCurrencyViewHolder, position: Int) {
        if (position < listCurrency.size) {
            val data = listCurrency[position]
            holder.bind(data)
        }
    }

    /**
     * Both view types inflate item_currency into the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCurrencyViewHolder {
        mContext = parent.context

        return when (viewType) {
            itemViewType -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_currency, parent, false)
                CurrencyItemViewHolder(itemView)
            }

            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_currency, parent, false)
                CurrencyItemViewHolder(itemView)
            }
        }
    }

    /**
     * Binds one currency row and reports clicks along with the item at the clicked position.
     */
    inner class CurrencyItemViewHolder(itemView: View) : BaseCurrencyViewHolder(itemView) {
        private val background: ConstraintLayout = itemView.findViewById(R.id.item_currency_background)
        val foreground: ConstraintLayout = itemView.findViewById(R.id.currency_foreground)
        private val img: ImageView = itemView.findViewById(ResourceIds.currencyImage)
        private val unit: TextView = itemView.findViewById(ResourceIds.currencyUnit)
        private val name: TextView = itemView.findViewById(ResourceIds.currencyName)
        private val value: AutofitTextView = itemView.findViewById(ResourceIds.currencyValue)
        private val progress: SpinKitView = itemView.findViewById(ResourceIds.currencyLoading)

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 while the row is being removed or a layout is pending.
                if (adapterPosition < 0) return@setOnClickListener
                callback?.let {
                    // The list is read at click time, so the reported item reflects any moves
                    // since the row was bound.
                    it.onItemClick(adapterPosition, listCurrency[adapterPosition])
                }
            }
        }

        override fun bind(currency: Currency) {
            Glide.with(mContext).load("${imageBasePath}${currency.linkImage}").into(img)
            // The trailing space separates the unit from the name text next to it.
            unit.text = currency.unit + " "

            // A rate of -1.0 marks a currency still loading; the spinner replaces the value and
            // name until a real rate is bound.
            if (currency.rate != -1.0) {
                progress.visibility = View.GONE
                value.visibility = View.VISIBLE
                name.visibility = View.VISIBLE

                // Uses the current amountFormat, so after setDecimalPlaces the rebind shows the
                // new precision.
                value.text = String.format(amountFormat, currency.value)
                name.text = " ${currency.name} "

            } else {
                progress.visibility = View.VISIBLE
                value.visibility = View.GONE
                name.visibility = View.GONE
            }
        }
    }

    /**
     * Lets the adapter bind rows without knowing the concrete holder class.
     */
    abstract class BaseCurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(currency: Currency)
    }

    /**
     * Gets clicks with position and item, and is told after a swipe removes a row or a drag moves
     * one.
     */
    interface CurrencyAdapterListener {
        fun onItemClick(position: Int, currency: Currency)
        fun onItemRemoved()
        fun onItemMoved()
    }
}
