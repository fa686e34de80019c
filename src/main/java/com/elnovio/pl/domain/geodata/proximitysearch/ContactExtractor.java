package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.TableObject;

/**
 * An object for use with the proximity search query processor.  This
 * interface describes the container that encapsulates data from a
 * proximity search query result.
 */
public interface ContactExtractor {

  /**
   * Returns the address table reached from the given contact table.
   */
  public TableObject getAddressTableFromInputTable(TableObject originatingTable);

  /**
   * Columns selected for each candidate row; the path getters below name them.
   */
  public QueryColumnBeanPath[] getProximitySearchColumns();
  
  public String getIDPath();
  
  public String getLatitudePath();
  
  public String getLongitudePath();

}
