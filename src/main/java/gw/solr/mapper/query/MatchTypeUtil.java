/*
 * Holds the static, replaceable map from search-value suffix tags to match types, which
 * DefaultTagHandler consults for every value it checks.
 */
package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.enums.MatchType;

import java.util.HashMap;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class MatchTypeUtil implements IGosuClassObject {
  // Map out the tags recognized by the query/result mappers
  static Map<String, MatchType> _tagMap;

  static {
    Bootstrap.init();
    _tagMap = populateMap();
  }

  public static Map<String, MatchType> getTagMap() {
    return _tagMap;
  }

  /**
   * Replaces the shared map for every later lookup; the reference is stored as given, so later
   * changes to the passed map are seen.
   */
  public static void setTagMap(Map<String, MatchType> map) {
    _tagMap = map;
  }

  /**
   * Each default key is one or two chars long, which are the only suffix lengths that checkTags
   * tries.
   */
  static Map<String, MatchType> populateMap() {
    Map<String, MatchType> tm = new HashMap<String, MatchType>();
    tm.put("-e", MatchType.Exact);
    tm.put("*", MatchType.Prefix);
    tm.put("-n", MatchType.Synonym);
    tm.put("-p", MatchType.Phonetic);
    return tm;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
