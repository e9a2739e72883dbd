/*
 * Shows the same currency rows as CurrencyAdapter, but keeps the list inside an AsyncListDiffer.
 * Every change builds a new list and submits it, and the differ computes the row updates. Rows
 * count as the same item when their unit matches, and they are redrawn when value or rate changes.
 * Swipe and drag from SelectionListener copy currentList, edit the copy, submit it and report to
 * CurrencyDiffListener.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.config.ResourceIds
import app.currency.model.Currency
import com.bumptech.glide.Glide
import com.teldavex.customview.autoTextSize.AutofitTextView
import com.teldavex.utils.AmountFormatter
import com.github.ybq.android.spinkit.SpinKitView
import currency.currencyconverter.currencyexchangeapp.R
import java.util.Collections

class CurrencyDiffAdapter(
    decimalPlaces: Int,
    private val listener: CurrencyDiffListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SelectionListener {



    /**
     * Set to the clicked row's position on each click.
     */
    private var selectedPosition = 0
    private val imageBaseUrl = "file:///android_asset/image/"

    /**
     * Every row is rebound because bind reads this value to format amounts.
     */
    var decimalPlaces: Int = decimalPlaces
        set(value) {
            field = value
            notifyDataSetChanged() // CẬP NHẬT LẠI TOÀN BỘ ITEM NẾU CẦN
        }

    /**
     * Decides which rows are the same entry and which need redrawing when a new list is submitted.
     */
    private val itemCallback = CurrencyItemCallback()

    /**
     * Holds the list the adapter shows; its currentList is read-only, so every edit below copies
     * it into an ArrayList first.
     */
    private val differ = AsyncListDiffer<Currency>(this, itemCallback)

    fun submitList(list: List<Currency>) {
        val copiedList = list.map { it.copy() } // Ensure a new instance
        differ.submitList(copiedList)
    }

    /**
     * The listener gets the position and item while they are still in currentList; then the list
     * without that item is submitted.
     */
    override fun onItemSwiped(position: Int) {
        listener?.onItemRemoved(position, differ.currentList[position])
        val currentList = ArrayList(differ.currentList)
        currentList.removeAt(position)
        differ.submitList(currentList)
    }

    /**
     * Same adjacent-swap move as CurrencyAdapter: from 3 to 1 on [A,B,C,D] swaps (3,2) and then
     * (2,1), giving [A,D,B,C].
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        val currentList = ArrayList(differ.currentList)

        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(currentList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(currentList, i, i - 1)
            }
        }
        differ.submitList(currentList) // Cập nhật danh sách
        // The listener gets the reordered copy right away, without waiting for the differ to apply
        // it.
        listener?.onListChanged(currentList)
    }

    /**
     * Follows the differ's current list, which changes only once a submitted list has been
     * applied.
     */
    override fun getItemCount(): Int = differ.currentList.size

    /**
     * Only CurrencyDiffViewHolder is bound, and it is the only holder onCreateViewHolder creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CurrencyDiffViewHolder -> holder.bind(differ.currentList[position])
        }
    }

    /**
     * There is one view type; each holder gets the listener so clicks can reach it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_currency, parent, false)
        return CurrencyDiffViewHolder(view, listener)
    }

    /**
     * Inner, so clicks and binding can read the differ's list and the adapter's decimalPlaces.
     */
    inner class CurrencyDiffViewHolder(
        itemView: View,
        private val listener: CurrencyDiffListener?
    ) : RecyclerView.ViewHolder(itemView) {

        private val background: ConstraintLayout = itemView.findViewById(R.id.item_currency_background)
        val foreground: ConstraintLayout = itemView.findViewById(R.id.currency_foreground)
        private val img: ImageView = itemView.findViewById(ResourceIds.currencyImage)
        private val unit: TextView = itemView.findViewById(ResourceIds.currencyUnit)
        private val name: TextView = itemView.findViewById(ResourceIds.currencyName)
        private val value: AutofitTextView = itemView.findViewById(ResourceIds.currencyValue)
        private val progress: SpinKitView = itemView.findViewById(ResourceIds.currencyLoading)

        init {
            itemView.setOnClickListener { view ->
                // adapterPosition is -1 while the row is being removed or a layout is pending.
                if (adapterPosition < 0) return@setOnClickListener
                selectedPosition = adapterPosition
                // The item comes from currentList at click time, matching the position
                // RecyclerView reports now.
                listener?.onItemClick(adapterPosition, differ.currentList[adapterPosition])
            }
        }

        fun bind(item: Currency) {
            // Show image from bundled assets
            Glide.with(itemView).load(imageBaseUrl + item.linkImage).into(img)
            // Tên đơn vị
            unit.text = "${item.unit} "

            // Hiển thị giá trị tiền tệ
            if (item.rate != -1.0) {
                // Rate is known: the spinner is hidden, and the value and name are shown.
                progress.visibility = View.GONE
                value.visibility = View.VISIBLE
                name.visibility = View.VISIBLE
                // Formatted with the adapter's decimalPlaces as it is at bind time.
                value.text = AmountFormatter.format(item.value, decimalPlaces)
                name.text = " ${item.name} "
            } else {
                // A rate of -1.0 means still loading, so only the spinner is visible.
                progress.visibility = View.VISIBLE
                value.visibility = View.GONE
                name.visibility = View.GONE
            }
        }
    }


    /**
     * Name and image are not compared, so a change to only those does not rebind a row.
     */
    class CurrencyItemCallback : DiffUtil.ItemCallback<Currency>() {
        override fun areContentsTheSame(oldItem: Currency, newItem: Currency): Boolean {
            // The rate too: a row drawn while loading (-1.0) is drawn again when its rate arrives.
            return oldItem.value == newItem.value && oldItem.rate == newItem.rate
        }

        /**
         * Unit is the row identity: a new value for the same unit updates the row in place, and a
         * changed order shows as moves.
         */
        override fun areItemsTheSame(oldItem: Currency, newItem: Currency): Boolean {
            return oldItem.unit == newItem.unit
        }
    }

    /**
     * Gets clicks, the reordered list after a drag, and the position and item about to be removed
     * by a swipe.
     */
    interface CurrencyDiffListener {
        fun onItemClick(position: Int, currency: Currency)
        fun onListChanged(list: List<Currency>)
        fun onItemRemoved(position: Int, currency: Currency)
    }
}
