/*
 * Keeps ads for one ad type preloaded into the shared cache database, one platform at a time, by
 * sending requests through a request manager and storing the adapters that load. Non-banner groups
 * run on their own: launch, after an optional delay, starts a timer loop. Each tick tries the next
 * platform in round-robin order and re-arms the timer with a delay chosen from the strategy.
 * Banner groups are manual and only send a request when loadAd is called. The request manager
 * reports back through the DGAdRequestMgrLisener methods, which cache loaded adapters and pass
 * outcomes on to the group's own listener. setSdkIds must be called before any cache or request
 * method, because every lookup maps a platform to its sdk id through that map.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DGAdCacheGroup implements DGAdRequestMgr.DGAdRequestMgrLisener {
    private DGAdType mAdType;

    private ArrayList<String> mPlatforms;
    private DGAdStrategy mStrategy;
    private Map<String, String> mSdkIds;

    private boolean mRunning = false;
    private boolean mDiscardTimeout = false;
    private boolean mIsSubs = false;
    private boolean mManual = false;

    /**
     * Set once a manual waterfall has tried its last platform; loadAd(false) then refuses to run
     * until a call with reset clears it.
     */
    private boolean mManualRound = false;

    /**
     * Index of the next platform to try. The timer loop and loadAd share it, and both wrap it back
     * to 0 at the end of a pass.
     */
    private int mIndex = 0; // round robin
    /**
     * Delay for the next schedule timer. cacheNext sets it after each tick: the request interval
     * within a pass, the round interval after a full pass.
     */
    private long mDelay = 0L; // for timer
    private DGAdTimer mScheduleTimer = null;
    private DGAdTimer mLaunchTimer = null;
    /**
     * Timeouts given to DGAdRequest.build for automatic groups; manual groups pass 0 for both.
     */
    private static final long sTimeout = 5000L;
    private static final long sDeathTimeout = 10000L;

    private DGAdCacheGroupLisener mListener;
    private DGAdRequestMgr mRequestMgr;

    /**
     * Copies the platform array into a mutable list and makes banner groups manual; sdk ids are
     * not set here.
     */
    public static DGAdCacheGroup build(
            String[] platforms,
            DGAdType adType,
            DGAdStrategy strategy,
            DGAdRequestMgr requestMgr,
            DGAdCacheGroupLisener listener) {
        DGAdCacheGroup group = new DGAdCacheGroup();
        group.mAdType = adType;
        group.mStrategy = strategy;
        group.mListener = listener;
        group.mRequestMgr = requestMgr;

        group.mPlatforms = new ArrayList<String>(Arrays.asList(platforms));

        if(adType.isBanner()) {
            group.mManual = true;
        }

        return group;
    }

    public boolean isRuning() {
        return mRunning;
    }
    public boolean isManual() {
        return mManual;
    }
    public boolean isManualRound() {
        return mManualRound;
    }

    /**
     * Does nothing while already running. Manual groups only set mRunning, which shouldCache needs
     * before loadAd can send anything. With a positive start interval, a one-shot timer defers
     * _launch. The timer clears its own field first, so resume then starts the schedule instead of
     * resuming a finished launch timer.
     */
    public void launch() {
        if(mRunning) return;
        mRunning = true;

        if(isManual()) return;

        if(mStrategy.getStartInterval() > 0) {
            if(mLaunchTimer == null) {
                DGAdLog.d("launch delay:%d %s", mStrategy.getStartInterval(), mStrategy.getGrade());
                mLaunchTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        mLaunchTimer = null;
                        _launch();
                    }
                }, mStrategy.getStartInterval(), false);
                mLaunchTimer.scheduleNow();
            }
        } else {
            _launch();
        }
    }
    /**
     * mRunning stays true so resume can restart. A pending launch timer is paused and kept; the
     * schedule timer is dropped and rebuilt by resume with the current mDelay.
     */
    public void pause() {
        if(!mRunning) return;

        if(mLaunchTimer != null) {
            mLaunchTimer.pause();
        }

        stopSchedule();
    }
    public void resume() {
        if(!mRunning) return;

        if(mLaunchTimer != null) {
            mLaunchTimer.resume();
        } else {
            startSchedule();
        }
    }
    /**
     * Cancels the requests registered with this group as listener, so no more request callbacks
     * reach it. Cached adapters are left in the database.
     */
    public void stop() {
        stopSchedule();

        if(mLaunchTimer != null) {
            mLaunchTimer.invalidate();
            mLaunchTimer = null;
        }

        mRunning = false;

        mRequestMgr.cancelAllRequestByLisener(this);
    }
    /**
     * Also pops and invalidates every cached adapter for this group's platforms. mRequestMgr is
     * nulled, so the group must not be used for requests afterwards.
     */
    public void invalidate() {
        stop();
        drainCache();
        mRequestMgr = null;
    }

    /**
     * Sends at most one request per call, skipping platforms that cachePlatform refuses. Example
     * with [A,B,C]: A is refused and B is requested, so mIndex is 2. A later call once B is no
     * longer pending tries C, mIndex reaches 3 and wraps to 0, and mManualRound is set even while
     * C's request is still in flight.
     */
    public void loadAd(boolean reset) {
        if(!isManual()) {
            DGAdLog.e( "只有手动模式下才支持!" );
            return;
        }

        if(reset) {
            mIndex = 0;
            mManualRound = false;
        } else {
            if(mManualRound) {
                DGAdLog.e( "瀑布流已经全部加载失败!" );
                return;
            }
        }

        // In manual mode this is false while any platform has a cached ad or a pending request, so
        // only one manual request is ever outstanding.
        if(shouldCache()) {
            while (mIndex < mPlatforms.size()) {
                String platform = mPlatforms.get(mIndex++);
                if (cachePlatform(platform)) {
                    DGAdLog.d("loadAd:index=%d,platformId=%s", mIndex-1, platform);
                    break;
                }
            }

            if (mIndex >= mPlatforms.size()) {
                mIndex = 0;
                mManualRound = true;
            }
        } else {
            DGAdLog.d("loadAd: should not cache now!");
        }
    }

    public boolean hasCached() {
        for(String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            if(DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Considers only platforms whose configured platform reports a hit for the given value,
     * checked in list order.
     */
    public boolean hasCacheByPlatforms(long platforms) {
        for(int i=0; i<mPlatforms.size(); ++i) {
            String platform = mPlatforms.get(i);
            if(DGAdConfig.getAdPlatform(platform).isPlatformHit(platforms)) {
                String sdkId = mSdkIds.get(platform);
                if(DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
                    return true;
                }
            }
        }
        return false;
    }
    public int getCacheCount() {
        int count = 0;
        for(String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            if(DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
                ++ count;
            }
        }
        return count;
    }
    /**
     * Takes from the first platform in list order that has a cached ad, so earlier platforms come
     * first; returns null when none has one.
     */
    public DGAdAdapter popCache() {
        for(int i=0; i<mPlatforms.size(); ++i) {
            String platform = mPlatforms.get(i);
            String sdkId = mSdkIds.get(platform);

            DGAdAdapter adpt = DGAdCacheDataBase.getInstance().popCache(mAdType, sdkId);
            if (adpt != null) {
                return adpt;
            }
        }

        DGAdLog.e("popCache empty!");
        return null;
    }
    public DGAdAdapter popCacheByPlatforms(long platforms) {
        for(int i=0; i<mPlatforms.size(); ++i) {
            String platform = mPlatforms.get(i);
            if(DGAdConfig.getAdPlatform(platform).isPlatformHit(platforms)) {
                String sdkId = mSdkIds.get(platform);
                DGAdAdapter adpt = DGAdCacheDataBase.getInstance().popCache(mAdType, sdkId);
                if(adpt != null) return adpt;
            }
        }
        return null;
    }
    public DGAdStrategy getStrategy() {
        return mStrategy;
    }
    public ArrayList<String> getPlatforms() {
        return mPlatforms;
    }
    public DGAdCacheGroupLisener getLisener() {
        return mListener;
    }
    public Map<String, String> getSdkIds() {
        return mSdkIds;
    }
    public void setSdkIds(Map<String, String> sdkIds) {
        mSdkIds = sdkIds;
    }

    public boolean getDiscardTimeout() {
        return mDiscardTimeout;
    }
    public void setDiscardTimeout(boolean discard) {
        mDiscardTimeout = discard;
    }
    public boolean isSubs() {
        return mIsSubs;
    }
    public void setIsSubs(boolean subs) {
        mIsSubs = subs;
    }

    private void drainCache() {
        for(String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            ArrayList<DGAdAdapter> caches = DGAdCacheDataBase.
                    getInstance().popAllCaches(mAdType, sdkId);

            if(caches != null) {
                for(int i=0; i<caches.size(); ++i) {
                    caches.get(i).invalidate();
                }
            }
        }
    }
    /**
     * Starts a pass from the first platform and runs the first tick at once; onSchedule then arms
     * the repeating timer.
     */
    private void _launch() {
        if(mPlatforms.isEmpty()) {
            DGAdLog.e("_launch: no platforms!");
            return;
        }

        mIndex = 0;
        mDelay = mStrategy.getRequestInterval();
        onSchedule(null);
    }
    /**
     * Each one-shot timer runs onSchedule, which replaces the timer, so the loop continues with a
     * newly chosen delay on every tick. The null check keeps a second timer from being created.
     */
    private void startSchedule() {
        if(isManual()) return;

        if(mScheduleTimer == null) {
            DGAdLog.d("startSchedual with delay:%d", mDelay);

            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mDelay, false);

            mScheduleTimer.scheduleNow();
        }
    }
    /**
     * cacheNext runs first so the new timer uses the updated mDelay.
     */
    private void onSchedule(DGAdTimer timer) {
        cacheNext();

        stopSchedule();
        startSchedule();
    }
    private void stopSchedule() {
        if(mScheduleTimer != null) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }
    private void pushCache(DGAdAdapter adpt) {
        DGAdCacheDataBase.getInstance().pushCache(adpt);
    }
    private boolean isOnCache(String platform) {
        String sdkId = mSdkIds.get(platform);
        return DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId);
    }
    private boolean isOnRequest(String platform) {
        String sdkId = mSdkIds.get(platform);
        return mRequestMgr.hasRequest(sdkId);
    }
    /**
     * Automatic groups with a saturation stop once that many platforms have a cached ad; with
     * saturation 2 and two cached, this returns false. With saturation 0, caching goes on while
     * any platform lacks an ad.
     */
    private boolean shouldCache() {
        if(!mRunning) return false;
        if(mListener != null && mListener.isPaused(this)) return false;

        if(isManual()) {
            for(int i=0; i<mPlatforms.size(); ++i) {
                if(isOnCache(mPlatforms.get(i))) {
                    return false;
                }
                if(isOnRequest(mPlatforms.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            if(mStrategy.getSaturation() > 0) {
                return getCacheCount() < mStrategy.getSaturation();
            } else {
                for(int i=0; i<mPlatforms.size(); ++i) {
                    if(!isOnCache(mPlatforms.get(i))) {
                        return true;
                    }
                }

                DGAdLog.d("mPlatforms=%d", mPlatforms.size());
                return false;
            }
        }
    }
    /**
     * For interstitial and rewarded video, a sdk id that DGAdAdapter reports in use is skipped.
     * Platforms already cached or pending are skipped next. The listener decides last, and with no
     * listener nothing is cached.
     */
    private boolean shouldCache(String platform) {
        String sdkId = mSdkIds.get(platform);
        if(DGAdType.Interstitial == mAdType || DGAdType.RewardedVideo == mAdType) {
            if (DGAdAdapter.isIdInUse(sdkId)) {
                return false;
            }
        }

        if(isOnCache(platform)) {
            return false;
        }
        if(isOnRequest(platform)) {
            return false;
        }

        return mListener != null && mListener.shouldCache(platform);
    }
    /**
     * When shouldCache is false, neither mIndex nor mDelay changes, so the next timer repeats the
     * previous delay.
     */
    private void cacheNext() {
        if(shouldCache())
        {
            while (mIndex < mPlatforms.size()) {
                String platform = mPlatforms.get(mIndex++);
                if (cachePlatform(platform)) break;
            }

            // The pass is not yet finished, so the next tick continues after the platform just
            // requested.
            if (mIndex < mPlatforms.size()) {
                // stretch the interval (multiple is in thousandths) while something is already cached
                if(mStrategy.getDelayMultiple() > 1000L && (hasCached())) {
                    mDelay = mStrategy.getRequestInterval() * (mStrategy.getDelayMultiple()) / 1000L;
                    DGAdLog.d("cacheNext delay: %s %d x %d -> %d", mAdType, mStrategy.getRequestInterval(), mStrategy.getDelayMultiple(), mDelay);
                } else {
                    mDelay = mStrategy.getRequestInterval();
                }
            } else {
                // The end of the list was reached, even if the last platform was just requested,
                // so the next tick waits the round interval and starts over.
                mIndex = 0;
                mDelay = mStrategy.getRoundInterval();
            }
        }
    }
    /**
     * Returns true only when a request was queued. A null adapter returns false so the caller
     * moves on to the next platform.
     */
    private boolean cachePlatform(String platform) {
        if(shouldCache(platform)) {
            DGAdLog.d("cachePlatform:%s, ad=%s", platform, mAdType);

            DGAdAdapter adpt = mListener.adapterForPlatform(platform);
            if (adpt != null) {
                adpt.setIsSubs(mIsSubs);
                adpt.setGrade(mStrategy.getGrade());
                adpt.setFrozenMs(mStrategy.getFrozenMs());
                adpt.setFrozenReqNums(mStrategy.getFrozenReqNums());

                DGAdRequest req = DGAdRequest.build(adpt, this,
                        isManual()?0:sTimeout, isManual()?0:sDeathTimeout);
                // The sdk id is the request id, which isOnRequest and onRequestWillSent use for
                // their lookups.
                req.setRequestId(mSdkIds.get(platform));

                mRequestMgr.addRequest(req);
                return true;
            } else {
                DGAdLog.e("adapterForPlatform %s is null!", platform);
            }
        }
        return false;
    }
    ////////  DGAdRequestMgrLisener
    @Override
    public void onRequestLoaded(DGAdRequest request) {
        // The adapter moves into the cache database. The request's reference is cleared only after
        // the listener has seen it.
        pushCache(request.getAdapter());

        if(mListener != null) {
            mListener.onRequestLoaded(request);
        }

        request.setAdapter(null);
    }
    @Override
    public void onRequestFailed(DGAdRequest request, String reason) {
        if(mListener != null) {
            mListener.onRequestFailed(request, reason);
        }

        request.invalidate();
    }
    @Override
    public DGAdRequestMgr.DGAdRequestCode onRequestWillSent(DGAdRequest request) {
        if(DGAdType.Interstitial == mAdType || DGAdType.RewardedVideo == mAdType) {
            if (DGAdAdapter.isInUse(request.getAdapter())) {
                return DGAdRequestMgr.DGAdRequestCode.Skip;
            }
        }

        if(DGAdCacheDataBase.getInstance().hasCache(mAdType, request.getRequestId())) {
            return DGAdRequestMgr.DGAdRequestCode.Discard;
        }

        if(DGAdAdapter.getSdkFrozenMs(request.getAdapter().sdkPlacementId()) > 0L) {
            return DGAdRequestMgr.DGAdRequestCode.Skip;
        }

        if(mListener != null) {
            if(!mListener.shouldCacheAdpater(request.getAdapter())) {
                return DGAdRequestMgr.DGAdRequestCode.Discard;
            }
        }

        return DGAdRequestMgr.DGAdRequestCode.Send;
    }
    @Override
    public void onRequestDiscarded(DGAdRequest request) {
        // Discarded requests are invalidated without telling the listener.
        request.invalidate();
    }
    @Override
    public void onRequestTimeout(DGAdRequest request) {
        if(mDiscardTimeout) {
            if(mListener != null) {
                mListener.onRequestFailed(request, "onRequestTimeout");
            }
            request.invalidate();
        }
    }
    @Override
    public void onRequestDead(DGAdRequest request) {
        // A dead request is always reported to the listener as a failure and then invalidated.
        if(mListener != null) {
            mListener.onRequestFailed(request, "onRequestDead");
        }
        request.invalidate();
    }

    //////////////// interface
    public interface DGAdCacheGroupLisener {
        boolean isPaused(DGAdCacheGroup group);
        boolean shouldCacheAdpater(DGAdAdapter adpt);
        boolean shouldCache(String platform);
        DGAdAdapter adapterForPlatform(String platform);

        void onRequestLoaded(DGAdRequest request);
        void onRequestFailed(DGAdRequest request, String errorMsg);
    }
}
