package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.enums.MatchType;

import manifold.internal.runtime.Bootstrap;

public interface ISolrQueryTagHandler extends IGosuClassObject {
  /**
   * Initializing this constant runs Bootstrap.init() once, when the interface is initialized.
   */
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  /**
   * Holds the match type and the value with its tag suffix removed.
   */
  final class SearchTag implements IGosuClassObject {
    MatchType _match;
    Object _searchValue;

    static {
      Bootstrap.init();
    }

    public SearchTag(MatchType mt, String value) {
      _match = mt;
      _searchValue = value;
    }

    public MatchType getMatch() {
      return _match;
    }

    public Object getSearchValue() {
      return _searchValue;
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  // Check the string passed in for certain types of searches.  We need to do it here so the indexer knows
  // to index it to answer those queries.  Doing it here also allows us to "chunk" if/when necessary
  SearchTag checkTags(String value);
}
