/*
 * Carries the options and snapshot data for one AWR analysis between a begin and an end snapshot,
 * passing the snapshot IDs and shared settings on to AWRContextBase. The constructor stores the
 * search flags and snapshot list, reads the ASH disk filter ratio once, reinitializes the global
 * instrumentation categories, and records the chosen options as name/value pairs. The two lookup
 * helpers walk _awrInfos in array order. Their results match the requested range only when that
 * array runs from newest to oldest.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHHelper;

import gw.api.database.DatabaseSnapshotInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Contains common context across AWR snapshots as well as AWR driver operation
 * specific state - see AWRContextBase for more specifics.
 */
public class AWRContext extends AWRContextBase {

    private boolean _searchForQueriesWithMultiplePlans;
    private boolean _searchForQueriesInBeginButNotEndSnapshot;
    private boolean _searchForQueriesNewToEndSnapshot;

    /**
     * Not set by the constructor; stays 0 until setDbid is called.
     */
    private long _dbid;

    /**
     * Read once from ASHHelper at construction and echoed into the parameter pairs.
     */
    private BigDecimal _ashDiskFilterRatio;

    private DatabaseSnapshotInfo[] _awrInfos;
    private DatabaseSnapshotInfo _beginSnap;
    private DatabaseSnapshotInfo _endSnap;

    private boolean _displayMetadataForSystemObjects;

    public AWRContext(DatabaseSnapshotInfo beginSnap,
                      DatabaseSnapshotInfo endSnap,
                      boolean probeV$Tables,
                      boolean searchForQueriesWithMultiplePlans,
                      boolean searchForQueriesInBeginButNotEndSnapshot,
                      boolean searchForQueriesNewToEndSnapshot,
                      String targetDirectory,
                      int maxRowsForIDQueries,
                      DatabaseSnapshotInfo[] awrInfos,
                      boolean displayMetadataForSystemObjects) {
        super(beginSnap.getId(), endSnap.getId(), probeV$Tables, targetDirectory, maxRowsForIDQueries);
        _beginSnap = beginSnap;
        _endSnap = endSnap;
        _searchForQueriesWithMultiplePlans = searchForQueriesWithMultiplePlans;
        _searchForQueriesInBeginButNotEndSnapshot = searchForQueriesInBeginButNotEndSnapshot;
        _searchForQueriesNewToEndSnapshot = searchForQueriesNewToEndSnapshot;
        _ashDiskFilterRatio = ASHHelper.getASHOnDiskEventMultiplier();
        _awrInfos = awrInfos;
        _displayMetadataForSystemObjects = displayMetadataForSystemObjects;
        // Each entry of the static InstrumentationCategory.ALL_CATEGORIES is reinitialized
        // whenever a context is built, so construction changes state shared beyond this object.
        for (int ctr = 0; ctr < InstrumentationCategory.ALL_CATEGORIES.length; ctr++) {
            InstrumentationCategory.ALL_CATEGORIES[ctr].reinit();
        }
        // Flags are stored as "true" or "false" text next to their labels.
        getParameterPairs().add(new NameValuePair("Search for queries with multiple plans", Boolean.toString(_searchForQueriesWithMultiplePlans)));
        getParameterPairs().add(new NameValuePair("Search for queries in begin but not end snapshots", Boolean.toString(_searchForQueriesInBeginButNotEndSnapshot)));
        getParameterPairs().add(new NameValuePair("Search for queries in end but not begin snapshots", Boolean.toString(_searchForQueriesNewToEndSnapshot)));
        getParameterPairs().add(new NameValuePair("Value of _ASH_DISK_FILTER_RATIO", _ashDiskFilterRatio.toString()));
    }

    public DatabaseSnapshotInfo getBeginSnap() {
        return _beginSnap;
    }

    public DatabaseSnapshotInfo getEndSnap() {
        return _endSnap;
    }

    public boolean isSearchForQueriesInBeginButNotEndSnapshot() {
        return _searchForQueriesInBeginButNotEndSnapshot;
    }

    public boolean isSearchForQueriesNewToEndSnapshot() {
        return _searchForQueriesNewToEndSnapshot;
    }

    public boolean getSearchForQueriesWithMultiplePlans() {
        return _searchForQueriesWithMultiplePlans;
    }

    public long getDbid() {
        return _dbid;
    }

    public void setDbid(long dbid) {
        _dbid = dbid;
    }

    public BigDecimal getAshDiskFilterRatio() {
        return _ashDiskFilterRatio;
    }

    public DatabaseSnapshotInfo[] getAwrInfos() {
        return _awrInfos;
    }

    public boolean isDisplayMetadataForSystemObjects() {
        return _displayMetadataForSystemObjects;
    }

    /**
     * Example with ids 105, 104, 103, 102, 101 and begin 102, end 104: 105 is skipped, 104 and 103
     * are added, and 102 is added before the break. If the begin ID is never met, every snapshot
     * at or below the end ID is kept.
     */
    public List<DatabaseSnapshotInfo> getDatabaseSnapshotInfosInRange() {
        // Find the set of AWR infos between the two that we may need to do analytics on
        List<DatabaseSnapshotInfo> awrInfos = new ArrayList<DatabaseSnapshotInfo>();
        for (DatabaseSnapshotInfo awrInfo : _awrInfos) {
            if (awrInfo.getId() <= getEndSnapID()) {
                awrInfos.add(awrInfo);
            }
            if (awrInfo.getId() == getBeginSnapID()) {
                break;
            }
        }
        // Sorted by snapshot time ascending, whatever order the array had.
        Collections.sort(awrInfos, new Comparator<DatabaseSnapshotInfo>() {
            public int compare(DatabaseSnapshotInfo o1, DatabaseSnapshotInfo o2) {
                return o1.getSnapTime().compareTo(o2.getSnapTime());
            }
        });
        return awrInfos;
    }

    /**
     * Example with snapshots at 10:00, 9:00 and 8:00 and an ASH span from 8:30 to 8:45: 10:00 and
     * then 9:00 fill slot 1, and 8:00 fills slot 0 and returns [8:00, 9:00]. A snapshot inside the
     * span matches neither branch, and a slot with no match stays null.
     */
    public DatabaseSnapshotInfo[] getSurroundingInterval(Date beginTimestamp, Date endTimestamp) {
        // Find the AWR intervals that surround an ASH usage for analytics
        DatabaseSnapshotInfo[] surroundingInterval = new DatabaseSnapshotInfo[2];
        for (DatabaseSnapshotInfo awrInfo : _awrInfos) {
            if (endTimestamp.before(awrInfo.getSnapTime())) {
                surroundingInterval[1] = awrInfo;
            } else if (beginTimestamp.after(awrInfo.getSnapTime())) {
                surroundingInterval[0] = awrInfo;
                return surroundingInterval;
            }
        }
        return surroundingInterval;
    }

}
