/*
 * Reads the scheduler XML from a file (after external property substitution) or from a resource
 * URL, and turns it into a server id, an initial delay in milliseconds and a map from each batch
 * process type to one cron expression. Both loaders parse into a Schedule and hand it to
 * parseConfiguration. That method returns an empty configuration when the server id does not match
 * this node, and rejects schema errors. Otherwise it collects a cron string per matching process
 * schedule and folds all strings for the same process type into a single CronExpression.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.SubstitutionUtils;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.scheduler.config.CronSchedule;
import com.elnovio.pl.system.scheduler.config.ProcessSchedule;
import com.elnovio.pl.system.scheduler.config.Schedule;

import gw.api.locale.DisplayKey;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import typekey.BatchProcessType;

/**
 * Contains static functionality to parse the scheduler configuration file.
 */
public class SchedulerConfiguration {
  private final String _server;
  private final long _initialDelay;
  /**
   * Keyed by process type; after parsing this is a TreeMap, so iteration follows the key's natural
   * order.
   */
  private final Map<BatchProcessType, CronExpression> _schedulers;


  /**
   * Stores the map as given, without copying, so later changes by the caller show through
   * getSchedulers.
   */
  public SchedulerConfiguration(String server, long initialDelay, Map<BatchProcessType, CronExpression> schedulers) {
    _server = server;
    _initialDelay = initialDelay;
    _schedulers = schedulers;
  }


  public String getServer() {
    return _server;
  }

  public long getInitialDelay() {
    return _initialDelay;
  }

  public Map<BatchProcessType, CronExpression> getSchedulers() {
    return _schedulers;
  }

  /**
   * Parses scheduler configuration file.
   * This method can throw {@link IllegalArgumentException} exception in case cron parsing fails.
   */
  public static SchedulerConfiguration loadFromFile(File file) {
    PLLoggerCategory.CONFIG.info("Parsing schedule file {}", file);
    PLXMLParser<?> parser = Schedule.createParser();
    ExternalPropertySubstitutor externalPropertySubstitutor = ExternalPropertySubstitutorImpl.getInstance();
    // Property placeholders in the file are replaced before parsing; the resource loader below
    // parses the raw stream without this step.
    Schedule schedule = (Schedule) parser.parseInputStream(
        externalPropertySubstitutor.substitute(file, XmlPropertyFileSubstitutor.SCHEDULER_XML_SUBSTITUTOR),
        file.getName());
    return parseConfiguration(schedule, file.getPath());
  }

  /**
   * Parses scheduler configuration from a resource URL.
   */
  @VisibleForTesting
  public static SchedulerConfiguration loadFromResource(URL resource) {
    PLXMLParser<?> parser = Schedule.createParser();
    try (InputStream in = resource.openStream()) {
      Schedule schedule = (Schedule) parser.parseInputStream(in, resource.toString());
      return parseConfiguration(schedule, resource.toString());
    } catch (IOException e) {
      // An IOException from opening, reading or closing the stream is rethrown unchecked, so
      // callers need no checked handling.
      throw Throwables.propagate(e);
    }
  }

  private static SchedulerConfiguration parseConfiguration(Schedule schedule, String path) {
    // Check whether the schedule's server id matches the current one
    if (!PLDependencies.getEnvironment().matches(schedule.getServer(), null)) {
      PLLoggerCategory.CONFIG.debug("Scheduler configuration parsing is stopped due to serverId mismatch.");
      // Skips schema validation and process parsing entirely: the result keeps the file's server
      // id, a fixed 1000 ms delay and no schedules.
      return new SchedulerConfiguration(schedule.getServer(), 1000L, new HashMap<>());
    }

    SchemaValidationResults validationResults = schedule.validateSchema();
    if (validationResults.hasErrors()) {
      validationResults.logResults(PLLoggerCategory.CONFIG, path);
      // Details go only to the log; the exception just signals that errors exist.
      throw new IllegalStateException("Schema validation errors found. See log for details.");
    }

    // ArrayListMultimap keeps duplicates and insertion order, so a process type listed in several
    // process schedules collects several cron strings.
    Multimap<BatchProcessType, String> schedulersMultimap = ArrayListMultimap.create();
    for (ProcessSchedule processSchedule : schedule.getProcessSchedules()) {
      // Entries whose environment does not match this node are dropped silently.
      if (!PLDependencies.getEnvironment().matchesEnv(processSchedule.getProcessEnv())) {
        continue;
      }
      BatchProcessType processType = processSchedule.getBatchProcess();
      // A null type means the process attribute did not resolve to a known type; the entry is
      // logged and skipped rather than failing the whole load.
      if (processType == null) {
        String processValue = processSchedule.getAttributeValue(ProcessSchedule.PROCESS_ATTRIB);
        // Leftover substitution characters point to an unresolved property, so that is logged as a
        // separate error before the general not-found message.
        if (SubstitutionUtils.substitutionCharactersPresent(processValue)) {
          PLLoggerCategory.CONFIG.error("Unable to complete substitution of process attribute with value " +
              processValue);
        }

        PLLoggerCategory.CONFIG.error(DisplayKey.get("Java.Scheduler.NotFound", processValue));
        continue;
      }

      CronSchedule cronSchedule = processSchedule.getCronSchedule();
      // Joins the six fields with single spaces in seconds, minutes, hours, day-of-month, month,
      // day-of-week order; e.g. 0, 30, 2, *, *, ? gives "0 30 2 * * ?".
      schedulersMultimap.put(processType, cronSchedule.getSeconds() + " " + cronSchedule.getMinutes() + " " +
          cronSchedule.getHours() + " " + cronSchedule.getDayofmonth() + " " + cronSchedule.getMonth() + " " +
          cronSchedule.getDayofweek());
    }

    // Transforms multimap into map of process types to cron expressions
    Map<BatchProcessType, CronExpression> schedulers = new TreeMap<>(Maps.transformValues(schedulersMultimap.asMap(),
        new Function<Collection<String>, CronExpression>() {
          @Override
          public CronExpression apply(Collection<String> values) {
            try {
              return new CronExpression(values);
            } catch (ParseException e) {
              // Wrapping the checked ParseException is required because Function.apply cannot
              // throw it; this is the IllegalArgumentException the loadFromFile doc mentions.
              throw new IllegalArgumentException(e);
            }
          }
        }));

    // The XML gives the delay in seconds; e.g. 60 becomes 60000 ms.
    return new SchedulerConfiguration(schedule.getServer(), schedule.getInitialDelaySec() * 1000, schedulers);
  }
}
