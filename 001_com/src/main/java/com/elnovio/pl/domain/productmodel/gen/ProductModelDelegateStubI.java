/*
 * Declares the contract for the ProductModelDelegate entity: its type reference, the SourceFile
 * column descriptor, and the accessor signatures that the stubs back with that column.
 */
package com.elnovio.pl.domain.productmodel.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.productmodel.ProductModelDelegate;

import gw.entity.EntityName;

@EntityName(name = "entity.ProductModelDelegate")
public interface ProductModelDelegateStubI
    extends Bean
{
  public static final EntityIntrinsicTypeReference<ProductModelDelegate> TYPE = new EntityIntrinsicTypeReference<ProductModelDelegate>("entity.ProductModelDelegate");

  /**
   * Holds only the column name; the stub resolves it against the owner's type on each access.
   */
  public static final ColumnDynPropertyInfo SOURCEFILE_DYNPROP = new ColumnDynPropertyInfo("SourceFile");

  
  public String getSourceFile();

  
  public void setSourceFile(String sourceFile);

}
