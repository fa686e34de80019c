/*
 * Advances every date in the data model by a day count, then reloads the data-generation run
 * history for display. The count is either set explicitly through setDays or, if that is zero and
 * a threshold is set, is the number of days since the last run once that number exceeds the
 * threshold. Callers set days or threshold first, call updateAllDatesAction, then read getMsg,
 * getDataGenInfos and getLastDate, which that call fills in.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DataGenInfoFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.database.IQueryBeanResult;

import java.util.Date;
import java.util.Iterator;

/**
 *  Helper class for updating all date fields 
 */
public class UpdateAllDatesData {
  private int _days;
  /**
   * Passed as the second argument to advanceAllDates; defaults to 10000 unless changed through
   * setTransactionSize.
   */
  private int _transactionSize = 10000;
  private IQueryBeanResult<DataGenInfo> _dataGenInfos;
  private DataGenInfo _lastDataGen;
  private Date _lastDate;
  private int _threshold;
  private String _msg;

  public void updateAllDatesAction() {
    try {
      DataGenInfoFinder finder = PLDependencies.getDataGenInfoFinder();
      boolean doUpdate = false;
      int days = 0;
      // An explicit day count takes precedence over the threshold, and it is reset to 0 so that
      // calling again does not shift the dates a second time unless a new count is set.
      if (getDays() != 0) {
          doUpdate = true;
          days = getDays();
          setMsg("Dates updated with days delta = " + getDays() + ". ");
          setDays(0);
      } else if (getThreshold() > 0) {
        DataGenInfo last = finder.findLastDataGen();
        if(last != null){
          // Example: last run 10 days ago with threshold 7 gives diff 10 > 7, so the dates advance
          // by 10; with diff equal to the threshold the update is skipped.
          int diff = DateTimeUtil.getDifferenceInDays(last.getPerformDate(), DateTimeUtil.getTodaysDate());
          if(diff > getThreshold()){
            doUpdate = true;
            days = diff;
            setMsg("Dates updated since diff > threahold, diff:" + diff + ", threadhold: " + getThreshold());
          }else{
            setMsg("Threshold < diff (" + getThreshold() + " < " + diff + "), skipped.");
          }
        }else{
          setMsg("Can't find last data-gen info, skipping...");
        }
      }
      if (doUpdate) {
          DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
          dm.advanceAllDates(days, getTransactionSize());
      }
      // Queried after any update so that the list and the last date show the state after the
      // shift.
      DataGenInfo last = finder.findLastDataGen();
      IQueryBeanResult<DataGenInfo> all = finder.findAll();
      all.orderByDescending(DataGenInfo.PERFORMDATE_PROP.get());
      setDataGenInfos(all);
      // With no run recorded, the last date keeps whatever value it had before.
      if(last != null){
        setLastDate(last.getPerformDate());
      }
    } catch (Exception e) {
      setMsg(e.getMessage());
    }
  }

  /**
   * Builds a tab-separated text table in the order set by updateAllDatesAction, newest first.
   * Before that method has run the list is null, and the resulting exception is caught and returns
   * "No Data Available".
   */
  public String getDataGenInfos() {
    try {
      StringBuffer sb = new StringBuffer("\n=======================================================");
      sb.append("\nID\tAction\t\tStatus\tDate");
      for(Iterator iterator = _dataGenInfos.iterator(); iterator.hasNext();){
          DataGenInfo dgi = (DataGenInfo) iterator.next();
          sb.append("\n" + dgi.getID().getValue() + "\t" + dgi.getAction().getUnlocalizedName() + "\t" + dgi.getStatus()
                  + "\t" + dgi.getPerformDate());
      }
      sb.append("\n=======================================================\n");
      return sb.toString();
    } catch (Exception e) {
      return "No Data Available";
    }
  }

  public Date getLastDate() {
    return _lastDate;
  }

  public void setLastDate(Date lastDate) {
    _lastDate = lastDate;
  }

  public String getMsg() {
    return _msg;
  }

  public void setMsg(String msg) {
    _msg = msg;
  }

  public int getDays() {
    return _days;
  }

  public void setDays(int maxLines) {
    _days = maxLines;
  }
  
  public int getThreshold() {
    return _threshold;
  }

  public void setThreshold(int threshold) {
    _threshold = threshold;
  }
  
  public void setDataGenInfos(IQueryBeanResult<DataGenInfo> dataGenInfos) {
    _dataGenInfos = dataGenInfos;
  }

  public DataGenInfo getLastDataGen() {
    return _lastDataGen;
  }

  public void setLastDataGen(DataGenInfo lastDataGen) {
    _lastDataGen = lastDataGen;
  }

  public int getTransactionSize() {
    return _transactionSize;
  }

  public void setTransactionSize(int transactionSize) {
    _transactionSize = transactionSize;
  }
  
}
