/*
 * Turns one snapshot row of operating-system and server information into a typed object whose
 * values can be charted. The nested instantiator reads 27 named columns from a RowData, each with
 * a requested Java type, and passes them by position to the private constructor; that constructor
 * is the only way to build an instance. The constructor stores each argument in its field and then
 * copies the same value into a sorted map under a display label. Callers read the CPU count
 * directly and the whole label-to-value map for charting.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances carry no setters, so every value is fixed once the constructor has run.
 */
public class DMVOSSysInfo {
  /**
   * Each label constant is the map key for the field declared below it, and all 27 labels are
   * distinct, so no value overwrites another in the map.
   */
  private static final String CPU_TICKS = "CPU Ticks";
  private BigDecimal _cpuTicks;
  private static final String MS_TICKS = "MS Ticks";
  private BigDecimal _msTicks;
  private static final String CPU_COUNT = "CPU Count";
  private Integer _cpuCount;
  private static final String HYPERTHREAD_RATIO = "Hyperthread Ratio";
  private Integer _hyperthreadRatio;
  private static final String PHYSICAL_MEMORY_IN_KB = "Physical Memory (KB)";
  private BigDecimal _physicalMemoryKB;
  private static final String VIRTUAL_MEMORY_IN_KB = "Virtual Memory (KB)";
  private BigDecimal _virtualMemoryInKB;
  private static final String MEMORY_COMMITTED = "Memory Committed (KB)";
  private Integer _committedKB;
  private static final String MEMORY_COMMITTED_TARGET = "Memory Committed Target (KB)";
  private Integer _committedTargetKb;
  private static final String VISIBLE_TARGET = "Visible Target (KB)";
  private Integer _visibleTargetKb;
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
  private static final String AFFINITY_TYPE = "Affinity Type";
  private Integer _affinityType;
  private static final String AFFINITY_TYPE_DESC = "Affinity Type Description";
  private String _affinityTypeDesc;
  private static final String PROCESS_KERNEL_TIME_MS = "Process Kernel Time(ms)";
  private BigDecimal _processKernelTimeMS;
  private static final String PROCESS_USER_TIME_MS = "Process User Time(ms)";
  private BigDecimal _processUserTimeMS;
  private static final String TIME_SOURCE = "Time Source";
  private Integer _timeSource;
  private static final String TIME_SOURCE_DESC = "Time Source Description";
  private String _timeSourceDesc;
  private static final String VIRTUAL_MEMORY_TYPE = "Virtual Memory";
  private Integer _virtualMachineType;
  private static final String VIRTUAL_MEMORY_TYPE_DESC = "Virtual Memory Description";
  private String _virtualMachineTypeDesc;
  /**
   * A TreeMap keeps the labels in natural string order, so charts iterate them alphabetically, for
   * example "Affinity Type" before "CPU Count" and "CPU Count" before "CPU Ticks". Null values are
   * kept as entries; only the keys, which are constants, must be non-null.
   */
  private Map<String, Object> _variableToValuesMap= new TreeMap<String, Object>();

