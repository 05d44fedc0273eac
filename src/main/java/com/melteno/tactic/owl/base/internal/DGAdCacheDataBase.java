package com.melteno.tactic.owl.base.internal;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.max.DGAdMaxAdAdapter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of the loaded adapters of every source, per ad type, highest price first.
 * Invalidated adapters are skipped and dropped.
 */
public class DGAdCacheDataBase {
    private static DGAdCacheDataBase sInstance;

    public static synchronized DGAdCacheDataBase getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdCacheDataBase();
        }
        return sInstance;
    }

    private final Map<DGAdType, List<DGAdAdapter>> mCaches = new EnumMap<>(DGAdType.class);
    private final List<DGAdCacheMgr> mCacheMgrs = new ArrayList<>();

    private List<DGAdAdapter> cachesOf(DGAdType type) {
        List<DGAdAdapter> caches = mCaches.get(type);
        if (caches == null) {
            caches = new ArrayList<>();
            mCaches.put(type, caches);
        }
        return caches;
    }

    public void pushCache(DGAdAdapter adapter) {
        List<DGAdAdapter> caches = cachesOf(adapter.getAdInfo().getAdType());
        caches.remove(adapter);
        // Placed after every entry of the same or a higher price
        int index = 0;
        while (index < caches.size() && caches.get(index).getEcpm() >= adapter.getEcpm()) {
            index++;
        }
        caches.add(index, adapter);
    }

    private static boolean isHit(DGAdAdapter adapter, Long grades, Long platforms) {
        DGAdGrade grade = adapter.getAdInfo().getAdGrade();
        return (platforms == null || adapter.getPlatform().isHit(platforms))
                && (grades == null || (grade != null && grade.isHit(grades)));
    }

    /**
     * The highest-priced valid adapter whose platform is in the mask (null: any), taken out of the
     * cache; null when there is none.
     */
    public DGAdAdapter popCache(DGAdType type, Long platforms) {
        Iterator<DGAdAdapter> it = cachesOf(type).iterator();
        while (it.hasNext()) {
            DGAdAdapter adapter = it.next();
            if (adapter.isInvalidated()) {
                it.remove();
            } else if (isHit(adapter, null, platforms)) {
                it.remove();
                return adapter;
            }
        }
        return null;
    }

    public int count(DGAdType type, Long grades, Long platforms) {
        int count = 0;
        for (DGAdAdapter adapter : cachesOf(type)) {
            if (!adapter.isInvalidated() && isHit(adapter, grades, platforms)) {
                count++;
            }
        }
        return count;
    }

    // MAX counts the MAX ads, every other median the network adapters
    public int count(DGAdType type, DGAdMedian median) {
        int count = 0;
        for (DGAdAdapter adapter : cachesOf(type)) {
            if (!adapter.isInvalidated() && (adapter instanceof DGAdMaxAdAdapter) == (median == DGAdMedian.Max)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops the invalidated adapters of the type and has its cache managers request what is
     * missing at once.
     */
    public void refresh(DGAdType type) {
        Iterator<DGAdAdapter> it = cachesOf(type).iterator();
        while (it.hasNext()) {
            if (it.next().isInvalidated()) {
                it.remove();
            }
        }
        for (DGAdCacheMgr cacheMgr : new ArrayList<>(mCacheMgrs)) {
            if (cacheMgr.getAdType() == type) {
                cacheMgr.fill();
            }
        }
    }

    // Empties the type's cache, e.g. when the type is disabled
    public void clear(DGAdType type) {
        for (DGAdAdapter adapter : cachesOf(type)) {
            adapter.invalidate();
        }
        cachesOf(type).clear();
    }

    void addCacheMgr(DGAdCacheMgr cacheMgr) {
        if (!mCacheMgrs.contains(cacheMgr)) {
            mCacheMgrs.add(cacheMgr);
        }
    }

    void removeCacheMgr(DGAdCacheMgr cacheMgr) {
        mCacheMgrs.remove(cacheMgr);
    }
}
