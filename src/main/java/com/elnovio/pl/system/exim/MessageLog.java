package com.elnovio.pl.system.exim;

import gw.logging.LogLevel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.PropertyKey;

public interface MessageLog {

  /**
   * Resource bundle that display keys passed to this log must belong to, as checked through the
   * PropertyKey annotation.
   */
  public static final String BUNDLE = "locale.display";

  /**
   * Add a message to this log.
   */
  void add(LogLevel level, @PropertyKey(resourceBundle = BUNDLE) String displayKey, LinkedHashMap<String, String> details);

  /**
   * Details are given as alternating key and value strings.
   */
  void info(@PropertyKey(resourceBundle = BUNDLE) String displayKey, String... details);

  void warn(@PropertyKey(resourceBundle = BUNDLE) String displayKey, String... details);

  void error(@PropertyKey(resourceBundle = BUNDLE) String displayKey, String... details);

  List<String> getMessages();

  List<String> getMessages(LogLevel level);

  /**
   * Returns the maximum severity seen, if any messages at all have been logged.
   */
  Optional<LogLevel> getMaxSeveritySeen();
}
