/*
 * Turns long-press drags and swipes on list rows into calls on a SelectionListener, which receives
 * the positions and decides what they mean. Drags move up or down, and swipes go only toward the
 * start edge. The selected, drawing and clearing hooks act on the row's foreground
 * ConstraintLayout, taken from either of the two view holder types. During a swipe only that layer
 * slides, so whatever lies behind it in the row shows through, while drags fall back to the
 * default drawing that moves the whole row. clearView puts the foreground back once the gesture
 * ends.
 */
package app.adapter

import android.graphics.Canvas
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CurrencyAdapter.CurrencyItemViewHolder
import app.adapter.CurrencyDiffAdapter.CurrencyDiffViewHolder

class ItemTouchCallback(private var mAdapter: SelectionListener) : ItemTouchHelper.Callback() {
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes a null holder when a gesture ends, so only the start of a drag or
        // swipe is passed on.
        if (viewHolder != null) {
            val foregroundView : ConstraintLayout = if (viewHolder is CurrencyItemViewHolder) {
                viewHolder.foreground
            } else {
                (viewHolder as CurrencyDiffViewHolder).foreground
            }
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The swiped row's position is handed on; the adapter decides what a swipe does.
        mAdapter.onItemSwiped(viewHolder.adapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val foregroundView : ConstraintLayout = if (viewHolder is CurrencyItemViewHolder) {
            viewHolder.foreground
        } else {
            (viewHolder as CurrencyDiffViewHolder).foreground
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // START follows layout direction: left in left-to-right text, right in right-to-left text.
        val swipeFlag = ItemTouchHelper.START
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, swipeFlag)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        Log.d("kq", "onchildraw " + dX + " - " + dY + " , " + actionState + " " + isCurrentlyActive)

        // Only the foreground layer is moved here, so for example a swipe with dX of -200 slides
        // it 200 pixels while the rest of the row stays put.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val foregroundView : ConstraintLayout = if (viewHolder is CurrencyItemViewHolder) {
                viewHolder.foreground
            } else {
                (viewHolder as CurrencyDiffViewHolder).foreground
            }
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(
                canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive
            )
        } else {
            // Drags use the default drawing, which moves the whole row so it follows the finger.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onChildDrawOver(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val foregroundView : ConstraintLayout = if (viewHolder is CurrencyItemViewHolder) {
            viewHolder.foreground
        } else {
            (viewHolder as CurrencyDiffViewHolder).foreground
        }
        Log.d("kq",
            "drawover $dX - $dY , $actionState $isCurrentlyActive"
        )
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(
                canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive
            )
        } else {
            super.onChildDrawOver(
                canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
            )
        }
    }


    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        mAdapter.onItemMoved(source.adapterPosition,target.adapterPosition)
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps moving the row
        // past further targets during the same drag.
        return true
    }
}
