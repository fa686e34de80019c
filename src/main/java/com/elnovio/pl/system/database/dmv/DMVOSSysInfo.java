/*
 * Reads the single row returned by a query on the dm_os_sys_info system view and exposes it both
 * as typed fields and as a label-to-value map. Callers run getQuery, read the columns using the
 * matching getJDBCTypes entries, then pass the rows to populate. populate casts each column by
 * position and calls the constructor, which stores each value and records it under its display
 * label. The map is a TreeMap, so labels iterate in alphabetical order, not query order.
 */
package com.elnovio.pl.system.database.dmv;

import gw.datatype.GWJdbcType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aggregates the entire contents of the SQL Server dm_os_sys_info DMV table into a single Java object.
 */
public class DMVOSSysInfo {

    /**
     * Each label constant pairs with the field below it and becomes that field's key in the values
     * map.
     */
    private static final String CPU_TICKS = "CPU Ticks";
    private BigDecimal _cpuTicks;

    private static final String MS_TICKS = "MS Ticks";
    private BigDecimal _msTicks;

    private static final String CPU_COUNT = "CPU Count";
    private Integer _cpuCount;

    private static final String HYPERTHREAD_RATIO = "Hyperthread Ratio";
    private Integer _hyperthreadRatio;

    private static final String PHYSICAL_MEMORY_IN_BYTES = "Physical Memory (bytes)";
    private BigDecimal _physicalMemoryInBytes;

    private static final String VIRTUAL_MEMORY_IN_BYTES = "Virtual Memory (bytes)";
    private BigDecimal _virtualMemoryInBytes;

    private static final String BUFFER_POOL_COMMITTED = "Buffer Pool Committed";
    private Integer _bpoolCommitted;

    private static final String BUFFER_POOL_COMMIT_TARGET = "Buffer Pool Commit Target";
    private Integer _bpoolCommitTarget;

    private static final String BUFFER_POOL_VISIBLE = "Buffer Pool Visible";
    private Integer _bpoolVisible;

    private static final String STACK_SIZE_IN_BYTES = "Stack Size (bytes)";
    private Integer _stackSizeInBytes;

    private static final String OS_QUANTUM = "OS Quantum";
    private BigDecimal _osQuantum;

    private static final String OS_ERROR_MODE = "OS Error Mode";
    private Integer _osErrorMode;

    private static final String OS_PRIORITY_CLASS = "OS Priority Class";
    private Integer _osPriorityClass;

    private static final String MAX_WORKERS_COUNT = "Max Workers Count";
    private Integer _maxWorkersCount;

    private static final String SCHEDULER_COUNT = "Scheduler Count";
    private Integer _schedulerCount;

    private static final String SCHEDULER_TOTAL_COUNT = "Scheduler Total Count";
    private Integer _schedulerTotalCount;

    private static final String DEADLOCK_MONITOR_SERIAL_NUMBER = "Deadlock Monitor Serial Number";
    private Integer _deadlockMonitorSerialNumber;

    private static final String SQL_SERVER_START_TIME_MS_TICKS = "SQL Server Start Time (ms ticks)";
    private BigDecimal _sqlserverStartTimeMSTicks;

    private static final String SQL_SERVER_START_TIME = "SQL Server Start Time";
    private Date _sqlserverStartTime;

    /**
     * Keyed by display label. A TreeMap accepts null values, so a null column still gets an entry.
     */
    private Map<String, Object> _variableToValuesMap = new TreeMap<String, Object>();

    /**
     * The nineteen selected columns, in order, must match JDBCTypes, the casts in populate and the
     * constructor's parameters. Adding or moving a column means changing all four together.
     */
    private static final String QUERY = "SELECT cpu_ticks, ms_ticks, cpu_count, hyperthread_ratio, " +
            "physical_memory_in_bytes, virtual_memory_in_bytes, bpool_committed, " +
            "bpool_commit_target, bpool_visible, stack_size_in_bytes, os_quantum, os_error_mode, os_priority_class, " +
            "max_workers_count, scheduler_count, scheduler_total_count, deadlock_monitor_serial_number, sqlserver_start_time_ms_ticks, " +
            "sqlserver_start_time " +
            "FROM sys.dm_os_sys_info";
    /**
     * One entry per selected column, in query order. The casts in populate expect BigDecimal at
     * each DECIMAL position, Integer at each INTEGER and Date at the TIMESTAMP.
     */
    private static final GWJdbcType[] JDBCTypes = {GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
            GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
            GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
            GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.TIMESTAMP};

    private static final String DOC_LINK = "http://msdn.microsoft.com/en-us/library/ms175048.aspx";

