/*
 * Loads currency data from the myfile.txt asset when the repository is constructed, then serves it
 * as lookups, a sectioned display list and search results. loadCurrencies turns each JSON key and
 * its string array into a row, and builds a Currency only for rows with at least three entries.
 * Each built Currency goes into both the code-keyed map and the ordered list, so both hold the
 * same mutable objects. search scans the raw rows but returns the mapped objects. getRows rereads
 * the asset into the same rows list.
 */
package app.currency

import android.content.Context
import app.currency.model.Currency
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class CurrencyRepository(
    private val context: Context,
) {

    private val rows = ArrayList<ArrayList<String>>()
    private val currencyMap = HashMap<String, Currency>()
    private val currencies = ArrayList<Currency>()

    init{
        loadCurrencies()
    }

    private fun loadCurrencies() {
        val jsonString = readAsset("myfile.txt")
        val json = JSONObject(jsonString)
        var keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val row = ArrayList<String>()
            row.add(key)
            val jArray = json.getJSONArray(key)
            val length = jArray.length()
            for (i in 0 until length) {
                row.add(jArray.getString(i))
            }
            rows.add(row)
            // Only rows with a code and a name become currencies
            if (row.size > 2) {
                // A row holds the JSON key followed by that key's array elements. For example, key
                // "us" with ["USD","Dollar"] gives unit USD, linkImage flag_us.png and name
                // "Dollar " with a trailing space.
                val type = row[0]
                val code = row[1]
                val name = row[2]

                val currency = Currency(
                    unit = code,
                    linkImage = "flag_$type.png",
                    value = 1.0,
                    name = "$name "
                )
                // A repeated code replaces the map entry, while the list keeps both objects.
                currencyMap[code] = currency
                currencies.add(currency)
            }
        }
    }

    private fun readAsset(filename: String): String {
        var content = ""
        try {
            val inputStream = context.assets.open(filename)
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            // use closes the reader after the whole text has been read.
            content = reader.use(BufferedReader::readText)
        } catch (e: Exception) {
            // Any exception is printed, and the initial empty content is returned.
            e.printStackTrace()
        }
        return content
    }

    fun getDefaultCurrency(): Currency {
        // When the asset has no USD entry, this returns a new default Currency that is in neither
        // the map nor the list.
        return currencyMap["USD"] ?: Currency("USD")
    }

    /**
     * The result holds at most one element, the mapped EUR entry.
     */
    fun getEuroCurrencies(): ArrayList<Currency> {
        return ArrayList<Currency>().apply {
            currencyMap["EUR"]?.let {
                add(it)
            }
        }
    }

    /**
     * This returns the live internal map, so changes made by callers affect later lookups and
     * searches.
     */
    fun getCurrencyMap(): HashMap<String, Currency> {
        return currencyMap
    }

    /**
     * Entries with unit TEXT act as section headers. For example, 2 recent items and 30 currencies
     * give 1+2+1+30 = 34 entries, and with no recent items the Recently header is skipped.
     */
    fun buildDisplayList(listRecency: ArrayList<Currency>) : ArrayList<Currency>{
        val displayList = ArrayList<Currency>()
        if(listRecency.size > 0){
            displayList.add(Currency(unit = "TEXT", name = "Recently"))
            displayList.addAll(listRecency)
        }
        displayList.add(Currency(unit = "TEXT", name = "List"))
        displayList.addAll(currencies)
        return displayList
    }

    fun search(textSearch: String): ArrayList<Currency> {
        val result = ArrayList<Currency>()

        val search = textSearch.trim().lowercase()
        for (row in rows) {
            // Matching also checks the key, and break stops at the first hit, so each row adds at
            // most one Currency.
            for (value in row) {
                if ((value.lowercase().contains(search))) {
                    val code = row[1]
                    val cur: Currency? = currencyMap[code]
                    if (cur != null) {
                        result.add(cur)
                    }
                    break
                }
            }
        }
        return result
    }

    /**
     * check is reset on the shared objects, so the map and the display lists see the change too.
     */
    fun clearChecks() {
        for (item in currencies) {
            item.check = false
        }
    }

    fun getRows(): ArrayList<ArrayList<String>> {
        // Clearing first keeps the rows from doubling, and search then uses whatever this rebuilt
        // list holds.
        rows.clear()
        val jsonString = readAsset("myfile.txt")
        val json = JSONObject(jsonString)
        var keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val row = ArrayList<String>()
            row.add(key)
            val jArray = json.getJSONArray(key)
            val length = jArray.length()
            for (i in 0 until length) {
                row.add(jArray.getString(i))
            }
            // The shared rows are read again from the asset, replacing what they held.
            rows.add(row)
        }
        return rows
    }
}
