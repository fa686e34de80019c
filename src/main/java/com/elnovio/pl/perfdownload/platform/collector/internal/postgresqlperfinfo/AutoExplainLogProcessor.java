/*
 * Turns csvlog message and detail pairs into AutoExplainRecord objects that are passed to a
 * consumer. processLine is called once per log row in file order. An "execute" duration row stores
 * its bound parameters under the session id plus the statement text. A later auto_explain "plan:"
 * row for the same session and query text picks those parameters up, and any other message is
 * ignored.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.AutoExplainRecord;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads csvlog data where each row contains the AutoExplain duration and execution plan data and processes that data into AutoExplainRecords.
 */
public class AutoExplainLogProcessor {

  private static final Pattern AUTO_EXPLAIN_PATTERN = Pattern.compile("duration: (\\d+\\.\\d+) ms\\s{2}plan:\n(.*)", Pattern.DOTALL);
  private static final Pattern AUTO_EXPLAIN_SQL_PATTERN = Pattern.compile("\"Query Text\": \"(.*)\"");
  /**
   * Matches a message such as "duration: 1.500 ms  execute S_1: SELECT 1", where group(2) is
   * "SELECT 1", the text after the last colon and space.
   */
  private static final Pattern EXECUTION_DETAIL_PATTERN = Pattern.compile("duration: (\\d+\\.\\d+) ms\\s{2}execute.*:\\s(.*)");
  private static final String PARAMETER_DETAILS_PREFIX = "parameters: ";

  private final Consumer<AutoExplainRecord> _consumer;
  /**
   * Lives as long as the processor, and a repeated key overwrites the parameters stored earlier.
   */
  private final Map<String, String> lastParametersBySessionId = new HashMap<>();

  public AutoExplainLogProcessor(Consumer<AutoExplainRecord> consumer) {
    _consumer = consumer;
  }

  /**
   * Processes a single line of data from a csv log file.
   */
  public void processLine(Timestamp logTime, String sessionId, String message, String detail) {
    Matcher matcher = EXECUTION_DETAIL_PATTERN.matcher(message);

    if (matcher.matches()) {
      if (detail != null && detail.startsWith(PARAMETER_DETAILS_PREFIX)) {
        lastParametersBySessionId.put(sessionId + matcher.group(2), detail.substring(PARAMETER_DETAILS_PREFIX.length()));
      }
    } else {
      matcher = AUTO_EXPLAIN_PATTERN.matcher(message);

      if (matcher.matches()) {
        Matcher autoExplainSQLMatcher = AUTO_EXPLAIN_SQL_PATTERN.matcher(message);
        String key = sessionId;

        if (autoExplainSQLMatcher.find()) {
          key += autoExplainSQLMatcher.group(1);
        }

        // If nothing is stored for the key, for example when the plan row comes before its execute
        // row, the record gets null parameters.
        _consumer.accept(new AutoExplainRecord(logTime, new BigDecimal(matcher.group(1)), matcher.group(2), lastParametersBySessionId.get(key)));
      }
    }
  }
}
