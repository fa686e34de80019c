package gw.api.filters;

import com.elnovio.pl.system.locale.DisplayKey;

public class StandardQueryFilters {

  /**
   * A filter that shows all items, whether the list is a query list or a list of objects in memory.
   */
  public static StandardQueryFilter ALL = new StandardQueryFilter((new DisplayKey("Java.ListView.Filter.All"))::localize, (q -> {})) {
    // Accepts every object, so ALL also works on in-memory lists; its query callback adds no
    // restrictions.
    @Override
    public boolean applyFilter(Object obj) {
      return true;
    }
  };

}
