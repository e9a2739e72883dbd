package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chart.TimeSelect
import app.config.ResourceIds
import currency.currencyconverter.currencyexchangeapp.R

/**
 * Lists time options and marks the one at selectedIndex; a tap tells the listener first and then
 * moves the mark by rebinding the old row and the new row.
 */
class TimeSelectAdapter(val listTimeSelect: ArrayList<TimeSelect> ,var selectedIndex: Int,val listener : TimeSelectListener?): RecyclerView.Adapter<TimeSelectAdapter.TimeViewHolder>() {

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        val itemTime = listTimeSelect[position]
        holder.bind(position,itemTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_time_chart,parent,false)
        return TimeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listTimeSelect.size
    }

    inner class TimeViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener {
                listener?.onTimeSelected(adapterPosition,listTimeSelect[adapterPosition])
                 // The old row is redrawn before selectedIndex changes so it rebinds as
                 // unselected; for example going from 2 to 5 redraws 2 plain, then 5 marked.
                 notifyItemChanged(selectedIndex)
                selectedIndex = adapterPosition
                notifyItemChanged(selectedIndex)
             }

        }
        fun bind(position: Int,timeSelect: TimeSelect){
            // Each row has two TextViews and only the visible one gets text; INVISIBLE keeps both
            // taking space, so the row keeps its size when the mark moves.
            if(position == selectedIndex) {
                itemView.findViewById<TextView>(ResourceIds.tvTimeSelected).text = timeSelect.text
                itemView.findViewById<TextView>(ResourceIds.tvTime).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(ResourceIds.tvTimeSelected).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<TextView>(ResourceIds.tvTime).text = timeSelect.text
                itemView.findViewById<TextView>(ResourceIds.tvTime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.tvTimeSelected).visibility = View.INVISIBLE
            }
        }
    }
    interface TimeSelectListener {
        fun onTimeSelected(position: Int,timeSelect: TimeSelect)
    }
}
