/*
 * Checks that the properties-and-counters string of a frame group leaves out the StackTrace
 * property, so a group with one other property renders as just rows=3.
 */
package gw.api.profiler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfilerPageHelperTest {

  @Test
  public void propertiesStringLeavesOutStackTrace() {
    ProfilerFrameGroup group = new ProfilerFrameGroup(new ProfilerTag("tag"));
    group.setProperty("StackTrace", "at a.b.C.m");
    group.setProperty("rows", "3");
    assertEquals("rows=3", ProfilerPageHelper.getPropertiesAndCountersExcludingTracesString(group));
  }
}
