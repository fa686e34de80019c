/*
 * Checks how ProfilerFrameGroup merges frames built as ProfilerFrame proxies: a numeric counter
 * every frame reports with the same value survives the merge, and the elapsed-time variance is
 * exact for frames near fifty seconds. The frame helper answers only the getters listed and throws
 * for any other.
 */
package gw.api.profiler;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ProfilerFrameGroupTest {

  private static ProfilerFrame frame(ProfilerTag tag, Map<String, Object> countersAndProperties) {
    // The default time of 5 matters only to tests that look at counters, not timing.
    return frame(tag, countersAndProperties, 5);
  }

  private static ProfilerFrame frame(ProfilerTag tag, Map<String, Object> countersAndProperties, int time) {
    return (ProfilerFrame) Proxy.newProxyInstance(ProfilerFrame.class.getClassLoader(), new Class<?>[]{ProfilerFrame.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getTag": return tag;
            case "getPropertiesAndCounters": return countersAndProperties;
            case "getParent": return null;
            case "getElapsedTime":
            case "getFrameTime": return time;
            // Throwing instead of answering null makes the test fail loudly if the group calls a
            // getter the proxy does not model.
            default: throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  @Test
  public void framesWithSameNumericCounterKeepIt() {
    ProfilerTag tag = new ProfilerTag("ProfilerFrameGroupTestTag");
    ProfilerFrameGroup group = new ProfilerFrameGroup(tag);
    group.addFrame(frame(tag, Collections.singletonMap("rows", 3)));
    group.addFrame(frame(tag, Collections.singletonMap("rows", 3)));
    assertEquals(3, group.getPropertiesAndCounters().get("rows"));
  }

  @Test
  public void elapsedTimeVarianceOfFramesOverFiftySeconds() {
    ProfilerTag tag = new ProfilerTag("ProfilerFrameGroupTestLongTag");
    ProfilerFrameGroup group = new ProfilerFrameGroup(tag);
    // Times 50000 and 50002 have mean 50001 and squared deviations 1 and 1; their sum 2 divided by
    // n - 1 = 1 gives the expected variance 2.0.
    group.addFrame(frame(tag, Collections.emptyMap(), 50000), false);
    group.addFrame(frame(tag, Collections.emptyMap(), 50002), false);
    assertEquals(2.0, group.getElapsedTime().getVariance(), 1e-9);
  }
}
