/*
 * Declares the LeaseHistory entity's contract: its type reference, column references for six
 * properties, and accessors, on top of Editable and LeaseHistoryPublicMethods. Unlike Lease, it
 * has setters for Acquired, Expired, the termination values and a replacement id pair, while
 * ExpireRequested, TransferRequested and TransferTarget can only be read here.
 */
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
  /**
   * Only Created, Leaseowner, Terminated, Terminationmessage and the two unique id parts get a
   * column reference; every other property is reachable only through its accessors.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Created");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LEASEOWNER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Leaseowner");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TERMINATED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Terminated");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TERMINATIONMESSAGE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Terminationmessage");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDLSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidlsb");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDMSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidmsb");

  void setAcquired(Long value);

  void setCreated(Long value);

  void setExpired(Long value);

  void setLeaseOwner(String value);

  void setName(String value);

  /**
   * The replacement id, like the unique id, is split across two Long values that are set by
   * separate calls.
   */
  void setReplacementIdLSB(Long value);

  void setReplacementIdMSB(Long value);

  void setTerminated(Long value);

  void setTerminationMessage(String value);

  /**
   * The reason is a typekey.LeaseTerminationReason, kept apart from the free-text value written by
   * setTerminationMessage.
   */
  void setTerminationReason(typekey.LeaseTerminationReason value);

  void setUniqueIdLSB(Long value);

  void setUniqueIdMSB(Long value);

  Long getAcquired();

  Long getCreated();

  Long getExpireRequested();

  Long getExpired();

  String getLeaseOwner();

  String getName();

  Long getReplacementIdLSB();

  Long getReplacementIdMSB();

  Long getTerminated();

  typekey.LeaseTerminationReason getTerminationReason();

  String getTerminationMessage();

  Long getTransferRequested();

  String getTransferTarget();

  Long getUniqueIdLSB();

  Long getUniqueIdMSB();
}
