package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DbmsReport entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DbmsReport extends Editable {
  EntityTypeReference<DbmsReport> TYPE = new EntityIntrinsicTypeReference<DbmsReport>("entity.DbmsReport");

  java.util.Date getCaptureDate();

  java.sql.Blob getZippedReport();

  void setCaptureDate(java.util.Date value);

  void setZippedReport(java.sql.Blob value);
}
