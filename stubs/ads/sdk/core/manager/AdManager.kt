// Stand-in for the ad manager of the maker's ads SDK (not served): only what app.chart2.HomeFragment calls.
package ads.sdk.core.manager

interface AdManager {
    fun show()
}
