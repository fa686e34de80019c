/*
 * Implements the RootInfo fields on an owning bean: archive date, archive state, exclusion flag
 * and reason, root public ID, and links to failure, failure-details and schema-info records. Each
 * getter or setter looks up its property for the owner's intrinsic type and hands it to
 * AspectBase. Plain columns and the typekey go through the ForCodegen accessors; links use
 * getFieldValue and setFieldValue, and each link has a key form and a bean form sharing one
 * property.
 */
package com.elnovio.pl.domain.extract.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archiving.ArchiveFailure;
import com.elnovio.pl.domain.archiving.ArchiveFailureDetails;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.purge.ArchiveState;

import gw.entity.IEntityType;

import java.util.Date;

public abstract class RootInfoStub extends AspectBase implements RootInfoStubI
{
  /** This stub's owner, another bean impl */
  protected RootInfoStub( RootInfo owner )
  {
    // Cast to BeanProxy for AspectBase; an owner that is not a proxy makes construction fail with
    // ClassCastException.
    super( (BeanProxy) owner );
  }

  public IEntityType getEntityIntrinsicType()
  {
    // Always the RootInfo type itself, while the property lookups below use the owner's type,
    // which can be a subtype.
    return TYPE.get();
  }

  public RootInfo getOwner()
  {
    return (RootInfo) super.getOwner();
  }

  /**
   * Column value access; TypePublicID ArchiveDate
   */
  public Date getArchiveDate()
  {
    // The raw value is cast to Date; a stored value of any other class would throw
    // ClassCastException here.
    return (Date) getFieldValueForCodegen( ARCHIVEDATE_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Column value access; TypePublicID ArchiveDate
   */
  public void setArchiveDate(final Date value)
  {
    setFieldValueForCodegen( ARCHIVEDATE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Key access; TypePublicID ArchiveFailureDetailsID
   */
  public Key getArchiveFailureDetailsID()
  {
    // Key form of the link: reads the same property as getArchiveFailureDetails but casts the raw
    // value to Key.
    return (Key) getFieldValue( ARCHIVEFAILUREDETAILS_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Key access; TypePublicID ArchiveFailureDetailsID
   */
  public void setArchiveFailureDetailsID(final Key value)
  {
    setFieldValue( ARCHIVEFAILUREDETAILS_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Bean access; TypePublicID ArchiveFailureDetails
   */
  public ArchiveFailureDetails getArchiveFailureDetails()
  {
    // Bean form of the same link; the extra true argument is what distinguishes it from the key
    // getter, and the result is cast to ArchiveFailureDetails.
    return (ArchiveFailureDetails) getFieldValue( ARCHIVEFAILUREDETAILS_DYNPROP.get( getOwner().getEntityIntrinsicType() ), true);
  }

  /**
   * Bean access; TypePublicID ArchiveFailureDetails
   */
  public void setArchiveFailureDetails(final ArchiveFailureDetails value)
  {
    // Writes the link from a bean, passing true as the bean getter does;
    // setArchiveFailureDetailsID writes the same property from a key.
    setFieldValue( ARCHIVEFAILUREDETAILS_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value, true );
  }

  /**
   * Key access; TypePublicID ArchiveFailureID
   */
  public Key getArchiveFailureID()
  {
    // Key and bean accessors for ArchiveFailure follow the same pattern as those for
    // ArchiveFailureDetails, on the ArchiveFailureID property.
    return (Key) getFieldValue( ARCHIVEFAILURE_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Key access; TypePublicID ArchiveFailureID
   */
  public void setArchiveFailureID(final Key value)
  {
    setFieldValue( ARCHIVEFAILURE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Bean access; TypePublicID ArchiveFailure
   */
  public ArchiveFailure getArchiveFailure()
  {
    return (ArchiveFailure) getFieldValue( ARCHIVEFAILURE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), true);
  }

  /**
   * Bean access; TypePublicID ArchiveFailure
   */
  public void setArchiveFailure(final ArchiveFailure value)
  {
    setFieldValue( ARCHIVEFAILURE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value, true );
  }

  /**
   * Key access; TypePublicID ArchiveSchemaInfoID
   */
  public Key getArchiveSchemaInfoID()
  {
    // The schema-info link pairs a key accessor with a bean accessor typed as
    // UpgradeDatamodelInfo, both on one property.
    return (Key) getFieldValue( ARCHIVESCHEMAINFO_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Key access; TypePublicID ArchiveSchemaInfoID
   */
  public void setArchiveSchemaInfoID(final Key value)
  {
    setFieldValue( ARCHIVESCHEMAINFO_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Bean access; TypePublicID ArchiveSchemaInfo
   */
  public UpgradeDatamodelInfo getArchiveSchemaInfo()
  {
    return (UpgradeDatamodelInfo) getFieldValue( ARCHIVESCHEMAINFO_DYNPROP.get( getOwner().getEntityIntrinsicType() ), true);
  }

  /**
   * Bean access; TypePublicID ArchiveSchemaInfo
   */
  public void setArchiveSchemaInfo(final UpgradeDatamodelInfo value)
  {
    setFieldValue( ARCHIVESCHEMAINFO_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value, true );
  }

  /**
   * Typekey access; TypePublicID ArchiveState
   */
  public ArchiveState getArchiveState()
  {
    // The typekey is read through the same ForCodegen accessor as plain columns, then cast to
    // ArchiveState.
    return (ArchiveState) getFieldValueForCodegen( ARCHIVESTATE_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Typekey access; TypePublicID ArchiveState
   */
  public void setArchiveState(final ArchiveState value)
  {
    setFieldValueForCodegen( ARCHIVESTATE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Column value access; TypePublicID ExcludeReason
   */
  public java.lang.String getExcludeReason()
  {
    return (java.lang.String) getFieldValueForCodegen( EXCLUDEREASON_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Column value access; TypePublicID ExcludeReason
   */
  public void setExcludeReason(final java.lang.String value)
  {
    setFieldValueForCodegen( EXCLUDEREASON_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Column value access; TypePublicID ExcludedFromArchive
   */
  public Boolean isExcludedFromArchive()
  {
    // A null stored value comes back as null; unboxing it directly would throw
    // NullPointerException.
    return (Boolean) getFieldValueForCodegen( EXCLUDEDFROMARCHIVE_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Column value access; TypePublicID ExcludedFromArchive
   */
  public void setExcludedFromArchive(final Boolean value)
  {
    setFieldValueForCodegen( EXCLUDEDFROMARCHIVE_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }

  /**
   * Column value access; TypePublicID RootPublicID
   */
  public java.lang.String getRootPublicID()
  {
    // Stores the root's public ID as a plain string column rather than as a link to the root.
    return (java.lang.String) getFieldValueForCodegen( ROOTPUBLICID_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Column value access; TypePublicID RootPublicID
   */
  public void setRootPublicID(final java.lang.String value)
  {
    setFieldValueForCodegen( ROOTPUBLICID_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }
}
