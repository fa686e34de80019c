package gw.api.cache2;

import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl;
import com.elnovio.pl.system.cache2.CacheContentsUtil;
import com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData;
import com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotDataImpl;
import com.elnovio.pl.system.cache2.CacheStatisticsSnapshot;
import com.elnovio.pl.system.cache2.CentipedeCacheStatisticsRollup;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.CacheStatisticsRollupSnapshot;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.util.GWBaseDateCoreEnhancement;
import gw.util.Pair;
import gw.util.StreamUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

final public class CacheInfoPageHelper implements IGosuClassObject {

  Date _timestamp;
  CacheStatisticsSnapshot[] _snapshots;
  int _numAges;
  // contents map has key is the "cache age" (how long has it been in the cache) and
  // the value, of type Pair, gives the age and a list of strings of data structure names and counts.
  HashMap<String,MutableReference<Integer>>[] _cacheContentsRaw; // from the cache - organized by age
  ArrayList<Pair<Integer,ArrayList<Pair<String,Integer>>>> _cacheContentsProcessed; // filtered by the largest and rest in other bucket
  Pair<Integer, ArrayList<Pair<String, Integer>>> _cacheContentsAcrossAges = null; // filtered by the largest and rest in other bucket AND combined across ages
  ArrayList<CacheStatisticsRollupSnapshotData> _lastWeekRollupSnapshot;
  int _numDaysOfRollupData;
  ArrayList<CacheStatisticsRollupSnapshotData> _todayRollupSnapshot;
  Date[] _timesOfDay;

  public static final CacheInfoPageHelper INSTANCE;

  static {
    // Runs before the shared instance is built. INSTANCE holds data loaded at class initialization
    // until reload is called.
    Bootstrap.init();
    INSTANCE = new CacheInfoPageHelper();
  }

  // returns a label for what is in the cache, as well as a count of how many things are in the cache
  public static String getCacheContentsLabel(Pair<Integer, ArrayList<Pair<String, Integer>>> contentsMap){
    // first get the sum of count
    int totalCountInThisCache = 0;
    ArrayList<Pair<String, Integer>> objectTypesAndCounts = contentsMap == null ? null : contentsMap.getSecond();
    if (objectTypesAndCounts != null) {
      for (Pair<String, Integer> objectTypeAndCount : objectTypesAndCounts) {
        totalCountInThisCache += objectTypeAndCount.getSecond();
      }
    }

    // now make the label
    Integer age = contentsMap == null ? null : contentsMap.getFirst();
    // A negative age marks contents combined across all ages.
    if (age != null && age < 0){
      return DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCache", DisplayKey.get("Java.Select.All"), Integer.valueOf(totalCountInThisCache));
    } else {
      return DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCache", age, Integer.valueOf(totalCountInThisCache));
    }
  }

  CacheInfoPageHelper(){
    // reload runs after _timesOfDay is filled, so the rollup snapshots built during construction
    // carry the times set below, as later reload calls do.
    _timesOfDay = new Date[CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY];
    Calendar todayCal = Calendar.getInstance();
    //create the data/times for the days
    for (int timeOfDayIndex = 0; timeOfDayIndex < CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY; timeOfDayIndex++) {
      Calendar timeCal = Calendar.getInstance();
      // Minutes since midnight for this slot. For example, with 90-minute rollups slot 3 is 270
      // minutes, which gives 4:30. Only the date, hour and minute are set; the other fields keep
      // the values from construction time. The dates stay fixed to the construction day because
      // reload does not rebuild them.
      int timeInMinOfDay = CentipedeCacheStatisticsRollup.ROLLUP_TIME_MINS * timeOfDayIndex;
      int hoursInCnt = timeInMinOfDay / 60;
      int minInCnt = timeInMinOfDay - hoursInCnt * 60;
      timeCal.set(Calendar.YEAR, todayCal.get(Calendar.YEAR));
      timeCal.set(Calendar.MONTH, todayCal.get(Calendar.MONTH));
      timeCal.set(Calendar.DAY_OF_MONTH, todayCal.get(Calendar.DAY_OF_MONTH));
      timeCal.set(Calendar.HOUR_OF_DAY, hoursInCnt);
      timeCal.set(Calendar.MINUTE, minInCnt);
      _timesOfDay[timeOfDayIndex] = timeCal.getTime();
    }
    reload();
  }

