/*
 * Accepts a diff row or an array field only when the internal view of its property reports it as
 * exportable, so any diff built with this filter carries nothing else.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

/**
 * Diff filter that includes only exportable properties.
 *
 * @see com.elnovio.pl.system.internal.InternalMethods#asIEntityPropInfoInternal(gw.entity.IEntityPropertyInfo)
 * @see com.elnovio.pl.system.internal.InternalMethods#asIArrayPropInfoInternal(gw.entity.IArrayPropertyInfo)
 */
public class ExportableDiffFilter implements DiffFilter {
  /**
   * @see DiffFilter#includeDiffRow(DiffRow)
   */
  @Override
  public boolean includeDiffRow(DiffRow diffRow) {
    // The public property info is turned into its internal view to read the exportable flag.
    return InternalMethods.asIEntityPropInfoInternal(diffRow.getProperty()).isExportable();
  }

  @Override
  public boolean includeArrayField(IEntityType entityType, IArrayPropertyInfo arrayProperty) {
    return InternalMethods.asIArrayPropInfoInternal(arrayProperty).isExportable();
  }
}
