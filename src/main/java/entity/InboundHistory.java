/*
 * Declares the InboundHistory entity's type reference, a ProfilerData property reference, and
 * accessors for its start and completion dates and its profiler data.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InboundHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface InboundHistory extends Editable {
  EntityTypeReference<InboundHistory> TYPE = new EntityIntrinsicTypeReference<InboundHistory>("entity.InboundHistory");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");

  java.util.Date getCompleteDate();

  gw.lang.Blob getProfilerData();

  void setCompleteDate(java.util.Date value);

  /**
   * The setter accepts any Object while getProfilerData returns a Blob, so the compiler does not
   * restrict callers to Blob values.
   */
  void setProfilerData(Object value);

  void setStartDate(java.util.Date value);
}
