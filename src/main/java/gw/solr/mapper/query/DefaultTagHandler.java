/*
 * Detects a match-type tag at the end of a search value by looking up its last one, then its last
 * two, characters in MatchTypeUtil's tag map. It returns the match type with the value stripped of
 * the tag, or null when no tag matches.
 */
package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.enums.MatchType;

import manifold.internal.runtime.Bootstrap;

public class DefaultTagHandler implements ISolrQueryTagHandler, IGosuClassObject {

  static {
    Bootstrap.init();
  }

  @Override
  public ISolrQueryTagHandler.SearchTag checkTags(String value) {
    ISolrQueryTagHandler.SearchTag result = null;
    String val = value;
    int len = val == null ? 0 : val.length();
    // Values shorter than two chars are never tagged, so a bare "*" stays literal. With the
    // default map, "smith-e" misses on "e", then matches "-e", giving Exact with "smith".
    if (len > 1) {
      MatchType mt = MatchTypeUtil.getTagMap().get(value.substring(len - 1));
      if (mt != null) {
        result = new ISolrQueryTagHandler.SearchTag(mt, value.substring(0, len - 1));
      } else if (len > 2) {
        mt = MatchTypeUtil.getTagMap().get(value.substring(len - 2));
        if (mt != null) {
          result = new ISolrQueryTagHandler.SearchTag(mt, value.substring(0, len - 2));
        }
      }
    }
    return result;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
