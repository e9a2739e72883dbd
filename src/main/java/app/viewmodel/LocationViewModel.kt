package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.r
import app.currency.model.FloatPoint

class LocationViewModel (application: Application) : AndroidViewModel(application) {

    val finishedLiveData = r<Boolean>()
    val locationsLiveData = r<ArrayList<FloatPoint>>()
    val enabledLiveData = r<Boolean>()
    private var selectedLocations = ArrayList<FloatPoint>()
    var loading = false

    fun addLocation(location: FloatPoint) {
        selectedLocations.add(location)
        // Published only when exactly two locations are held. A third add does not publish again.
        if (selectedLocations.size == 2) {
            locationsLiveData.h(selectedLocations)
        }
    }

    fun notifyFinished() {
        finishedLiveData.h(true)
    }

    fun setEnabled(enabled: Boolean) {
        enabledLiveData.j(enabled)
    }

    fun clearLocations() {
        // A fresh list is assigned, so any list handed out earlier is not cleared in place.
        selectedLocations = ArrayList()
        locationsLiveData.h(ArrayList())
    }
}
