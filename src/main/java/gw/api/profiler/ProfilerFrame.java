package gw.api.profiler;

import java.util.List;
import java.util.Map;

/**
 * One timed section in a profiler stack: what was measured (the tag), when it started relative to the
 * stack, how long it took, the frames nested in it, and named properties and counters recorded while
 * it ran.
 */
public interface ProfilerFrame extends AutoCloseable {

  ProfilerTag getTag();

  /**
   * Milliseconds from the start of the stack to the start of this frame.
   */
  int getOffset();

  /**
   * Milliseconds this frame took, children included.
   */
  int getElapsedTime();

  /**
   * Milliseconds spent in this frame itself: the elapsed time less that of its children.
   */
  int getFrameTime();

  int getChildrenElapsedTime();

  int getNumChildren();

  List<ProfilerFrame> getChildren();

  /**
   * Null for the entry point frame of a stack.
   */
  ProfilerFrame getParent();

  /**
   * The names of the tags from the entry point down to this frame.
   */
  String getPath();

  Map<String, Object> getPropertiesAndCounters();

  void setProperty(String name);

  void setPropertyValue(String name, CharSequence value);

  boolean hasProperty(String name);

  String getPropertyValue(String name);

  int incrementCounter(String name);

  void setCounterValue(String name, int value);

  boolean hasCounter(String name);

  int getCounterValue(String name);

  boolean isClosed();

  /**
   * Ends the frame; its elapsed time is fixed from then on.
   */
  void close();
}