  /**
   * Create with all instance variables...
   */
  private DMVOSSysInfo(BigDecimal cpuTicks, BigDecimal msTicks,
      Integer cpuCount, Integer hyperthreadRatio, BigDecimal physicalMemoryInBytes,
      BigDecimal virtualMemoryInBytes, Integer bpoolCommitted,
      Integer bpoolCommitTarget, Integer bpoolVisible,
      Integer stackSizeInBytes, BigDecimal osQuantum,
      Integer osErrorMode, Integer osPriorityClass, Integer maxWorkersCount,
      Integer schedulerCount, Integer schedulerTotalCount,
      Integer deadlockMonitorSerialNumber, BigDecimal sqlserverStartTimeMSTicks,
      Date sqlserverStartTime, Integer affinityType, String affinityTypeDesc,
      BigDecimal processKernelTimeMS, BigDecimal processUserTimeMS,
      Integer timeSource, String timeSourceDesc, Integer virtualMachineType,
      String virtualMachineTypeDesc) {
    // Each field is assigned before addValue reads it, so the map gets the same value as the
    // field. Reversing the two steps would record null for every label.
    _cpuTicks = cpuTicks;
    // tracking for charting
    addValue(CPU_TICKS, _cpuTicks);
    _msTicks = msTicks;
    // tracking for charting
    addValue(MS_TICKS, _msTicks);
    _cpuCount = cpuCount;
    // tracking for charting
    addValue(CPU_COUNT, _cpuCount);
    _hyperthreadRatio = hyperthreadRatio;
    // tracking for charting
    addValue(HYPERTHREAD_RATIO, _hyperthreadRatio);
    // The value read from the physical_memory_kb column is stored as is, without unit conversion,
    // whatever the parameter name says.
    _physicalMemoryKB = physicalMemoryInBytes;
    // tracking for charting
    addValue(PHYSICAL_MEMORY_IN_KB, _physicalMemoryKB);
    _virtualMemoryInKB = virtualMemoryInBytes;
    // tracking for charting
    addValue(VIRTUAL_MEMORY_IN_KB, _virtualMemoryInKB);
    // The three values from here on come from the committed_kb, committed_target_kb and
    // visible_target_kb columns.
    _committedKB = bpoolCommitted;
    // tracking for charting
    addValue(MEMORY_COMMITTED, _committedKB);
    _committedTargetKb = bpoolCommitTarget;
    // tracking for charting
    addValue(MEMORY_COMMITTED_TARGET, _committedTargetKb);
    _visibleTargetKb = bpoolVisible;
    // tracking for charting
    addValue(VISIBLE_TARGET, _visibleTargetKb);
    _stackSizeInBytes = stackSizeInBytes;
    // tracking for charting
    addValue(STACK_SIZE_IN_BYTES, _stackSizeInBytes);
    _osQuantum = osQuantum;
    // tracking for charting
    addValue(OS_QUANTUM, _osQuantum);
    _osErrorMode = osErrorMode;
    // tracking for charting
    addValue(OS_ERROR_MODE, _osErrorMode);
    _osPriorityClass = osPriorityClass;
    // tracking for charting
    addValue(OS_PRIORITY_CLASS, _osPriorityClass);
    _maxWorkersCount = maxWorkersCount;
    // tracking for charting
    addValue(MAX_WORKERS_COUNT, _maxWorkersCount);
    _schedulerCount = schedulerCount;
    // tracking for charting
    addValue(SCHEDULER_COUNT, _schedulerCount);
    _schedulerTotalCount = schedulerTotalCount;
    // tracking for charting
    addValue(SCHEDULER_TOTAL_COUNT, _schedulerTotalCount);
    _deadlockMonitorSerialNumber = deadlockMonitorSerialNumber;
    // tracking for charting
    addValue(DEADLOCK_MONITOR_SERIAL_NUMBER, _deadlockMonitorSerialNumber);
    _sqlserverStartTimeMSTicks = sqlserverStartTimeMSTicks;
    // tracking for charting
    addValue(SQL_SERVER_START_TIME_MS_TICKS, _sqlserverStartTimeMSTicks);
    // The Date object is shared by the field and the map, so a change made through either is seen
    // by both.
    _sqlserverStartTime = sqlserverStartTime;
    // tracking for charting
    addValue(SQL_SERVER_START_TIME, _sqlserverStartTime);
    _affinityType = affinityType;
    // tracking for charting
    addValue(AFFINITY_TYPE, _affinityType);
    _affinityTypeDesc = affinityTypeDesc;
    // tracking for charting
    addValue(AFFINITY_TYPE_DESC, _affinityTypeDesc);
    _processKernelTimeMS = processKernelTimeMS;
    // tracking for charting
    addValue(PROCESS_KERNEL_TIME_MS, _processKernelTimeMS);
    _processUserTimeMS = processUserTimeMS;
    // tracking for charting
    addValue(PROCESS_USER_TIME_MS, _processUserTimeMS);
    _timeSource = timeSource;
    // tracking for charting
    addValue(TIME_SOURCE, _timeSource);
    _timeSourceDesc = timeSourceDesc;
    // tracking for charting
    addValue(TIME_SOURCE_DESC, _timeSourceDesc);
    // The value from the virtual_machine_type column is recorded under the "Virtual Memory" label,
    // which is a different key from "Virtual Memory (KB)", so the two entries stay separate.
    _virtualMachineType = virtualMachineType;
    // tracking for charting
    addValue(VIRTUAL_MEMORY_TYPE, _virtualMachineType);
    _virtualMachineTypeDesc = virtualMachineTypeDesc;
    // tracking for charting
    addValue(VIRTUAL_MEMORY_TYPE_DESC, _virtualMachineTypeDesc);
  }

