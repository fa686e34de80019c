/*
 * Declares the ArchiveFailureDetails entity type and caches property info for its text column and
 * its ID. The stub class uses these to reach field values.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.archiving.ArchiveFailureDetails;

import gw.entity.EntityName;

@EntityName(name = "entity.ArchiveFailureDetails")
public interface ArchiveFailureDetailsStubI extends KeyableBean {
  /**
   * Names the entity type; both property caches are built against this reference.
   */
  EntityIntrinsicTypeReference<ArchiveFailureDetails> TYPE =
      new EntityIntrinsicTypeReference<ArchiveFailureDetails>(
          "entity.ArchiveFailureDetails"
        );
  /**
   * The property name given here must match the entity column name, or the lookup fails.
   */
  ColumnPropertyInfoCache ARCHIVEFAILUREDETAILS_PROP =
      new ColumnPropertyInfoCache(
          ArchiveFailureDetailsStubI.TYPE,
          "ArchiveFailureDetails"
        );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(
      ArchiveFailureDetailsStubI.TYPE,
      "ID"
    );

  String getArchiveFailureDetails();

  void setArchiveFailureDetails(java.lang.String value);
}
