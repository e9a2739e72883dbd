/*
 * Keeps the followed currencies, a base currency and an optional selected currency for a converter
 * screen. Each is published through LiveData, and the lists are saved in SharedPrefs. Rates arrive
 * through Utils.updateRate callbacks, which swap updated copies into the list by unit and save it
 * again. selectBaseCurrency changes the base for good and marks all rates unknown with -1.0.
 * changeBaseTemporarily keeps the previous base in savedBase until clearSelection restores it.
 * Check flags, in the repository map and the recent list, mark which currencies are followed.
 */
package app.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.currency.CurrencyRepository
import app.currency.model.Currency
import app.prefs.SharedPrefs
import com.teldavex.utils.Utils

class CurrencyViewModel(application: Application) : AndroidViewModel(application) {

    private val currencySaveKey = "currency_follow"
    private val baseCurrencyKey = "base_currency_follow"

    private var listRecentlyKey = "LIST_RECENTLY"
    private var baseRecentlyKey = "BASE_RECENTLY"

    /**
     * Chooses which of the two stored recent lists saveRecently and restoreRecently write to.
     */
    private var activeRecentlyKey: String = listRecentlyKey

    private val dataUtils = CurrencyRepository(application)

    val currencyListLiveData = MutableLiveData<ArrayList<Currency>>()
    val baseLiveData = MutableLiveData<Currency>()
    val recentlyLiveData = MutableLiveData<ArrayList<Currency>>()
    /**
     * Null while no currency is selected.
     */
    val selectedLiveData = MutableLiveData<Currency?>()

    var recentlyCurrencies: ArrayList<Currency> = ArrayList()
    var baseCurrency = Currency("USD")

    /**
     * Non-null only while a temporary base is in use; it holds the base to restore.
     */
    private var savedBase: Currency? = null
    private var currencies: ArrayList<Currency> = ArrayList()

    private val utils = Utils()

    /**
     * Starts at 0, so the first refreshRatesIfStale runs a full update.
     */
    private var lastUpdateTime: Long = 0
    private var hasLoadedInitial = false

    init {
        loadBaseCurrency()
    }

    private fun updateAllRates() {

        // The list is saved once as many answers have arrived as the list held at the start; with
        // an empty list nothing is saved here.
        var remaining = currencies.size
        val selected = selectedLiveData.value

        currencies.forEach {

            utils.updateRate(it, baseCurrency, object : Utils.Callback {

                override fun onCurrencyUpdated(curChanged: Currency) {

                    replaceCurrency(currencies, curChanged)

                    Log.d("updateBase", "$curChanged   $selected")

                    if (curChanged.unit == selected?.unit) {
                        Log.d("updateBase2", "$curChanged   $selected")
                        val newPick = curChanged.copy(isUpdateValue = false)
                        selectedLiveData.postValue(newPick)
                    }

                    remaining--

                    if (remaining == 0) {
                        SharedPrefs.put(currencySaveKey, currencies)
                    }
                }
            })
        }

        // The selected currency gets its own request, so its rate follows the base even when it is
        // not in the list.
        selectedLiveData.value?.let { current ->

            utils.updateRate(current, baseCurrency, object : Utils.Callback {

                override fun onCurrencyUpdated(curChanged: Currency) {
                    val newPick = curChanged.copy(isUpdateValue = false)
                    selectedLiveData.postValue(newPick)
                }
            })
        }
    }

    private fun updateSingleRate(currency: Currency) {

        utils.updateRate(currency, baseCurrency, object : Utils.Callback {

            override fun onCurrencyUpdated(curChanged: Currency) {
                replaceCurrency(currencies, curChanged)
                SharedPrefs.put(currencySaveKey, currencies)
            }
        })
    }

    private fun markRecentlyChecked(target: Currency, checked: Boolean) {
        // Only the first entry with a matching unit changes; with no match the list is untouched.
        for (i in recentlyCurrencies) {
            if (i.unit == target.unit) {
                i.check = checked
                break
            }
        }
    }
    private fun updateSelectedAmount(baseAmount: Double, isUpdateValue: Boolean = true) {
        // The selected object is changed in place and set again, e.g. baseAmount 100 at rate 0.9
        // gives 90. setValue must be called on the main thread.
        selectedLiveData.value?.let { selected ->
            selected.value = baseAmount * selected.rate
            selected.isUpdateValue = isUpdateValue
            selectedLiveData.setValue(selected)
        }
    }