  /**
   * Gets the cpu count for the system
   * 
   * @return the cpu count
   */
  public Integer getCpuCount() {
    // The boxed value is returned exactly as stored, so a caller that unboxes it to int will throw
    // if null was passed in.
    return _cpuCount;
  }

  /**
   * Accessor method for Map of _variableToValuesMap.
   * 
   * @return the _variableToValuesMap
   */
  public Map<String, Object> getVariableToValuesMap() {
    // The live map is returned, not a copy, so any change a caller makes to it changes this
    // instance's chart values.
    return _variableToValuesMap;
  }

  /**
   * Add value for chart tracking
   */
  private void addValue(String variable, Object value) {
    // Map.put replaces any earlier value for the same label. Because each label is used once per
    // construction, the map ends with exactly one entry per field.
    _variableToValuesMap.put(variable, value);
  }

  /**
   * A static nested class holds no reference to an outer instance, so the snapshot machinery can
   * call it to build each row's object.
   */
  static final class DMVOSSysInfoInstantiator implements
      SnapshotData.Instantiator<DMVOSSysInfo> {
    @Override
    public DMVOSSysInfo reiffy(RowData row) {
      // The arguments are positional and must follow the constructor's parameter order. Swapping
      // two columns of the same type, such as two Integer columns, would still compile but store
      // each value under the wrong label. The type passed to getColumnValue decides which Java
      // type each parameter receives.
      return new DMVOSSysInfo(row.getColumnValue(BigDecimal.class,
          "cpu_ticks"), row.getColumnValue(BigDecimal.class, "ms_ticks"),
          row.getColumnValue(Integer.class, "cpu_count"),
          row.getColumnValue(Integer.class, "hyperthread_ratio"),
          row.getColumnValue(BigDecimal.class, "physical_memory_kb"),
          row.getColumnValue(BigDecimal.class, "virtual_memory_kb"),
          row.getColumnValue(Integer.class, "committed_kb"),
          row.getColumnValue(Integer.class, "committed_target_kb"),
          row.getColumnValue(Integer.class, "visible_target_kb"),
          row.getColumnValue(Integer.class, "stack_size_in_bytes"),
          row.getColumnValue(BigDecimal.class, "os_quantum"),
          row.getColumnValue(Integer.class, "os_error_mode"),
          row.getColumnValue(Integer.class, "os_priority_class"),
          row.getColumnValue(Integer.class, "max_workers_count"),
          row.getColumnValue(Integer.class, "scheduler_count"),
          row.getColumnValue(Integer.class, "scheduler_total_count"),
          row.getColumnValue(Integer.class, "deadlock_monitor_serial_number"),
          row.getColumnValue(BigDecimal.class,
              "sqlserver_start_time_ms_ticks"), row.getColumnValue(
              Date.class, "sqlserver_start_time"), row.getColumnValue(
              Integer.class, "affinity_type"), row.getColumnValue(String.class,
              "affinity_type_desc"), row.getColumnValue(BigDecimal.class,
              "process_kernel_time_ms"), row.getColumnValue(BigDecimal.class,
              "process_user_time_ms"), row.getColumnValue(Integer.class,
              "time_source"), row.getColumnValue(String.class,
              "time_source_desc"), row.getColumnValue(Integer.class,
              "virtual_machine_type"), row.getColumnValue(String.class,
              "virtual_machine_type_desc"));
    }
  }
}
