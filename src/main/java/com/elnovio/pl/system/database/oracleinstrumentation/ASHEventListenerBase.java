/*
 * Base listener for CSV rows of Active Session History data, which looks up each named header
 * column once and stores its position so subclasses can read row fields by index. The constructor
 * caches the given instance's ID, the ID as text, and the instance's own module and that module's
 * name. buildHeaderIndexes must run after the handler has read the header and before any row goes
 * through getASHSample, which turns a row's sample time and sample ID into a sample object
 * obtained from the instance.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.csv.CSVResultSetListener;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

abstract class ASHEventListenerBase extends CSVResultSetListener {
  protected static final String ACTION = "ACTION";
  protected static final String CLIENT_ID = "CLIENT_ID";
  protected static final String CPU = "CPU";
  protected static final String CPU_AND_WAIT_FOR_CPU = "CPU + Wait for CPU";
  protected static final String CURRENT_OBJ = "CURRENT_OBJ#";
  protected static final String EVENT = "EVENT";
  protected static final String IN_HARD_PARSE = "IN_HARD_PARSE";
  protected static final String INSTANCE_NUMBER = "INSTANCE_NUMBER";
  protected static final String MACHINE = "MACHINE";
  protected static final String MODULE_NUMBER = "MODULE";
  protected static final String PROGRAM = "PROGRAM";
  protected static final String SAMPLE_ID = "SAMPLE_ID";
  protected static final String SAMPLE_TIME = "SAMPLE_TIME";
  protected static final String SNAP_ID = "SNAP_ID";
  protected static final String SQL_CHILD_NUMBER = "SQL_CHILD_NUMBER";
  protected static final String SQL_EXEC_ID = "SQL_EXEC_ID";
  protected static final String SQL_ID = "SQL_ID";
  protected static final String SQL_PLAN_HASH_VALUE = "SQL_PLAN_HASH_VALUE";
  protected static final String SQL_PLAN_LINE_ID = "SQL_PLAN_LINE_ID";
  protected static final String SQL_PLAN_OPERATION = "SQL_PLAN_OPERATION";
  protected static final String SQL_PLAN_OPTIONS = "SQL_PLAN_OPTIONS";
  protected static final String WAIT_CLASS = "WAIT_CLASS";

  /**
   * Column positions within a row, left at Java's default of zero until buildHeaderIndexes assigns
   * them.
   */
  protected int _actionIndex;
  protected int _clientIDIndex;
  protected int _currentObjIndex;
  protected int _inHardParseIndex;
  protected int _instanceIndex;
  protected int _machineIndex;
  protected int _moduleIndex;
  protected int _programIndex;
  protected int _sampleIDIndex;
  protected int _sampleTimeIndex;
  protected int _snapIDIndex;
  protected int _sqlChildNumberIndex;
  protected int _sqlExecIDIndex;
  protected int _sqlidIndex;
  protected int _sqlPlanHashValueIndex;
  protected int _sqlPlanLineIDIndex;
  protected int _sqlPlanOperationIndex;
  protected int _sqlPlanOptionsIndex;
  protected int _waitClassIndex;
  protected int _waitEventIndex;

  protected final OracleInstance _oracleInstance;
  protected final int _instanceID;
  protected final String _instanceIDString;
  protected final String _ourModuleName;
  protected final OracleModule _ourModule;

  /**
   * Reads the module's name at construction, so getOurModule must return a non-null module here or
   * this constructor throws NullPointerException.
   */
  public ASHEventListenerBase(OracleInstance oracleInstance) {
    _oracleInstance = oracleInstance;
    _instanceID = _oracleInstance.getInstanceId();
    _instanceIDString = Integer.toString(_instanceID);
    _ourModule = _oracleInstance.getOurModule();
    _ourModuleName = _ourModule.getName();
  }

  @Override
  public void buildHeaderIndexes() {
    // Each lookup result is unboxed into an int, so if a name is absent from the header and the
    // lookup yields null, unboxing throws NullPointerException and the remaining indexes stay
    // unset.
    _actionIndex = _csvResultSetHandler.getHeaderPositionsByName().get(ACTION);
    _clientIDIndex = _csvResultSetHandler.getHeaderPositionsByName().get(CLIENT_ID);
    _currentObjIndex = _csvResultSetHandler.getHeaderPositionsByName().get(CURRENT_OBJ);
    _inHardParseIndex = _csvResultSetHandler.getHeaderPositionsByName().get(IN_HARD_PARSE);
    _instanceIndex = _csvResultSetHandler.getHeaderPositionsByName().get(INSTANCE_NUMBER);
    _machineIndex = _csvResultSetHandler.getHeaderPositionsByName().get(MACHINE);
    _moduleIndex = _csvResultSetHandler.getHeaderPositionsByName().get(MODULE_NUMBER);
    _programIndex = _csvResultSetHandler.getHeaderPositionsByName().get(PROGRAM);
    _sampleIDIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SAMPLE_ID);
    _sampleTimeIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SAMPLE_TIME);
    _snapIDIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SNAP_ID);
    _sqlChildNumberIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_CHILD_NUMBER);
    _sqlExecIDIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_EXEC_ID);
    _sqlidIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_ID);
    _sqlPlanHashValueIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_PLAN_HASH_VALUE);
    _sqlPlanLineIDIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_PLAN_LINE_ID);
    _sqlPlanOperationIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_PLAN_OPERATION);
    _sqlPlanOptionsIndex = _csvResultSetHandler.getHeaderPositionsByName().get(SQL_PLAN_OPTIONS);
    _waitClassIndex = _csvResultSetHandler.getHeaderPositionsByName().get(WAIT_CLASS);
    _waitEventIndex = _csvResultSetHandler.getHeaderPositionsByName().get(EVENT);
    // Registers CPU as both a wait class and an event with the instance each time the header
    // indexes are built.
    _oracleInstance.createWaitClassAndEvent(CPU, CPU);
  }

  ASHSampleTimeAndID getASHSample(String[] row) {
    Date sampleTime = null;
    try {
      // Timestamp.valueOf accepts only the JDBC escape layout yyyy-[m]m-[d]d hh:mm:ss[.f...], and
      // text in any other layout throws IllegalArgumentException.
      sampleTime = java.sql.Timestamp.valueOf(row[_sampleTimeIndex]);
    } catch (IllegalArgumentException e) {
      // After a parse failure the stack trace is printed and sampleTime stays null, so the row is
      // not skipped and the null time is passed on to the instance lookup.
      e.printStackTrace();
    }
    // The BigDecimal string constructor throws NumberFormatException on non-numeric text, and
    // nothing here catches it, so it reaches the caller.
    BigDecimal sampleID = new BigDecimal(row[_sampleIDIndex]);
    // The instance, not this listener, maps the time and ID pair to the sample object that is
    // returned.
    return _oracleInstance.getASHSample(sampleTime, sampleID);
  }
}
