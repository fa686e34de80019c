/*
 * Declares the contract for the ExternallyReferenceable entity: its type reference, the RefCode
 * column descriptor, and the accessor signatures that the stubs back with that column.
 */
package com.elnovio.pl.domain.productmodel.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.productmodel.ExternallyReferenceable;

import gw.entity.EntityName;

@EntityName(name = "entity.ExternallyReferenceable")
public interface ExternallyReferenceableStubI
    extends Bean
{
  public static final EntityIntrinsicTypeReference<ExternallyReferenceable> TYPE = new EntityIntrinsicTypeReference<ExternallyReferenceable>("entity.ExternallyReferenceable");

  /**
   * Holds only the column name; the stub resolves it against the owner's type on each access.
   */
  public static final ColumnDynPropertyInfo REFCODE_DYNPROP = new ColumnDynPropertyInfo("RefCode");

  
  public String getRefCode();

  
  public void setRefCode(String refCode);

}