  public final void reload() {

    // capture a timestamp at loaded time
    _timestamp = GWBaseDateCoreEnhancement.getCurrentDate();

    GlobalCacheImpl statsCache = (GlobalCacheImpl) PLDependencies.getGlobalCache();
    _snapshots = statsCache == null ? null : statsCache.getCacheStatistics();

    // don't show any more than the configured maximum.
    _numAges = Math.min( _snapshots == null ? 0 : _snapshots.length, PLConfigParameters.GlobalCacheStatsWindowMinutes.getValue() + 1 );

    // what is in the cache?
    GlobalCacheImpl contentsCache = (GlobalCacheImpl) PLDependencies.getGlobalCache();
    _cacheContentsRaw = contentsCache == null ? null : contentsCache.getWhatIsInTheCache();
    _cacheContentsProcessed = null;// the getter process this

    // get rollup data for the last days, averaged per time of day
    _lastWeekRollupSnapshot = new ArrayList<CacheStatisticsRollupSnapshotData>(CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY);
    _numDaysOfRollupData = 0;

    GlobalCacheImpl rollupCache = (GlobalCacheImpl) PLDependencies.getGlobalCache();
    final CacheStatisticsRollupSnapshot[][] rollupSnapshotByDayRaw = rollupCache == null ? null : rollupCache.getLastRetentionPeriodRollup();
    // Slots with no data on any day are skipped, so a list index need not match the time-of-day
    // index. The attached Date identifies the slot.
    for (int i = 0; i < CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY; i++) {
      int dayCounter = 0;
      long averageSpaceRetained = 0;
      long averageNumHits = 0;
      long averageNumMisses = 0;
      long averageNumMissesBecauseEvictedWhenCacheFull = 0;

      if (rollupSnapshotByDayRaw != null) {
        for (CacheStatisticsRollupSnapshot[] day : rollupSnapshotByDayRaw) {
          if (day != null && day[i] != null) {
            averageSpaceRetained += day[i].getAverageSpaceRetained();
            averageNumHits += day[i].getAverageNumHits();
            averageNumMisses += day[i].getAverageNumMisses();
            averageNumMissesBecauseEvictedWhenCacheFull += day[i].getAverageNumMissesWhenCacheFull();
            dayCounter++;
          }
        }
      }
      //check if we have a new num of days structure
      if (_numDaysOfRollupData < dayCounter){
        _numDaysOfRollupData = dayCounter;
      }

      // now average the values for each category
      if (dayCounter > 0) { // only if we have any data
        // Integer division truncates. For example, 10 and 11 over two days give 10. Each slot is
        // divided by its own day count, so slots can average over different numbers of days.
        final CacheStatisticsRollupSnapshotData averageSnapshot = new CacheStatisticsRollupSnapshotDataImpl(
          _timesOfDay == null ? null : _timesOfDay[i],
          averageSpaceRetained / dayCounter,//no rounding better than a biased rounding
          averageNumHits / dayCounter,
          averageNumMisses / dayCounter,
          averageNumMissesBecauseEvictedWhenCacheFull / dayCounter );
        _lastWeekRollupSnapshot.add( averageSnapshot );
      }
    }

    // get data for today
    GlobalCacheImpl todayCache = (GlobalCacheImpl) PLDependencies.getGlobalCache();
    final CacheStatisticsRollupSnapshot[] rollupSnapshotTodayRaw = todayCache == null ? null : todayCache.getTodayRollup();

    _todayRollupSnapshot = new ArrayList<CacheStatisticsRollupSnapshotData>(CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY);
    for (int i = 0; i < CentipedeCacheStatisticsRollup.NUM_ROLLUPS_PER_DAY; i++) {
      // Slots before the application started or still in the future have no entry and are skipped.
      if (rollupSnapshotTodayRaw != null && rollupSnapshotTodayRaw[i] != null){// may not have it if it is before the app start time or in the future
        final CacheStatisticsRollupSnapshotData todaySnapshot = new CacheStatisticsRollupSnapshotDataImpl(
          _timesOfDay == null ? null : _timesOfDay[i],
          rollupSnapshotTodayRaw[i].getAverageSpaceRetained(),
          rollupSnapshotTodayRaw[i].getAverageNumHits(),
          rollupSnapshotTodayRaw[i].getAverageNumMisses(),
          rollupSnapshotTodayRaw[i].getAverageNumMissesWhenCacheFull());
        _todayRollupSnapshot.add( todaySnapshot );
      }
    }
  }

