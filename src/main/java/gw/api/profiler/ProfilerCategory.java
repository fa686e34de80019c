package gw.api.profiler;

/**
 * The kinds of work profiler tags measure; the time of a profiler stack is tallied per category.
 */
public enum ProfilerCategory {
  Database,
  Integration,
  Web,
  Plugin,
  Rule,
  Other
}
