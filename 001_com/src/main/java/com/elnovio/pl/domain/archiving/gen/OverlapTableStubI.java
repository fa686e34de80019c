/*
 * Declares the OverlapTable entity type and its Admin dynamic property, which is resolved per
 * owning entity type.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.archiving.OverlapTable;

import gw.entity.EntityName;

@EntityName(name = "entity.OverlapTable")
public interface OverlapTableStubI extends Bean {
  EntityIntrinsicTypeReference<OverlapTable> TYPE =
      new EntityIntrinsicTypeReference<OverlapTable>(
          "entity.OverlapTable"
        );
  /**
   * Holds only a name; the stub resolves it against an entity type on each access.
   */
  ColumnDynPropertyInfo ADMIN_DYNPROP =
      new ColumnDynPropertyInfo("Admin");
}
