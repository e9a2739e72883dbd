/*
 * Collects picked locations and publishes them as one list once exactly two have been added,
 * alongside finished and enabled flags.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.currency.model.FloatPoint

class LocationViewModel (application: Application) : AndroidViewModel(application) {

    val finishedLiveData = MutableLiveData<Boolean>()
    val locationsLiveData = MutableLiveData<ArrayList<FloatPoint>>()
    val enabledLiveData = MutableLiveData<Boolean>()
    private var selectedLocations = ArrayList<FloatPoint>()
    var loading = false

    fun addLocation(location: FloatPoint) {
        selectedLocations.add(location)
        // The list is published only when the second point arrives. A third add publishes nothing
        // until clearLocations starts a new list.
        if (selectedLocations.size == 2) {
            locationsLiveData.postValue(selectedLocations)
        }
    }

    fun notifyFinished() {
        finishedLiveData.postValue(true)
    }

    fun setEnabled(enabled: Boolean) {
        enabledLiveData.setValue(enabled)
    }

    fun clearLocations() {
        // A new list is made, so the object already posted to observers is not changed afterwards.
        selectedLocations = ArrayList()
        locationsLiveData.postValue(ArrayList())
    }
}
