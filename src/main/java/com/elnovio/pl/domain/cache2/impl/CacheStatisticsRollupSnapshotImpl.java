/*
 * Exposes the averaged cache statistics of a CacheStatisticsRollupSnapshot entity. Each getter
 * reads its value from the owner. getCSVHeader gives five localized column titles. getCSVLine
 * produces a matching row by passing the owner's values to the static getCSVLineInternal, which
 * also accepts raw values directly. Both header and rows use the same column order: time of day,
 * space retained, hits, misses, and misses caused by eviction when the cache was full. Each ends
 * with a newline.
 */
package com.elnovio.pl.domain.cache2.impl;

import com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.CacheStatisticsRollupSnapshot;

import gw.api.locale.DisplayKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheStatisticsRollupSnapshotImpl extends AbstractKeyableBeanProxy
        implements CacheStatisticsRollupSnapshotPublicMethods {

    public CacheStatisticsRollupSnapshotImpl(CacheStatisticsRollupSnapshot owner) {
        super(owner);
    }


    @Override
    protected CacheStatisticsRollupSnapshot getOwner() {
        return (CacheStatisticsRollupSnapshot) super.getOwner();
    }

    /**
     * The labels are looked up through DisplayKey, so the header text follows the display keys
     * while the column order stays fixed to match getCSVLineInternal.
     */
    public static String getCSVHeader() {
        return DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.TimeOfDay") + "," +
                DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.SpaceRetained") + "," +
                DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Hits") + "," +
                DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Misses") + "," +
                DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumMissesBecauseEvictedWhenCacheFull") + "\n";
    }

    @Override
    public Date getSliceTimestamp() {
        return getOwner().getSliceTimestamp();
    }

    @Override
    public Long getAverageSpaceRetained() {
        return getOwner().getAverageSpaceRetained();
    }

    @Override
    public Long getAverageNumHits() {
        return getOwner().getAverageNumHits();
    }

    @Override
    public Long getAverageNumMisses() {
        return getOwner().getAverageNumMisses();
    }

    @Override
    public Long getAverageNumMissesWhenCacheFull() {
        return getOwner().getAverageNumMissesWhenCacheFull();
    }

    /**
     * Dividing by 1024L is long integer division and truncates; for example, 5000 bytes gives 4. A
     * null space value would throw on unboxing. Null values in the other columns are appended as
     * the text "null".
     */
    @Override
    public String getCSVLine() {
        // space retained is reported in kilobytes
        return getCSVLineInternal(
                getOwner().getSliceTimestamp(),
                getOwner().getAverageSpaceRetained() / 1024L,
                getOwner().getAverageNumHits(),
                getOwner().getAverageNumMisses(),
                getOwner().getAverageNumMissesWhenCacheFull());
    }

    /**
     * @param sliceTimestamp                The slice start timestamp
     * @param averageSpaceRetained          The average space retained
     * @param averageNumHits                The average hits
     * @param averageNumMisses              The average misses
     * @param averageNumMissesWhenCacheFull The average misses because of eviction when the cache was full
     * @return the CSV line to be printed out in InfoPages
     */
    public static String getCSVLineInternal(
            final Date sliceTimestamp,
            final Long averageSpaceRetained,
            final Long averageNumHits,
            final Long averageNumMisses,
            final Long averageNumMissesWhenCacheFull) {

        // The initial capacity of 200 only sizes the buffer; longer rows still grow it.
        StringBuilder b = new StringBuilder(200);
        // Only hour and minute of the slice are kept; the date is dropped. For example, a slice at
        // 14:05 with values 4, 120, 8 and 2 gives "14:05,4,120,8,2\n".
        b.append(new SimpleDateFormat("HH:mm").format(sliceTimestamp)).append(",")
                .append(averageSpaceRetained).append(",")
                .append(averageNumHits).append(",")
                .append(averageNumMisses).append(",")
                .append(averageNumMissesWhenCacheFull).append("\n");

        return b.toString();
    }

}
