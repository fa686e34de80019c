/*
 * Builds an upgrade step that drops the named view with catalog-support SQL, recording the view
 * name as object.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropViewStep extends SQLStep 
{
  public DropViewStep( String viewName ) 
  {
    super( OrderKeys.DROP_VIEW );
    setObjName( viewName );
    String sql = this.getDBCatalogSupport().getDropViewSQL( viewName );
    setSql( sql );
  }
}
