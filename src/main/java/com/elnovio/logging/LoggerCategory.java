package com.elnovio.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * A logger for one category of messages. A category made under a base category is named by the
 * base's name, a dot, then its own name. Every category made is listed by getCategories.
 */
public class LoggerCategory extends Logger {
  private static final List<LoggerCategory> CATEGORIES = new ArrayList<LoggerCategory>();

  public static final LoggerCategory CONFIG = new LoggerCategory("Config");
  public static final LoggerCategory API = new LoggerCategory("Api");
  public static final LoggerCategory PLUGIN = new LoggerCategory("Plugin");
  public static final LoggerCategory PROFILER = new LoggerCategory("Profiler");
  public static final LoggerCategory MESSAGING = new LoggerCategory("Messaging");
  public static final LoggerCategory TEST = new LoggerCategory("Test");

  public LoggerCategory(String category) {
    super(category);
    synchronized (CATEGORIES) {
      CATEGORIES.add(this);
    }
  }

  public LoggerCategory(LoggerCategory base, String category) {
    this(base.getName() + "." + category);
  }

  public static LoggerCategory[] getCategories() {
    synchronized (CATEGORIES) {
      return CATEGORIES.toArray(new LoggerCategory[CATEGORIES.size()]);
    }
  }
}
