/*
 * Loads the batch-process schedule from an XML file or classpath resource and turns it into
 * per-process-type cron expressions. loadFromFile runs external property substitution over the
 * file before parsing, while loadFromResource parses the raw stream. Both hand the parsed Schedule
 * to parseConfiguration, which checks the server match and schema, groups each process's crontabs,
 * and returns a holder of the server, the initial delay in milliseconds and the map of
 * CronExpressions.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.annotations.VisibleForTesting;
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
import java.io.UncheckedIOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import typekey.BatchProcessType;

public class SchedulerConfiguration {
  private final String _server;
  /**
   * Milliseconds: parseConfiguration multiplies the schedule's initial delay in seconds by 1000,
   * so 30 becomes 30000, and a server mismatch yields a fixed 1000.
   */
  private final long _initialDelay;
  /**
   * Stored and returned exactly as passed in, so callers share the same map instance; it is empty
   * when the schedule targets another server.
   */
  private final Map<BatchProcessType, CronExpression> _schedulers;

  public SchedulerConfiguration(String server,
                                long initialDelay,
                                Map<BatchProcessType, CronExpression> schedulers) {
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

  public static SchedulerConfiguration loadFromFile(File file) {
    PLLoggerCategory.CONFIG.info("Parsing schedule file {}", file);
    PLXMLParser<?> parser = Schedule.createParser();
    ExternalPropertySubstitutor externalPropertySubstitutor = ExternalPropertySubstitutorImpl.getInstance();
    // Property placeholders are substituted in the file contents before parsing; the cast assumes
    // the parser's root object is a Schedule.
    Schedule schedule = (Schedule) parser.parseInputStream(externalPropertySubstitutor.substitute(file, XmlPropertyFileSubstitutor.SCHEDULER_XML_SUBSTITUTOR), file.getName());
    return parseConfiguration(schedule, file.getPath());
  }

  @VisibleForTesting
  public static SchedulerConfiguration loadFromResource(URL resource) {
    PLXMLParser<?> parser = Schedule.createParser();
    // The stream is closed by try-with-resources; unlike loadFromFile, no property substitution is
    // applied, and an IOException is rethrown unchecked.
    try (InputStream in = resource.openStream()) {
      Schedule schedule = (Schedule) parser.parseInputStream(in, resource.toString());
      return parseConfiguration(schedule, resource.toString());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static SchedulerConfiguration parseConfiguration(Schedule schedule, String path) {
    // A schedule meant for a different server returns an empty configuration with a 1000 ms delay
    // before schema validation runs, so such a file never fails on schema errors.
    if (!PLDependencies.getEnvironment().matches(schedule.getServer(), null)) {
      PLLoggerCategory.CONFIG.debug("Scheduler configuration parsing is stopped due to serverId mismatch.");
      return new SchedulerConfiguration(schedule.getServer(), 1000L, new HashMap<>());
    }

    SchemaValidationResults validationResults = schedule.validateSchema();

    if (validationResults.hasErrors()) {
      // Errors are logged with the source path first, because the thrown exception only points to
      // the log.
      validationResults.logResults(PLLoggerCategory.CONFIG, path);
      throw new IllegalStateException("Schema validation errors found. See log for details.");
    }

    // Preprocess the schedule xml in order to group the cron crontabs together for each batch process type
    Multimap<BatchProcessType, String> schedulersMultimap = ArrayListMultimap.create();
    for (ProcessSchedule processSchedule : schedule.getProcessSchedules()) {
      // Entries whose process environment does not match the running environment are skipped
      // without logging.
      if (!PLDependencies.getEnvironment().matchesEnv(processSchedule.getProcessEnv())) {
        continue;
      }

      BatchProcessType processType = processSchedule.getBatchProcess();
      // A null process type means the process attribute did not resolve to a BatchProcessType; the
      // entry is logged and skipped rather than failing the whole load, with an extra error when
      // substitution markers are still present.
      if (processType == null) {
        String processValue = processSchedule.getAttributeValue(ProcessSchedule.PROCESS_ATTRIB);

        if (SubstitutionUtils.substitutionCharactersPresent(processValue)) {
          PLLoggerCategory.CONFIG.error("Unable to complete substitution of process attribute with value " + processValue);
        }
        PLLoggerCategory.CONFIG.error(DisplayKey.get("Java.Scheduler.NotFound", processValue));
        continue;
      }

      CronSchedule cronSchedule = processSchedule.getCronSchedule();
      // The six fields are joined by single spaces in the order seconds, minutes, hours,
      // day-of-month, month, day-of-week; the multimap keeps every entry, so a type scheduled
      // twice gets two strings.
      schedulersMultimap.put(processType, cronSchedule.getSeconds() + " " + cronSchedule.getMinutes() + " " + cronSchedule.getHours() + " " + cronSchedule.getDayofmonth() + " " + cronSchedule.getMonth() + " " + cronSchedule.getDayofweek());
    }

    // Create CronExpressions and add to the Schedulers map
    Map<BatchProcessType, CronExpression> schedulers = new TreeMap<>(Maps.transformValues(schedulersMultimap.asMap(), (Collection<String> values) -> {
      // The transformed values are a lazy view, so the TreeMap copy is what builds each type's
      // CronExpression once, keyed in the type's natural order; one unparsable crontab turns into
      // an IllegalArgumentException that fails the whole load.
      try {
        return new CronExpression(values);
      } catch (ParseException e) {
        throw new IllegalArgumentException(e);
      }
    }));

    // Seconds to milliseconds, e.g. an initial delay of 5 gives 5000.
    return new SchedulerConfiguration(schedule.getServer(), schedule.getInitialDelaySec() * 1000, schedulers);
  }
}
