package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LeaseHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LeaseHistory extends Editable, com.elnovio.pl.domain.lease.LeaseHistoryPublicMethods {
  EntityTypeReference<LeaseHistory> TYPE = new EntityIntrinsicTypeReference<LeaseHistory>("entity.LeaseHistory");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Created");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LEASEOWNER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Leaseowner");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TERMINATED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Terminated");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TERMINATIONMESSAGE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Terminationmessage");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDLSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidlsb");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDMSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidmsb");

  void setReplacementIdLSB(Long value);

  void setReplacementIdMSB(Long value);

  void setUniqueIdLSB(Long value);

  void setUniqueIdMSB(Long value);

  Long getReplacementIdLSB();

  Long getReplacementIdMSB();

  Long getUniqueIdLSB();

  Long getUniqueIdMSB();
}
