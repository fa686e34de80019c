/*
 * Declares an editable contract for approval data: the TYPE reference, a getter for the requesting
 * user's key, and setters for the approval date, approval status and requesting user key.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Approvable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Approvable extends Editable {
  EntityTypeReference<Approvable> TYPE = new EntityIntrinsicTypeReference<Approvable>("entity.Approvable");

  gw.pl.persistence.core.Key getRequestingUserID();

  void setApprovalDate(java.util.Date value);

  void setApprovalStatus(typekey.ApprovalStatus value);

  void setRequestingUserID(gw.pl.persistence.core.Key value);
}
