package gw.plugin.solr;

/**
 * One Solr sort clause: a field and its direction.
 */
public class SolrSortColumn {
  private final String _name;
  private final boolean _ascending;

  public SolrSortColumn(String name, boolean ascending) {
    _name = name;
    _ascending = ascending;
  }

  public String getName() {
    return _name;
  }

  public boolean isAscending() {
    return _ascending;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SolrSortColumn && ((SolrSortColumn) o)._ascending == _ascending && _name.equals(((SolrSortColumn) o)._name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode() * 2 + (_ascending ? 1 : 0);
  }

  /**
   * The clause in Solr's sort syntax, for example "name asc".
   */
  @Override
  public String toString() {
    return _name + (_ascending ? " asc" : " desc");
  }
}
