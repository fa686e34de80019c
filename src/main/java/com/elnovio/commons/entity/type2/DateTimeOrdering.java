package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.DateTimeOrderingNode;

import gw.entity.IDateTimeOrdering;
import gw.entity.IEntityTypeInfo;

/**
 * A datetimeordering an entity type declares, as its type info hands it out: the owning type info
 * and the declaring node.
 */
class DateTimeOrdering implements IDateTimeOrdering {
  private final IEntityTypeInfo _typeInfo;
  private final DateTimeOrderingNode _node;

  DateTimeOrdering(IEntityTypeInfo typeInfo, DateTimeOrderingNode node) {
    _typeInfo = typeInfo;
    _node = node;
  }
}
