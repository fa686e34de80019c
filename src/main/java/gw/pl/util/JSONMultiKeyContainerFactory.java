package gw.pl.util;

import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;

import java.util.List;
import java.util.Map;

/**
 * Makes the JSON parser build JSONMultiObjects, so objects with repeated keys keep every value.
 */
public class JSONMultiKeyContainerFactory implements ContainerFactory {

  public Map createObjectContainer() {
    return new JSONMultiObject();
  }

  public List creatArrayContainer() {
    return new JSONArray();
  }
}
