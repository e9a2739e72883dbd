/*
 * Shows a single-choice list of strings with a radio mark on the chosen row. selectedCount holds
 * the chosen row as a 1-based index, and a tap moves it, refreshes the old row and reports the new
 * index and string to the callback.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import currency.currencyconverter.currencyexchangeapp.R

import app.config.ResourceIds

class NumberAdapter(
    var numbers: ArrayList<String>,
    var selectedCount: Int,
    var callback: OnNumberSelectedListener
) : RecyclerView.Adapter<NumberAdapter.NumberHolder>() {
    override fun onBindViewHolder(holder: NumberHolder, position: Int) {
        holder.bind(numbers[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_number, parent, false)
        return NumberHolder(view)
    }

    override fun getItemCount(): Int { return numbers.size }

    inner class NumberHolder(view: View) : RecyclerView.ViewHolder(view) {
        init { view.setOnClickListener {
            itemView.findViewById<RadioButton>(ResourceIds.radioSelected).visibility = View.VISIBLE
            // If row 2 was chosen (selectedCount 3) and row 0 is tapped, row 2 is rebound with its
            // radio hidden, selectedCount becomes 1 and the callback gets (1, numbers[0]).
            this@NumberAdapter.notifyItemChanged(selectedCount-1)
            selectedCount = adapterPosition + 1
            callback.onNumberSelected(selectedCount,numbers[adapterPosition])
        } }
        fun bind(number: String, position:Int) {
            itemView.findViewById<TextView>(ResourceIds.textNumber).text = number
            // Rows other than the chosen one use GONE, so their radio takes no space.
            if(position==selectedCount-1) itemView.findViewById<RadioButton>(ResourceIds.radioSelected).visibility = View.VISIBLE
            else itemView.findViewById<RadioButton>(ResourceIds.radioSelected).visibility = View.GONE
        }
    }
    interface OnNumberSelectedListener { fun onNumberSelected(index:Int, number: String) }
}
