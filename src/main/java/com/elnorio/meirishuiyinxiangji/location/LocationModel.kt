/*
 * Supplies location data for the picker through AbsModel's launch, with each block ending in the
 * value it produces. nearbyLocation merges saved custom locations from the local database with
 * AMap POIs around the current position. poiSearchByName returns AMap input-tip names for a
 * keyword. The save and delete methods change the same custom-location table that nearbyLocation
 * reads, so a later nearbyLocation call reflects them.
 */
package com.elnorio.meirishuiyinxiangji.location

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.elnorio.meirishuiyinxiangji.db.ClockCameraDatabase
import com.elnorio.meirishuiyinxiangji.db.CustomLocationEntity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.ConfigSingleton
import com.sybeza.base.AbsModel

class LocationModel : AbsModel() {
    //获取自定义位置列表和附近位置列表
    //需要异步加载
    suspend fun nearbyLocation() = launch {
        // Custom locations are added first and nearby POIs after, so saved entries always lead the
        // list.
        val data: MutableList<LocationVo> = ArrayList()
        //数据库查询
        val database: ClockCameraDatabase = ClockCameraDatabase.getDatabase(
            ConfigSingleton.appContext
        )
        val customLocationDao = database.customLocationDao()
        val allCustomLocation = customLocationDao.getAllCustomLocation()
        allCustomLocation.forEach { customLocationEntity ->
            data.add(LocationVo(customLocationEntity.locationName, customLocationEntity))
        }
        // Without a current address, the search is skipped and only custom locations are returned.
        LocationHelper.currentAddressBean?.let {
            // The keyword and type are empty, so results are limited only by city code and by the
            // search bound set below.
            val query = PoiSearch.Query("", "", it.cityCode)
            query.pageSize = 30 //最大返回30个
            query.pageNum = 0 //查询第几页数据
            val poiSearch = PoiSearch(ConfigSingleton.appContext, query)
            // The search is bounded to a 500-metre radius around the current latitude and
            // longitude.
            poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(it.latitude, it.longitude), 500)
            val poiResult = poiSearch.searchPOI()
            // POI entries carry only a title and no database entity, unlike custom entries.
            poiResult.pois.forEach { poiItem ->
                data.add(LocationVo(poiItem.title))
            }
        }
        data
    }

    /**
     * 通过关键字搜索POI
     */
    suspend fun poiSearchByName(key: String, city: String?) = launch {
        val data: MutableList<String> = ArrayList()
        val inputquery = InputtipsQuery(key, city)
        // With cityLimit set, tips are restricted to the given city, which may be null.
        inputquery.cityLimit = true
        val inputTips = Inputtips(ConfigSingleton.appContext, inputquery)
        val tips = inputTips.requestInputtips()
        // A null tips result leaves the list empty.
        tips?.forEach { tip ->
            data.add(tip.name)
        }
        data
    }

    /**
     * 保存自定义位置
     */
    suspend fun saveCustomLocation(locationName: String) =
            launch {
                val database: ClockCameraDatabase =
                    ClockCameraDatabase.getDatabase(ConfigSingleton.appContext)
                val customLocationDao = database.customLocationDao()
                // The new entity is created with id 0 and the current time in milliseconds.
                customLocationDao.insert(CustomLocationEntity(0, locationName, System.currentTimeMillis()))
            }

    /**
     * 删除自定义位置
     */
    suspend fun deleteCustomLocation(customLocationEntity: CustomLocationEntity) =
        launch {
            val database: ClockCameraDatabase =
                ClockCameraDatabase.getDatabase(ConfigSingleton.appContext)
            val customLocationDao = database.customLocationDao()
            // The entity passed in would typically be one attached to a custom LocationVo from
            // nearbyLocation.
            customLocationDao.delete(customLocationEntity)
        }
}
