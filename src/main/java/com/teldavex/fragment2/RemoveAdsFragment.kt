/*
 * Shows the premium purchase screen: screenTag is set before the base onViewCreated runs, the buy
 * and back views get click handlers, and the purchase state is filled in shortly after. Both taps
 * log an analytics event named from the shared counter, where 1 gives the home names and any other
 * value gives the setting names; the buy tap asks MainActivity2 to start the purchase.
 */
package com.teldavex.fragment2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import app.calculator.conversionTo
import app.calculator.counter
import app.config.ResourceIds
import com.teldavex.activity.MainActivity2
import currency.currencyconverter.currencyexchangeapp.R

class RemoveAdsFragment : AdsBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_remove_ads, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        screenTag = "RemoveAdsFragment"
        super.onViewCreated(view, savedInstanceState)
        // Runs updateIapState about 100 ms after the view is created, posted through a Handler on
        // the current thread.
        Handler().postDelayed({
            updateIapState(view)
        }, 100)
        initListeners()
        val navController =  Navigation.findNavController(view)
    }

    private fun initListeners(){
        requireView().findViewById<TextView>(ResourceIds.btnBuy)?.setOnClickListener {
            onIapClick(it)
        }
        requireView().findViewById<ImageView>(ResourceIds.imgBack)?.setOnClickListener {
            onBackClick(it)
        }
    }
    private fun onIapClick(view: View) {
        (activity as MainActivity2).purchasePremium()
        logAnalyticsEvent(
            if (counter == 1) "Home_IAP_Param" else "Setting_IAP_Param",
            "Show_Check",
            "Show_Check"
        )
    }

    private fun onBackClick(clicked: View) {
        this@RemoveAdsFragment.view?.let {
            // Popping only while removeAdsFragment is the current destination stops a second tap
            // from popping an extra screen; the event is logged only when the pop happens.
            if (Navigation.findNavController(it).currentDestination?.id == R.id.removeAdsFragment) {
                Navigation.findNavController(it).popBackStack()
                logAnalyticsEvent(
                    if (counter == 1) "Home_IAP_Param" else "Setting_IAP_Param",
                    if (counter == 1) "Cancel_Check" else "Back_Check",
                    if (counter == 1) "Cancel_Check" else "Back_Check"
                )
            }
        }
    }

    private fun updateIapState(view: View) {
        // A bought state only changes the buy button label; the conversionTo text is copied
        // whatever the state.
        if (MainActivity2.isPurchased()) {
            requireView().findViewById<TextView>(ResourceIds.btnBuy).setText(R.string.purchased)
        }
        try{
            requireView().findViewById<TextView>(ResourceIds.tvConversionTo)?.let { it.text = conversionTo }
        }catch (_:Exception){}
    }

}
