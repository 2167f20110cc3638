// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// Tips are the places of the data file whose name contains the keyword; with cityLimit, only those in the
// query's city (name or city code).
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public List<Tip> requestInputtips() throws AMapException {
        List<AMapData.Place> all;
        try {
            all = AMapData.places();
        } catch (IllegalStateException e) {
            throw new AMapException(e.getMessage(), e);
        }
        String keyword = query.keyword == null ? "" : query.keyword;
        boolean limit = query.getCityLimit() && query.city != null && !query.city.isEmpty();
        List<Tip> tips = new ArrayList<>();
        for (AMapData.Place p : all) {
            if (p.name.contains(keyword) && (!limit || p.inCity(query.city))) tips.add(new Tip(p.name));
        }
        return tips;
    }
}
