/*
 * Builds an upgrade step that creates the named sequence, using catalog-support SQL and recording
 * the name as object.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class CreateSequenceStep extends SQLStep
{
  public CreateSequenceStep( final String sequenceName )
  {
    super( OrderKeys.CREATE_SEQUENCE );
    setObjName( sequenceName );
    String sql = this.getDBCatalogSupport().getCreateSequenceSQL( sequenceName );
    setSql( sql );
  }
}