    private fun replaceCurrency(list: ArrayList<Currency>, curChanged: Currency) {

        val newList = ArrayList<Currency>()

        currencyListLiveData.postValue(currencies)

        // The new list keeps the order and puts curChanged in place of each item with the same
        // unit.
        for (item in list) {

            if (curChanged.unit == item.unit) {
                newList.add(curChanged)
            } else {
                newList.add(item)
            }
        }

        currencies = newList
        currencyListLiveData.postValue(newList)
    }

    private fun saveRecently(currency: Currency) {

        val old = SharedPrefs.get(activeRecentlyKey, ArrayList<Currency>()) as ArrayList<Currency>
        val updated = ArrayList<Currency>()

        // The currency goes first, marked as recent, followed by at most four older entries of
        // other units. For example, old [EUR, USD, GBP, JPY, CHF, CAD] plus USD gives [USD, EUR,
        // GBP, JPY, CHF].
        updated.add(currency.copy(isRecently = true))

        for (i in old) {
            if (i.unit != currency.unit && updated.size < 5) {
                updated.add(i)
            }
        }

        SharedPrefs.put(activeRecentlyKey, updated)
    }

    private fun canAddCurrency(currency: Currency): Boolean {

        if (currencies.size == 10) {
            Toast.makeText(getApplication<Application>(), "Max 10 item", Toast.LENGTH_LONG).show()
            return false
        }

        // A unit missing from the repository map is allowed; only one already checked there is
        // refused.
        val finded = dataUtils.getCurrencyMap()[currency.unit]

        if (finded != null && finded.check) return false

        return true
    }

    private fun isSelected(currency: Currency): Boolean {
        val finded = dataUtils.getCurrencyMap()[currency.unit]
        return finded != null && finded.check
    }

    private fun loadBaseCurrency() {
        // Falls back to the repository default when no base has been saved.
        val base = SharedPrefs.get(baseCurrencyKey, dataUtils.getDefaultCurrency()) as Currency
        baseLiveData.postValue(base)
        baseCurrency = base
    }

    fun searchCurrencies(search: String) {
        recentlyLiveData.postValue(dataUtils.search(search))
    }

    fun selectBaseCurrency(currency: Currency) {

        saveRecently(currency)

        utils.clear()

        baseCurrency = currency

        // During a temporary change, the new base replaces the one to restore, so clearSelection
        // keeps this choice.
        if (savedBase != null) {
            savedBase = currency
        }

        // -1.0 marks each rate as unknown; refreshRatesIfStale requests again only those rates.
        currencies.forEach { it.rate = -1.0 }
        currencyListLiveData.postValue(currencies)
        baseLiveData.postValue(baseCurrency)

        selectedLiveData.value?.let {
            selectedLiveData.postValue(it.copy(isUpdateValue = false, value = 0.0))
        }

        updateAllRates()

        SharedPrefs.put(baseCurrencyKey, currency)
    }

    fun changeBaseTemporarily(currency: Currency) {
        // A second change keeps the base saved by the first, which clearSelection restores.
        if (savedBase == null) savedBase = baseCurrency.copy()
        baseCurrency = currency
        baseLiveData.postValue(currency)
    }

    fun setCurrencyList(listCurrency: List<Currency>) {
        currencies = ArrayList(listCurrency)
        currencyListLiveData.postValue(currencies)
        SharedPrefs.put(currencySaveKey, currencies)
    }

    fun publishRecentlyCurrencies() {
        recentlyLiveData.postValue(dataUtils.buildDisplayList(recentlyCurrencies))
    }

    fun restoreRecently(listRecentlyOld: ArrayList<Currency>) {
        // The given list object itself becomes recentlyCurrencies and is saved under the active
        // key.
        recentlyCurrencies = listRecentlyOld
        SharedPrefs.put(activeRecentlyKey, listRecentlyOld)
    }

    fun setCurrencyChecked(currency: Currency, isUpdateValue: Boolean = false) {
        currency.isUpdateValue = isUpdateValue
        selectedLiveData.setValue(currency)
    }

    fun applyRateChange(baseAmount: Double, isUpdateValue: Boolean = false) {
        baseCurrency.value = baseAmount
        savedBase?.value = baseAmount
        // The base is posted only when isUpdateValue is true, and the selected currency gets the
        // opposite flag.
        if (isUpdateValue) baseLiveData.setValue(baseCurrency)
        // Each value is rate times the base amount, e.g. 50 at rate 1.1 gives 55.
        currencies.forEach { it.value = it.rate * baseAmount }
        currencyListLiveData.postValue(currencies)
        updateSelectedAmount(baseAmount, !isUpdateValue)
    }