  public Date getTimestamp() {
    return _timestamp;
  }

  public CacheStatisticsSnapshot[] getSnapshots() {
    return _snapshots;
  }

  public int getNumAges() {
    return _numAges;
  }

  public CacheStatisticsSnapshot getLatestSnapshot() {
    // they are ordered starting with the 0th minute bucket at index 0.
    return _snapshots == null ? null : _snapshots[_snapshots.length-1];
  }

  public ArrayList<Pair<Integer,ArrayList<Pair<String,Integer>>>> getContentsMapByAge() {
    // Processed once per reload; reload clears only this field. _cacheContentsAcrossAges is set
    // only here, so it keeps the value from the last processing pass.
    if (_cacheContentsProcessed == null) {
      _cacheContentsProcessed = CacheContentsUtil.filterByLargestAndPutRestInOtherBucket( _cacheContentsRaw );
      _cacheContentsAcrossAges = CacheContentsUtil.combinedCacheInfoInOrder(_cacheContentsProcessed);
    }
    // A new list is built on every call, so callers may change it. Age entries are kept even when
    // all their counts are filtered out.
    final ArrayList<Pair<Integer,ArrayList<Pair<String,Integer>>>> filteredContents = new ArrayList<Pair<Integer,ArrayList<Pair<String,Integer>>>>();

    //Make sure only non zero values
    if (_cacheContentsProcessed != null) {
      for (Pair<Integer, ArrayList<Pair<String, Integer>>> map : _cacheContentsProcessed) {
        final ArrayList<Pair<String, Integer>> filteredContentsByAge = new ArrayList<Pair<String, Integer>>();
        filteredContents.add( new Pair<Integer, ArrayList<Pair<String, Integer>>>(map == null ? null : map.getFirst(), filteredContentsByAge ) );
        ArrayList<Pair<String, Integer>> dataPoints = map == null ? null : map.getSecond();
        if (dataPoints != null) {
          for (Pair<String, Integer> dataPoint : dataPoints) {
            Integer count = dataPoint == null ? null : dataPoint.getSecond();
            // Null entries and zero or negative counts are dropped.
            if (count != null && count > 0){
              filteredContentsByAge.add( dataPoint );
            }
          }
        }
      }
    }
    return filteredContents;
  }

  public Pair<Integer,ArrayList<Pair<String,Integer>>> getYoungestContentsMap() {
    // if for some reason we got nothing, return an empty pair
    return getContentsMapByAge().isEmpty() ? new Pair<Integer,ArrayList<Pair<String,Integer>>>( 0, new ArrayList<Pair<String,Integer>>() ) : getContentsMapByAge().get(0);
  }

  public Pair<Integer,ArrayList<Pair<String,Integer>>> getCombinedContentsMap() {
    // The -1 age makes getCacheContentsLabel show the "All" label rather than a number.
    if (_cacheContentsAcrossAges == null){//no data
      return new Pair<Integer,ArrayList<Pair<String,Integer>>>( -1, new ArrayList<Pair<String,Integer>>() ) ;
    }
    return _cacheContentsAcrossAges;
  }

