/*
 * Shows the splash layout and logs a Splash_Show analytics event once its view exists. Attaching
 * it to a host that does not implement SplashListener throws. The host activity must therefore
 * declare that interface, even though it has no methods and no callback is made through it.
 */
package app.chart2

import com.teldavex.fragment2.CurrencyBaseFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import currency.currencyconverter.currencyexchangeapp.R

class SplashFragment : CurrencyBaseFragment() {

    private var listener: SplashListener? = null

    interface SplashListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splat, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on each view creation, so a recreated view logs again.
        analytics?.logEvent("Splash_Show", Bundle())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SplashListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }
}