    /**
     * Each argument is stored and then added to the map under its label, in query order; any value
     * may be null.
     */
    public DMVOSSysInfo(BigDecimal cpuTicks, BigDecimal msTicks, Integer cpuCount, Integer hyperthreadRatio,
                        BigDecimal physicalMemoryInBytes, BigDecimal virtualMemoryInBytes, Integer bpoolCommitted,
                        Integer bpoolCommitTarget, Integer bpoolVisible, Integer stackSizeInBytes, BigDecimal osQuantum,
                        Integer osErrorMode, Integer osPriorityClass, Integer maxWorkersCount, Integer schedulerCount,
                        Integer schedulerTotalCount, Integer deadlockMonitorSerialNumber,
                        BigDecimal sqlserverStartTimeMSTicks, Date sqlserverStartTime) {
        _cpuTicks = cpuTicks;
        addValue(CPU_TICKS, _cpuTicks);
        _msTicks = msTicks;
        addValue(MS_TICKS, _msTicks);
        _cpuCount = cpuCount;
        addValue(CPU_COUNT, _cpuCount);
        _hyperthreadRatio = hyperthreadRatio;
        addValue(HYPERTHREAD_RATIO, _hyperthreadRatio);
        _physicalMemoryInBytes = physicalMemoryInBytes;
        addValue(PHYSICAL_MEMORY_IN_BYTES, _physicalMemoryInBytes);
        _virtualMemoryInBytes = virtualMemoryInBytes;
        addValue(VIRTUAL_MEMORY_IN_BYTES, _virtualMemoryInBytes);
        _bpoolCommitted = bpoolCommitted;
        addValue(BUFFER_POOL_COMMITTED, _bpoolCommitted);
        _bpoolCommitTarget = bpoolCommitTarget;
        addValue(BUFFER_POOL_COMMIT_TARGET, _bpoolCommitTarget);
        _bpoolVisible = bpoolVisible;
        addValue(BUFFER_POOL_VISIBLE, _bpoolVisible);
        _stackSizeInBytes = stackSizeInBytes;
        addValue(STACK_SIZE_IN_BYTES, _stackSizeInBytes);
        _osQuantum = osQuantum;
        addValue(OS_QUANTUM, _osQuantum);
        _osErrorMode = osErrorMode;
        addValue(OS_ERROR_MODE, _osErrorMode);
        _osPriorityClass = osPriorityClass;
        addValue(OS_PRIORITY_CLASS, _osPriorityClass);
        _maxWorkersCount = maxWorkersCount;
        addValue(MAX_WORKERS_COUNT, _maxWorkersCount);
        _schedulerCount = schedulerCount;
        addValue(SCHEDULER_COUNT, _schedulerCount);
        _schedulerTotalCount = schedulerTotalCount;
        addValue(SCHEDULER_TOTAL_COUNT, _schedulerTotalCount);
        _deadlockMonitorSerialNumber = deadlockMonitorSerialNumber;
        addValue(DEADLOCK_MONITOR_SERIAL_NUMBER, _deadlockMonitorSerialNumber);
        _sqlserverStartTimeMSTicks = sqlserverStartTimeMSTicks;
        addValue(SQL_SERVER_START_TIME_MS_TICKS, _sqlserverStartTimeMSTicks);
        _sqlserverStartTime = sqlserverStartTime;
        addValue(SQL_SERVER_START_TIME, _sqlserverStartTime);
    }

    public static String getQuery() {
        return QUERY;
    }

    /**
     * Returns the shared static array itself, so a change made by one caller is seen by every
     * later caller.
     */
    public static GWJdbcType[] getJDBCTypes() {
        return JDBCTypes;
    }

    /**
     * Returns an immutable one-element list; calling add or set on it throws
     * UnsupportedOperationException.
     */
    public static List<String> getTableNames() {
        return Collections.singletonList("sts.dm_os_sys_info");
    }

    public static String getQueryDescription() {
        return "Query against sys.dm_os_sys_info. Details can be found at " + DOC_LINK;
    }

    /**
     * Only the first row is used: an empty list makes get(0) throw IndexOutOfBoundsException, and
     * extra rows are ignored.
     */
    @SuppressWarnings("unused")
    public static DMVOSSysInfo populate(List<Object[]> results) {
        Object[] row = results.get(0);
        // ctr walks the row left to right, so each cast below must match the column at that
        // position in QUERY.
        int ctr = 0;
        BigDecimal cpuTicks = (BigDecimal) row[ctr++];
        BigDecimal msTicks = (BigDecimal) row[ctr++];
        Integer cpuCount = (Integer) row[ctr++];
        Integer hyperthreadRatio = (Integer) row[ctr++];
        BigDecimal physicalMemoryInBytes = (BigDecimal) row[ctr++];
        BigDecimal virtualMemoryInBytes = (BigDecimal) row[ctr++];
        Integer bpoolCommitted = (Integer) row[ctr++];
        Integer bpoolCommitTarget = (Integer) row[ctr++];
        Integer bpoolVisible = (Integer) row[ctr++];
        Integer stackSizeInBytes = (Integer) row[ctr++];
        BigDecimal osQuantum = (BigDecimal) row[ctr++];
        Integer osErrorMode = (Integer) row[ctr++];
        Integer osPriorityClass = (Integer) row[ctr++];
        Integer maxWorkersCount = (Integer) row[ctr++];
        Integer schedulerCount = (Integer) row[ctr++];
        Integer schedulerTotalCount = (Integer) row[ctr++];
        Integer deadlockMonitorSerialNumber = (Integer) row[ctr++];
        BigDecimal sqlserverStartTimeMSTicks = (BigDecimal) row[ctr++];
        Date sqlserverStartTime = (Date) row[ctr++];

        return new DMVOSSysInfo(cpuTicks, msTicks, cpuCount, hyperthreadRatio,
                physicalMemoryInBytes, virtualMemoryInBytes, bpoolCommitted,
                bpoolCommitTarget, bpoolVisible, stackSizeInBytes, osQuantum,
                osErrorMode, osPriorityClass, maxWorkersCount, schedulerCount,
                schedulerTotalCount, deadlockMonitorSerialNumber, sqlserverStartTimeMSTicks,
                sqlserverStartTime);
    }

    /**
     * Returns the live map, not a copy, with labels sorted, e.g. "Buffer Pool Commit Target" comes
     * before "CPU Count".
     */
    public Map<String, Object> getVariableToValuesMap() {
        return _variableToValuesMap;
    }

    /**
     * put replaces any earlier value for the same label. The constructor uses a distinct label for
     * each field, so every field gets its own entry.
     */
    private void addValue(String variable, Object value) {
        _variableToValuesMap.put(variable, value);
    }
}
