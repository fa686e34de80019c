/*
 * Declares accessors for archive-related values: date, state, failure link, failure details,
 * schema info, exclusion flag and exclusion reason. Each value has a getter and a setter, and
 * RootInfoPublicMethods adds further methods. The constants give dynamic property references for
 * six of these values.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RootInfo entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RootInfo extends KeyableBean, com.elnovio.pl.domain.extract.RootInfoPublicMethods {
  EntityTypeReference<RootInfo> TYPE = new EntityIntrinsicTypeReference<RootInfo>("entity.RootInfo");
  /**
   * Unlike the other entities' references, these dynamic references are built from the property
   * name alone, with no TYPE argument.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARCHIVEDATE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ArchiveDate");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ARCHIVEFAILURE_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("ArchiveFailure");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARCHIVESCHEMAINFO_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ArchiveSchemaInfo");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ARCHIVESTATE_DYNPROP = new com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo("ArchiveState");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCLUDEDFROMARCHIVE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ExcludedFromArchive");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXCLUDEREASON_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ExcludeReason");

  java.util.Date getArchiveDate();

  ArchiveFailure getArchiveFailure();

  /**
   * ArchiveFailureDetails has a getter and a setter but no dynamic reference constant, unlike the
   * other six values.
   */
  ArchiveFailureDetails getArchiveFailureDetails();

  UpgradeDatamodelInfo getArchiveSchemaInfo();

  typekey.ArchiveState getArchiveState();

  String getExcludeReason();

  /**
   * Named with the is prefix but returns a boxed Boolean, matching the parameter type of
   * setExcludedFromArchive.
   */
  java.lang.Boolean isExcludedFromArchive();

  void setArchiveDate(java.util.Date value);

  void setArchiveFailure(ArchiveFailure value);

  void setArchiveFailureDetails(ArchiveFailureDetails value);

  void setArchiveSchemaInfo(UpgradeDatamodelInfo value);

  void setArchiveState(typekey.ArchiveState value);

  void setExcludeReason(String value);

  void setExcludedFromArchive(java.lang.Boolean value);
}
