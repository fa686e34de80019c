/*
 * A serializable bean that carries one database snapshot's id, interval start, snap time,
 * description and startup time. It also records whether the snapshot was chosen and whether it is
 * persisted.
 */
package gw.api.database;

import com.google.common.base.Preconditions;

import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple class to store information needed to deal with user input of a database snapshot.
 */

public class DatabaseSnapshotInfo implements Serializable, GWRemotable {

    private int _id;
    private Date _beginIntervalTime;
    private Date _snapTime;
    private String _description;
    private Date _startupTime;

    /**
     * Has no setter; only the six-argument constructor sets it, and toString leaves it out.
     */
    private boolean _persisted;

    /**
     * Starts false in both constructors; only setSnapshotChosen changes it.
     */
    private boolean _snapshotChosen = false;


    /**
     * Leaves _id at 0 and the dates and description null. On this path startupTime is null until
     * set, even though the other constructor forbids a null one.
     */
    public DatabaseSnapshotInfo() {
    }

    public DatabaseSnapshotInfo(int id, Date beginIntervalTime, Date snapTime, String description, Date startupTime,
                                boolean persisted) {
        // A null startupTime throws NullPointerException with message "startupTime". The other
        // arguments may be null.
        Preconditions.checkNotNull( startupTime, "startupTime" );
        _id = id;
        _beginIntervalTime = beginIntervalTime;
        _snapTime = snapTime;
        _description = description;
        _startupTime = startupTime;
        _persisted = persisted;
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public Date getBeginIntervalTime() {
        return _beginIntervalTime;
    }

    public void setBeginIntervalTime(Date _beginIntervalTime) {
        this._beginIntervalTime = _beginIntervalTime;
    }

    public Date getSnapTime() {
        return _snapTime;
    }

    public void setSnapTime(Date _snapTime) {
        this._snapTime = _snapTime;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isSnapshotChosen() {
        return _snapshotChosen;
    }

    public void setSnapshotChosen(boolean snapshotChosen) {
        this._snapshotChosen = snapshotChosen;
    }

    public Date getStartupTime() {
        return _startupTime;
    }

    public void setStartupTime(Date startupTime) {
        this._startupTime = startupTime;
    }

    public boolean isPersisted() {
        return _persisted;
    }

    @Override
    public String toString() {
        return "DatabaseSnapshotInfo{" +
                "_id=" + _id +
                ", _beginIntervalTime=" + _beginIntervalTime +
                ", _snapTime=" + _snapTime +
                ", _description='" + _description + '\'' +
                ", _startupTime=" + _startupTime +
                ", _snapshotChosen=" + _snapshotChosen +
                '}';
    }
}