    fun refreshRatesIfStale() {
        val time = System.currentTimeMillis() - lastUpdateTime
        // A full refresh runs at most every five minutes (300,000 ms). In between, only currencies
        // with rate -1.0 are requested, one by one.
        if (time >= 5 * 60 * 1000) {
            updateAllRates()
            lastUpdateTime = System.currentTimeMillis()
        } else {
            currencies.forEach {
                if (it.rate == -1.0) updateSingleRate(it)
            }
        }
    }

    fun addCurrency(currency: Currency) {

        if (!canAddCurrency(currency)) return

        saveRecently(currency)
        markRecentlyChecked(currency, true)
        // Checking the unit in the map makes canAddCurrency refuse a second add of it.
        dataUtils.getCurrencyMap()[currency.unit]?.check = true
        recentlyLiveData.postValue(dataUtils.buildDisplayList(recentlyCurrencies))
        currencies.add(currency)
        currencyListLiveData.postValue(currencies)
        utils.updateRate(currency, baseCurrency, object : Utils.Callback {
            override fun onCurrencyUpdated(curChanged: Currency) {
                replaceCurrency(currencies, curChanged)
                SharedPrefs.put(currencySaveKey, currencies)
            }
        })

        // The list is saved now with the current rate, and saved again once the rate callback
        // replaces the entry.
        SharedPrefs.put(currencySaveKey, currencies)

    }

    fun loadCurrencies() {

        // The saved list is read on the first load only; later loads keep the rates that arrived since.
        val list = if (hasLoadedInitial) currencies else SharedPrefs.get(currencySaveKey, dataUtils.getEuroCurrencies()) as ArrayList<Currency>

        // Clearing every check and then checking each listed unit rebuilds the followed flags from
        // the list.
        dataUtils.clearChecks()

        list.forEach { c ->
            c.value = baseCurrency.value * c.rate
            markRecentlyChecked(c, true)
            dataUtils.getCurrencyMap()[c.unit]?.check = true
        }

        recentlyLiveData.setValue(dataUtils.buildDisplayList(recentlyCurrencies))

        currencies = list
        currencyListLiveData.postValue(list)

        if (!hasLoadedInitial) {
            // Only the first load requests rates.
            updateAllRates()
            hasLoadedInitial = true
        }
    }

    fun loadRecentlyCurrencies() {

        // Saves now go to the base-recent key; the loaded entries keep their stored check flags.
        activeRecentlyKey = baseRecentlyKey

        val list = SharedPrefs.get(activeRecentlyKey, ArrayList<Currency>()) as ArrayList<Currency>

        recentlyCurrencies = list
    }

    fun resetRecentlyChecked() {

        // Saves go back to the list key, and every loaded entry's check is cleared in memory only.
        activeRecentlyKey = listRecentlyKey

        val list = SharedPrefs.get(activeRecentlyKey, ArrayList<Currency>()) as ArrayList<Currency>

        recentlyCurrencies = list

        recentlyCurrencies.forEach {
            it.check = false
        }
    }

    fun removeCurrency(currency: Currency) {

        // Only currencies checked in the repository map are removed.
        if (!isSelected(currency)) return

        markRecentlyChecked(currency, false)
        dataUtils.getCurrencyMap()[currency.unit]?.check = false
        recentlyLiveData.postValue(dataUtils.buildDisplayList(recentlyCurrencies))

        for (i in currencies.indices) {
            if (currencies[i].unit == currency.unit) {
                currencies.removeAt(i)
                // break stops after the first match, so the loop never indexes past the shrunken
                // list.
                break
            }
        }

        currencyListLiveData.postValue(currencies)

        SharedPrefs.put(currencySaveKey, currencies)
    }

    fun clearSelection() {

        selectedLiveData.setValue(null)

        // The base kept by changeBaseTemporarily, if any, comes back. savedBase is then cleared,
        // so the next temporary change saves afresh.
        savedBase?.let {
            baseCurrency = it
        }

        baseLiveData.postValue(baseCurrency)

        updateSelectedAmount(baseCurrency.value, true)

        savedBase = null
    }
}