  public int getSnapshotIndex( CacheStatisticsSnapshot snapshot ) {
    int numSnapshots = _snapshots == null ? 0 : _snapshots.length;
    for (int i = 0; i < numSnapshots; i++) {
      CacheStatisticsSnapshot candidate = _snapshots[i];
      // Matches by identity or by equals. A snapshot not in the array, including null when the
      // array has no null entry, throws.
      if (candidate == snapshot || (candidate != null && snapshot != null && candidate.equals(snapshot))) {
        return i;
      }
    }
    throw new EvaluationException("Invalid snapshot");
  }

  public String getCategoryLabel( CacheStatisticsSnapshot snapshot ) {
    final int age = getAgeIndex( snapshot );
    return age == 0 ? DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.Now" ) : String.valueOf(age);
  }

  public int getAgeIndex( CacheStatisticsSnapshot snapshot ) {
    // Shifts indexes so the snapshot at position _numAges - 1 is age 0. With 5 ages, index 4 gives
    // 0 ("Now") and index 1 gives -3, which getAgeDistributionLabel shows as 3.
    return getSnapshotIndex( snapshot ) - _numAges + 1;
  }

  public String getAgeDistributionLabel( CacheStatisticsSnapshot snapshot ) {
    final int age = getAgeIndex( snapshot );
    return age == 0 ? DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.AgeDistributionTime0" ) : DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.AgeDistribution", Integer.valueOf(-age) );
  }

  public int getNumAgesInSizeDistribution( CacheStatisticsSnapshot snapshot ) {
    int[] sizeDistribution = snapshot == null ? null : snapshot.getSizeDistributionByAgeFromCurrentTime();
    Integer reapingTimeMinutes = PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue();
    // The size distribution is capped at the reaping time. A missing distribution or setting
    // yields 0.
    return Math.min( sizeDistribution == null ? 0 : sizeDistribution.length, reapingTimeMinutes == null ? 0 : reapingTimeMinutes );
  }

  public ArrayList<Pair<String,Integer>> getDataSeriesForSizeDistribution( CacheStatisticsSnapshot snapshot ) {
    return makeDataSeriesFromIntArray( snapshot == null ? null : snapshot.getSizeDistributionByAgeFromCurrentTime() );
  }

  public ArrayList<Pair<String,Integer>> makeDataSeriesFromIntArray( int[] data ) {
    final ArrayList<Pair<String,Integer>> toReturn = new ArrayList<Pair<String,Integer>>( data == null ? 0 : data.length );
    int catCounter = 0;
    if (data != null) {
      for (int dataPoint : data) {
        // Each category label is the position as text: "0", "1", and so on.
        toReturn.add( new Pair<String,Integer>( String.valueOf(catCounter), Integer.valueOf(dataPoint) ) );
        catCounter++;
      }
    }
    return toReturn;
  }

  // the following methods help with CSV download
  public void download() {
    try {
      final String statsAsCSV = getStatisticsAsCSV();
      WebFileUtil.copyStreamToClient(
        "text/csv",
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo") + ".csv",
        StreamUtil.getStringInputStream( statsAsCSV ),
        statsAsCSV == null ? 0 : statsAsCSV.length() );
    } catch (Throwable t) {
      // Checked exceptions pass through unchanged without being wrapped or declared. The throw
      // keyword lets the method end without a return.
      throw sneakyThrow(t);
    }
  }

  // package visible to allow for testing
  String getStatisticsAsCSV() {
    // A) Snapshot Data
    // B) What is in the cache info
    // C) rollup data for last day
    // D) rollup data for today
    final StringBuilder csvData = new StringBuilder( (_snapshots == null ? 0 : _snapshots.length) * 200 + 250 );
    appendSnapshotData( csvData );
    appendWhatIsInTheCacheData( csvData );
    // The section order is fixed: snapshots, then contents, then the multi-day rollup, then
    // today's rollup.
    csvData.append( getLastWeekLabel() ).append("\n");
    csvData.append( CacheStatisticsRollupSnapshotImpl.getCSVHeader() );
    appendRollup( csvData, _lastWeekRollupSnapshot );
    csvData.append( DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.TodayRollup" ) ).append("\n");
    csvData.append( CacheStatisticsRollupSnapshotImpl.getCSVHeader() );
    appendRollup( csvData, _todayRollupSnapshot );
    return csvData.toString();
  }

  // package visible to allow for testing
  void appendSnapshotData( final StringBuilder csvData ) {
    csvData.append( CacheStatisticsSnapshot.getCSVHeader() );
    if (_snapshots != null) {
      for (CacheStatisticsSnapshot snapshot : _snapshots) {
        csvData.append( snapshot == null ? null : snapshot.getCSVLine() );
      }
    }
    csvData.append("\n\n");//add space for CSV
  }

  // package visible to allow for testing
  void appendWhatIsInTheCacheData( final StringBuilder csvData ) {
    int cacheAge = 0;
    csvData.append( DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCacheTitle" ) ).append("\n");
    if (_cacheContentsRaw != null) {
      for (HashMap<String, MutableReference<Integer>> cacheContentsByAge : _cacheContentsRaw) {
        if (!(cacheContentsByAge != null && cacheContentsByAge.isEmpty())) {
          // graph the contents for this age
          final ArrayList<Map.Entry<String,MutableReference<Integer>>> contents = new ArrayList<Map.Entry<String,MutableReference<Integer>>>( cacheContentsByAge.entrySet() );
          csvData.append( DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.WhatIsInTheCache", String.valueOf(cacheAge), Integer.valueOf(contents.size()) ) );
          csvData.append( "\n" );
          // Largest counts are written first.
          Collections.sort( contents, new EntryCountComparatorBlock() );
          for (Map.Entry<String, MutableReference<Integer>> contentEntry : contents) {
            csvData.append( contentEntry.getKey() ).append( "," ).append( contentEntry.getValue().get() ).append("\n");
          }
        }
        cacheAge++;
      }
    }
    csvData.append("\n\n");//add space for CSV
  }

  // package visible to allow for testing
  void appendRollup( final StringBuilder csvData, final ArrayList<CacheStatisticsRollupSnapshotData> rollupSnapshots ) {
    if (rollupSnapshots != null) {
      for (CacheStatisticsRollupSnapshotData rollupSnapshot : rollupSnapshots) {
        csvData.append( rollupSnapshot == null ? null : rollupSnapshot.getCSVLine() );
      }
    }
    csvData.append("\n\n");//add space for CSV
  }

  // orders entries by descending count
  public class EntryCountComparatorBlock implements Comparator<Map.Entry<String,MutableReference<Integer>>> {
    @Override
    public int compare( Map.Entry<String,MutableReference<Integer>> e1, Map.Entry<String,MutableReference<Integer>> e2 ) {
      // Arguments are swapped to give descending order.
      return e2.getValue().get().compareTo(e1.getValue().get());
    }
  }

  public ArrayList<CacheStatisticsRollupSnapshotData> getLastWeekRollupSnapshot() {
    return _lastWeekRollupSnapshot;
  }

  public int getNumDaysOfRollupData() {
    return _numDaysOfRollupData;
  }

  public ArrayList<CacheStatisticsRollupSnapshotData> getTodayRollupSnapshot() {
    return _todayRollupSnapshot;
  }

  public String getLastWeekLabel() {
    // Exactly one day uses the "Yesterday" label. Any other count, including 0, uses the day-count
    // label.
    return getNumDaysOfRollupData() == 1 ? DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Yesterday") : DisplayKey.get( "Web.InternalTools.InfoPages.CacheInfo.LastWeekDays", Integer.valueOf(getNumDaysOfRollupData()) ) ;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    // The cast is unchecked, so any Throwable is rethrown as is.
    throw (T) thrown;
  }

}
