/*
 * Bulk database operation that also yields, per entity type, the property values to write.
 */
package com.elnovio.pl.system.bundle;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Map;

public interface BulkDBWriteOperation extends BulkDBOperation {
  Map<IEntityPropertyInfo, Object> getFieldValues(IEntityType entity);
}
