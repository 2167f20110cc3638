/*
 * Exposes location data to the UI through LiveData. Each public method runs a LocationModel call
 * inside wrapExecute and stores the result in one of the three LiveData fields, so screens observe
 * those fields instead of getting return values.
 */
package com.elnorio.meirishuiyinxiangji.location

import androidx.lifecycle.MutableLiveData

import com.elnorio.meirishuiyinxiangji.db.CustomLocationEntity
import com.sybeza.base.AbsViewModel

class LocationViewModel : AbsViewModel() {

    /**
     * Built lazily, so no LocationModel exists until one of the methods first runs.
     */
    private val locationModel by lazy { LocationModel() }
    val locationVoListLiveData = MutableLiveData<List<LocationVo>>()
    val saveCustomLocationLiveData = MutableLiveData<Boolean>()
    val poiSearchByNameLiveData = MutableLiveData<List<String>>()

    fun getNearbyLocation() {
        wrapExecute {
            locationVoListLiveData.value = locationModel.nearbyLocation()
        }
    }

    fun saveCustomLocation(locationName: String) {
        wrapExecute {
            locationModel.saveCustomLocation(locationName)
            // This line is only reached after saveCustomLocation returns; if the save throws,
            // observers never receive true.
            saveCustomLocationLiveData.value = true
        }
    }

    fun deleteCustomLocation(customLocationEntity: CustomLocationEntity) {
        wrapExecute {
            locationModel.deleteCustomLocation(customLocationEntity)
            // The list is reloaded after the delete so that the removed custom entry drops out of
            // locationVoListLiveData.
            locationVoListLiveData.value = locationModel.nearbyLocation()
        }
    }

    fun poiSearchByName(key: String, city: String) {
        wrapExecute {
            poiSearchByNameLiveData.value = locationModel.poiSearchByName(key, city)
        }
    }

}
