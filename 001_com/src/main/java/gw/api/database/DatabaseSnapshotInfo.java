/*
 * Holds one database snapshot's id, interval start time, snapshot time, description and startup
 * time, all fixed at construction. The only state that can change afterwards is the "chosen" flag.
 */
package gw.api.database;

import java.util.Date;

public class DatabaseSnapshotInfo {
  private int _id;
  private Date _beginIntervalTime;
  private Date _snapTime;
  private String _description;
  private Date _startupTime;
  /**
   * Starts false for every new instance and only changes through setSnapshotChosen.
   */
  private boolean _snapshotChosen = false;

  public DatabaseSnapshotInfo(int id, Date beginIntervalTime, Date snapTime, String description, Date startupTime) {
    _id = id;
    _beginIntervalTime = beginIntervalTime;
    _snapTime = snapTime;
    _description = description;
    _startupTime = startupTime;
  }

  public int getId() {
    return _id;
  }

  public Date getBeginIntervalTime() {
    return _beginIntervalTime;
  }

  public Date getSnapTime() {
    return _snapTime;
  }

  public String getDescription() {
    return _description;
  }

  public boolean isSnapshotChosen() {
    return _snapshotChosen;
  }

  public void setSnapshotChosen(boolean snapshotChosen) {
    _snapshotChosen = snapshotChosen;
  }

  public Date getStartupTime() {
    return _startupTime;
  }

}
