/*
 * Declares the ArchiveFailure entity type and caches property info for its text column and ID, for
 * use by the stub class.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.archiving.ArchiveFailure;

import gw.entity.EntityName;

@EntityName(name = "entity.ArchiveFailure")
public interface ArchiveFailureStubI extends KeyableBean {
  /**
   * Every property cache in this interface resolves against this type reference.
   */
  EntityIntrinsicTypeReference<ArchiveFailure> TYPE =
      new EntityIntrinsicTypeReference<ArchiveFailure>(
          "entity.ArchiveFailure"
        );
  ColumnPropertyInfoCache ARCHIVEFAILURE_PROP =
      new ColumnPropertyInfoCache(
          ArchiveFailureStubI.TYPE,
          "ArchiveFailure"
        );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(
      ArchiveFailureStubI.TYPE,
      "ID"
    );

  String getArchiveFailure();

  void setArchiveFailure(java.lang.String value);
}
