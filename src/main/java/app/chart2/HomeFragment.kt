/*
 * Shows the followed currencies in a list the user can drag and swipe, and reports user actions
 * back to the hosting activity. The host must implement HomeListener. newInstance packs the
 * currency list into arguments, and onCreate unpacks them into currencies. onActivityCreated then
 * builds the adapter over that list, wires the buttons, stamps the refresh time and shows the
 * tutorial once. Adapter callbacks and taps on the setting, refresh and add buttons are forwarded
 * to the listener, mostly after logging an analytics event. The host can later call refreshAdapter
 * or setDisplayMode to redraw the list.
 */
package app.chart2

import com.teldavex.fragment2.CurrencyBaseFragment
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CurrencyAdapter
import app.adapter.ItemTouchCallback
import app.currency.model.Currency
import app.ext.isNetworkAvailable
import app.util.PrefsHelper
import ads.sdk.core.manager.AdManager
import currency.currencyconverter.currencyexchangeapp.R
import java.text.SimpleDateFormat
import java.util.Date

class HomeFragment : CurrencyBaseFragment() {

    // F5 feature
    private var flag = true
    /**
     * Created in setupRecyclerView and null until then, so refreshAdapter and setDisplayMode do
     * nothing if the host calls them before the view is set up.
     */
    private var adapter: CurrencyAdapter? = null
    private var listener: HomeListener? = null
    private var adManager: AdManager? = null
    /**
     * Handed to the adapter as its decimal-place setting, both at construction and through
     * setDisplayMode.
     */
    private var displayMode = 2
    /**
     * onCreate replaces this with the list from arguments before onActivityCreated builds the
     * adapter from it, so a reassignment made after that would not reach the adapter.
     */
    private var currencies = ArrayList<Currency>()

    /**
     * The host activity must implement this, since onAttach throws for any other context.
     */
    interface HomeListener {
        fun onCurrenciesChanged(currencies: ArrayList<Currency>)
        fun onAddMore()
        fun onSettingsClicked()
        fun onRefreshRequested()
        fun showTutorial(viewAdd: View, viewRefresh: View)
        fun onCurrencySwiped(position: Int, currency: Currency)
    }


    // === Vuốt đổi tiền
    private val swipeListener: CurrencyAdapter.CurrencyAdapterListener =
        object : CurrencyAdapter.CurrencyAdapterListener {
            // when user was swipped: user selected to another currency
            override fun onItemClick(position: Int, it: Currency) {
                // Passes the position and currency through unchanged, so the host decides what
                // selecting them means.
                listener?.onCurrencySwiped(position, it)
            }

            // when detele
            override fun onItemRemoved() {
                // Only logs, so the host is not told about the removal here.
                analytics?.logEvent("Home_SwipeDelete_Swiped", Bundle())
            }

            // when drag and drop
            override fun onItemMoved() {
                // Sends the whole list rather than the moved indices, so the host receives the
                // order the list currently holds.
                listener?.onCurrenciesChanged(currencies)
            }
        }

    /**
     * Uses requireView, so it must run after onCreateView has returned a view; onActivityCreated
     * is where it is called.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_setting)
            .setOnClickListener(::onSettingClicked)
        requireView().findViewById<ImageView>(R.id.tv_f5)
            .setOnClickListener(::onF5Clicked)
        requireView().findViewById<TextView>(R.id.btn_buy)
            .setOnClickListener(::onAddMoreClicked)
    }

    private fun onSettingClicked(view: View) {
        analytics?.logEvent("Home_Setting_Clicked", Bundle())
        listener?.onSettingsClicked()
    }
    // F5 feature for currencies
    private fun onF5Clicked(view: View) {
        analytics?.logEvent("Home_F5_Clicked", Bundle())
        if (adManager != null) {
            adManager?.show()
        } else {
            // With default arguments this check also shows a toast when offline.
            if (context?.isNetworkAvailable() == true) {
                if (flag) {
                }
            }
        }
        // Refresh is requested from the host on every tap, whichever branch above ran.
        listener?.onRefreshRequested()
    }
    private fun onAddMoreClicked(view: View) {
        analytics?.logEvent("Home_Addmore_Clicked", Bundle())
        listener?.onAddMore()
        // Runs after the host callback returns.
        updateEmptyState()
    }
    /**
     * Attaches an ItemTouchHelper driven by ItemTouchCallback, so drag and swipe gestures on rows
     * reach the adapter and, through swipeListener, this fragment.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_currency)
        recyclerView.layoutManager = layoutManager
        adapter = CurrencyAdapter(currencies, displayMode, swipeListener)
        recyclerView.adapter = adapter
        // The cast turns the nullable property into a non-null adapter; it cannot fail here
        // because the adapter was assigned just above.
        ItemTouchCallback(adapter as CurrencyAdapter).let {
            ItemTouchHelper(it)
        }.attachToRecyclerView(recyclerView)
    }
    private fun updateEmptyState() {}
    private fun updateTimestamp() {
        val date = Date(System.currentTimeMillis())
        // Formats as 12-hour time with an AM/PM marker, followed by the day, the full month name
        // and the year, in the device's default locale.
        val df = SimpleDateFormat("hh:mm a dd MMMM yyyy")
        requireView().findViewById<TextView>(R.id.tv_updated).text =
            "Updated: ${df.format(date)}"

        val controller = AnimationUtils.loadLayoutAnimation(
            context,
            R.anim.layout_animation_fall_down
        )
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_currency)
        recyclerView.layoutAnimation = controller
        // Notifying before scheduling makes the rows rebuild and replay the fall-down animation on
        // the next layout pass.
        adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_main, container, false)
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Dropping the listener makes later adapter or button callbacks do nothing, instead of
     * reaching a detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * For the host to call after it changes the contents of the shared currency list.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
        // The value is also stored in the field, so a rebuilt adapter uses the same setting.
        adapter?.setDecimalPlaces(displayMode)
        adapter?.notifyDataSetChanged()
    }
    fun logShow() {
        Log.d("aaaat", "show")
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The recycler view must be set up first, because updateTimestamp notifies the adapter and
        // schedules its animation.
        setupRecyclerView()
        updateEmptyState()
        bindClickListeners()
        updateTimestamp()
        // Defaults to true, so the tutorial appears on the first run and is then suppressed by
        // storing false.
        if (PrefsHelper.getBoolean("first", true)) {
            listener?.showTutorial(
                requireView().findViewById<TextView>(R.id.btn_buy),
                requireView().findViewById<ImageView>(R.id.tv_f5)
            )
            PrefsHelper.putBoolean("first", false)
        }
    }

    /**
     * Throws RuntimeException unless the host implements HomeListener, which makes a missing
     * interface fail at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics?.logEvent("Home_Show", Bundle())
        arguments?.let {
            val baseCurrency: Currency? = it.getParcelable("param1")
            // Key "param2" must match the key written in newInstance.
            val listFollow: ArrayList<Currency>? = it.getParcelableArrayList("param2")
            this.currencies = listFollow!!
            Log.d("kq11", listFollow.size.toString())
        }
    }

    companion object {
        /**
         * Stores the base currency under "param1" and the list under "param2", the keys onCreate
         * reads.
         */
        fun newInstance(baseCurrency: Currency, listFollow: ArrayList<Currency>) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("param1", baseCurrency)
                    putParcelableArrayList("param2", listFollow)

                }
            }
    }
}
