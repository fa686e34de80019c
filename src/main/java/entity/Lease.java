/*
 * Declares the Lease entity's contract as an interface: a type reference, references that name
 * stored columns by string, and typed accessors, added to what Editable and LeasePublicMethods
 * supply. Callers pass the DYNPROP constants where a property has to be named as data rather than
 * reached through a getter. Only some values have setters here; Acquired, Expired,
 * ExpireRequested, FailoverState, RetryFailover, TransferRequested and TransferTarget can only be
 * read through this interface.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Lease entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Lease extends Editable, com.elnovio.pl.domain.lease.LeasePublicMethods {
  /**
   * Identifies the entity by the string "entity.Lease", which matches this interface's package and
   * simple name.
   */
  EntityTypeReference<Lease> TYPE = new EntityIntrinsicTypeReference<Lease>("entity.Lease");
  /**
   * Each constant wraps one column name string exactly as written, with its own capitalisation.
   * Exclusivity and InitialArguments have accessors below but no reference here.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACQUIRED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Acquired");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Created");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXPIRED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Expired");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXPIREREQUESTED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Expirerequested");
  /**
   * FailoverState is a typekey property, so it uses TypekeyDynPropertyInfo and its getter returns
   * typekey.FailoverState rather than a plain column value.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> FAILOVERSTATE_DYNPROP = new com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo("FailoverState");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LEASEOWNER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Leaseowner");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Name");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETRYFAILOVER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Retryfailover");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TRANSFERREQUESTED_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Transferrequested");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TRANSFERTARGET_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Transfertarget");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDLSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidlsb");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UNIQUEIDMSB_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Uniqueidmsb");

  /**
   * Setters take a boxed Long, so the signature accepts null; the numeric getters also return
   * Long, and a null result would throw a NullPointerException if auto-unboxed into a long.
   */
  void setCreated(Long value);

  void setExclusivity(Long value);

  void setInitialArguments(gw.lang.Blob value);

  void setLeaseOwner(String value);

  void setName(String value);

  /**
   * The unique id is held as two Long values with separate setters, getters and column references,
   * so writing one id takes two calls.
   */
  void setUniqueIdLSB(Long value);

  void setUniqueIdMSB(Long value);

  Long getAcquired();

  Long getCreated();

  Long getExclusivity();

  Long getExpireRequested();

  Long getExpired();

  typekey.FailoverState getFailoverState();

  gw.lang.Blob getInitialArguments();

  String getLeaseOwner();

  String getName();

  Long getRetryFailover();

  Long getTransferRequested();

  String getTransferTarget();

  Long getUniqueIdLSB();

  Long getUniqueIdMSB();
}
