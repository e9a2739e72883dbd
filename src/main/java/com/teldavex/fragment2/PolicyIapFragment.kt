/*
 * Shows the fragment_policy_iap layout and, once its view exists, fills the tvCurrentIap text from
 * the current_iap string resource; it keeps no state and reads nothing else.
 */
package com.teldavex.fragment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.config.ResourceIds
import currency.currencyconverter.currencyexchangeapp.R

class PolicyIapFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_policy_iap, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() gives the view just inflated by onCreateView, so the lookup works from
        // this point on.
        requireView().findViewById<TextView>(ResourceIds.tvCurrentIap).apply {
            setText(getString(R.string.current_iap))
        }
    }
}
