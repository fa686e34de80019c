/*
 * Holds one ASH sample as an immutable value: the constructor stores its twenty arguments in final
 * fields, and each getter hands back one field unchanged. Nothing is checked or converted, so any
 * field may be null, and the numbers keep whatever scale they arrived with. The one derived value
 * is the sortable sample time string, which is built fresh on each call.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One ASH sample of a query as ASH keeps it: the module and action, the wait event with its
 * parameters, the object, file and block, the wait times, and whether the sample came from the
 * in-memory ASH buffer or from the on-disk AWR copy.
 */
public class FullASHWaitEvent {

  private final OracleQuery _oracleQuery;
  private final String _moduleName;
  private final String _actionName;
  private final String _event;
  private final String _sessionState;
  private final String _waitClass;
  /**
   * Each parameter value is paired with its own text field that names it, so p1 must be read
   * together with p1Text, and likewise for p2 and p3.
   */
  private final String _p1Text;
  private final BigDecimal _p1;
  private final String _p2Text;
  private final BigDecimal _p2;
  private final String _p3Text;
  private final BigDecimal _p3;
  private final String _objectName;
  private final BigDecimal _currentObjNum;
  private final BigDecimal _currentFileNum;
  private final BigDecimal _currentBlockNum;
  private final BigDecimal _waitTime;
  private final BigDecimal _timeWaited;
  /**
   * This is a boxed Boolean, so it can be null as well as true or false, and a plain boolean test
   * must check for null first.
   */
  private final Boolean _inMemory;
  private final Date _sampleTime;

  /**
   * The arguments are stored as given, with no null check or copy, so the Date is kept by
   * reference and getSampleTime returns that same object.
   */
  public FullASHWaitEvent(OracleQuery oracleQuery, String moduleName, String actionName, String event, String sessionState, String waitClass,
                          String p1Text, BigDecimal p1, String p2Text, BigDecimal p2, String p3Text, BigDecimal p3,
                          String objectName, BigDecimal currentObjNum, BigDecimal currentFileNum, BigDecimal currentBlockNum,
                          BigDecimal waitTime, BigDecimal timeWaited, Boolean inMemory, Date sampleTime) {
    _oracleQuery = oracleQuery;
    _moduleName = moduleName;
    _actionName = actionName;
    _event = event;
    _sessionState = sessionState;
    _waitClass = waitClass;
    _p1Text = p1Text;
    _p1 = p1;
    _p2Text = p2Text;
    _p2 = p2;
    _p3Text = p3Text;
    _p3 = p3;
    _objectName = objectName;
    _currentObjNum = currentObjNum;
    _currentFileNum = currentFileNum;
    _currentBlockNum = currentBlockNum;
    _waitTime = waitTime;
    _timeWaited = timeWaited;
    _inMemory = inMemory;
    _sampleTime = sampleTime;
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public String getModuleName() {
    return _moduleName;
  }

  public String getActionName() {
    return _actionName;
  }

  public String getEvent() {
    return _event;
  }

  public String getSessionState() {
    return _sessionState;
  }

  public String getWaitClass() {
    return _waitClass;
  }

  public String getP1Text() {
    return _p1Text;
  }

  public BigDecimal getP1() {
    return _p1;
  }

  public String getP2Text() {
    return _p2Text;
  }

  public BigDecimal getP2() {
    return _p2;
  }

  public String getP3Text() {
    return _p3Text;
  }

  public BigDecimal getP3() {
    return _p3;
  }

  public String getObjectName() {
    return _objectName;
  }

  public BigDecimal getCurrentObjNum() {
    return _currentObjNum;
  }

  public BigDecimal getCurrentFileNum() {
    return _currentFileNum;
  }

  public BigDecimal getCurrentBlockNum() {
    return _currentBlockNum;
  }

  public BigDecimal getWaitTime() {
    return _waitTime;
  }

  public BigDecimal getTimeWaited() {
    return _timeWaited;
  }

  public Boolean getInMemory() {
    return _inMemory;
  }

  public Date getSampleTime() {
    return _sampleTime;
  }

  /**
   * @return the sample time as text that sorts in time order, for example 2014/03/07 09:05:01.250
   */
  public String getSampleTimeAsSortableString() {
    // A new SimpleDateFormat is made on each call because that class holds mutable state and
    // cannot be shared across threads. The pattern uses the JVM's default time zone and a 24-hour
    // clock, so 21:05 sorts after 09:05. A null sample time throws a NullPointerException.
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(_sampleTime);
  }
}
