package com.elnovio.pl.system.scheduler;

import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.PlannedShutdownSupport;

import java.util.Date;

import typekey.BatchProcessType;

/**
 * Serves as {@code InfraService} interface for distributed scheduler.
 */
public interface Scheduler extends Startable, DistributedComponent, PlannedShutdownSupport {

  /**
   * Schedule execution of the process using the supplied cron expressions.
   *
   * @param process the process type to schedule
   * @param cronExpressions cron expressions that define the schedule.
   */
  void startSchedule(BatchProcessType process, String[] cronExpressions);

  /**
   * Schedule execution of the process using the supplied cron expression.
   *
   * @param process the process type to schedule
   * @param cronExpression cron expression that defines the schedule.
   */
  void startSchedule(BatchProcessType process, String cronExpression);

  /**
   * Schedule execution of the process using the configured cron expressions.
   *
   * @param process the process type to schedule
   */
  void startSchedule(BatchProcessType process);

  /**
   * Removes process type from schedule.
   */
  void stopSchedule(BatchProcessType process);

  /**
   * Schedule execution of the process using the cron expressions defined in {@code Scheduler.xml}.
   *
   * @param process the process type to reload
   */
  void syncScheduleWithConfiguration(BatchProcessType process);

  /**
   * Returns original cron expression strings used to schedule the process.
   */
  String getSchedule(BatchProcessType process);

  /**
   * Returns cron expression strings from {@code Scheduler.xml}.
   */
  String getScheduleFromConfiguration(BatchProcessType process);

  /**
   * @return the earliest next execution time of the process, based on the DB scheduling data.
   */
  Date getEarliestNextExecution(BatchProcessType bType);

  /**
   * Suspend the scheduler. Once suspended, all processes are immediately disabled.
   */
  void suspend();

  /**
   * Reenables the scheduler after previous {@link #suspend()} call.
   */
  void resume();

  /**
   * Returns the scheduler's state
   */
  SchedulerState getState();

}
