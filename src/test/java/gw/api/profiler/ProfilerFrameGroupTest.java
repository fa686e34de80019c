package gw.api.profiler;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ProfilerFrameGroupTest {

  private static ProfilerFrame frame(ProfilerTag tag, Map<String, Object> countersAndProperties) {
    return (ProfilerFrame) Proxy.newProxyInstance(ProfilerFrame.class.getClassLoader(), new Class<?>[]{ProfilerFrame.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getTag": return tag;
            case "getPropertiesAndCounters": return countersAndProperties;
            case "getParent": return null;
            case "getElapsedTime":
            case "getFrameTime": return 5;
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
}
