package com.elnovio.pl.domain.extract.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.domain.archiving.ArchiveFailure;
import com.elnovio.pl.domain.archiving.ArchiveFailureDetails;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.purge.ArchiveState;

import gw.entity.EntityName;

import java.util.Date;

/**
 * Generated interface for entity.RootInfo. The constants name each column, link and typekey
 * property by its data-model name.
 */
@EntityName(name = "entity.RootInfo")
public interface RootInfoStubI extends Bean
{
  EntityIntrinsicTypeReference<RootInfo> TYPE = new EntityIntrinsicTypeReference<RootInfo>( "entity.RootInfo" );

  /**
   * These property infos do not depend on a type; stubs call get with a concrete entity type to
   * resolve them.
   */
  ColumnDynPropertyInfo ARCHIVEDATE_DYNPROP = new ColumnDynPropertyInfo("ArchiveDate");
  /**
   * Link names carry the ID suffix of their foreign-key column. The key and bean accessors both
   * use the same constant.
   */
  LinkDynPropertyInfo ARCHIVEFAILUREDETAILS_DYNPROP = new LinkDynPropertyInfo("ArchiveFailureDetailsID");
  LinkDynPropertyInfo ARCHIVEFAILURE_DYNPROP = new LinkDynPropertyInfo("ArchiveFailureID");
  /**
   * Unlike the other two links, this name has no ID suffix, though the accessors are still named
   * getArchiveSchemaInfoID and setArchiveSchemaInfoID.
   */
  LinkDynPropertyInfo ARCHIVESCHEMAINFO_DYNPROP = new LinkDynPropertyInfo("ArchiveSchemaInfo");
  /**
   * Typekey property; its values are ArchiveState codes.
   */
  TypekeyDynPropertyInfo ARCHIVESTATE_DYNPROP = new TypekeyDynPropertyInfo("ArchiveState");
  ColumnDynPropertyInfo EXCLUDEREASON_DYNPROP = new ColumnDynPropertyInfo("ExcludeReason");
  ColumnDynPropertyInfo EXCLUDEDFROMARCHIVE_DYNPROP = new ColumnDynPropertyInfo("ExcludedFromArchive");
  ColumnDynPropertyInfo ROOTPUBLICID_DYNPROP = new ColumnDynPropertyInfo("RootPublicID");


  /**
   * Column value access; TypePublicID ArchiveDate
   */
  Date getArchiveDate();

  /**
   * Column value access; TypePublicID ArchiveDate
   */
  void setArchiveDate(final Date value);

  /**
   * Key access; TypePublicID ArchiveFailureDetailsID
   */
  Key getArchiveFailureDetailsID();

  /**
   * Key access; TypePublicID ArchiveFailureDetailsID
   */
  void setArchiveFailureDetailsID(final Key value);

  /**
   * Bean access; TypePublicID ArchiveFailureDetails
   */
  ArchiveFailureDetails getArchiveFailureDetails();

  /**
   * Bean access; TypePublicID ArchiveFailureDetails
   */
  void setArchiveFailureDetails(final ArchiveFailureDetails value);

  /**
   * Key access; TypePublicID ArchiveFailureID
   */
  Key getArchiveFailureID();

  /**
   * Key access; TypePublicID ArchiveFailureID
   */
  void setArchiveFailureID(final Key value);

  /**
   * Bean access; TypePublicID ArchiveFailure
   */
  ArchiveFailure getArchiveFailure();

  /**
   * Bean access; TypePublicID ArchiveFailure
   */
  void setArchiveFailure(final ArchiveFailure value);

  /**
   * Key access; TypePublicID ArchiveSchemaInfoID
   */
  Key getArchiveSchemaInfoID();

  /**
   * Key access; TypePublicID ArchiveSchemaInfoID
   */
  void setArchiveSchemaInfoID(final Key value);

  /**
   * Bean access; TypePublicID ArchiveSchemaInfo
   */
  UpgradeDatamodelInfo getArchiveSchemaInfo();

  /**
   * Bean access; TypePublicID ArchiveSchemaInfo
   */
  void setArchiveSchemaInfo(final UpgradeDatamodelInfo value);

  /**
   * Typekey access; TypePublicID ArchiveState
   */
  ArchiveState getArchiveState();

  /**
   * Typekey access; TypePublicID ArchiveState
   */
  void setArchiveState(final ArchiveState value);

  /**
   * Column value access; TypePublicID ExcludeReason
   */
  java.lang.String getExcludeReason();

  /**
   * Column value access; TypePublicID ExcludeReason
   */
  void setExcludeReason(final java.lang.String value);

  /**
   * Column value access; TypePublicID ExcludedFromArchive
   */
  Boolean isExcludedFromArchive();

  /**
   * Column value access; TypePublicID ExcludedFromArchive
   */
  void setExcludedFromArchive(final Boolean value);

  /**
   * Column value access; TypePublicID RootPublicID
   */
  java.lang.String getRootPublicID();

  /**
   * Column value access; TypePublicID RootPublicID
   */
  void setRootPublicID(final java.lang.String value);
}
