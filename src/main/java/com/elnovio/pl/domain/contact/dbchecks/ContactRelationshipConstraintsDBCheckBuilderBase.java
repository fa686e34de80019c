/*
 * Turns each configured contact relationship pair into SQL loader integrity checks on the
 * contact-to-contact staging data. For every pair it looks at the forward and the reverse
 * accessor. A ZERO_OR_ONE cardinality yields a GROUP BY ... HAVING COUNT(*) > 1 query, and a
 * target entity narrower than the base contact type yields a join with a subtype restriction.
 * Subclasses supply the entity types, link columns and configuration through the abstract getters,
 * and each finished check is handed to StagingCheckerSQLBuilder.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.contact.config.Cardinality;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.Iterator;
import java.util.List;

import typekey.ContactRel;

/**
 * This base class provides some common behavior used in loader integrity checks
 * based on enforced contact relationship constraints.
 */
public abstract class ContactRelationshipConstraintsDBCheckBuilderBase extends DBCheckBuilderBase
{

  /**
   * A pair can add zero to four checks, one for each cardinality or type condition met on either
   * accessor; stagingTable and lvcc are not read here.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc)
  {
    ContactRelationshipConfigFile contactRelationshipConfigFile = getContactRelationshipConfig();

    // The iterator is raw, so each element is cast to ContactRelationshipPair; any other element
    // type would throw ClassCastException.
    Iterator iter = contactRelationshipConfigFile.iterateContactRelationshipPairs();
    while (iter.hasNext()) {
      ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) iter.next();
      ContactRel contactRel = contactRelationshipPair.getContactRelCode();

      // add zero or one target checks
      ContactRelationshipAccessor primary = contactRelationshipPair.getForwardAccessor();
      // Forward ZERO_OR_ONE means a source contact may have at most one row with this relationship
      // code. For example, two rows from source 5 with the same code give a group count of 2, so 5
      // is reported.
      if (Cardinality.ZERO_OR_ONE.equals(primary.getCardinality()))
      {
        StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildZeroOrOneTargetCheck(contactRel), getZeroOrOneTargetsDescription(contactRel),
                                          false, null, null, getContactContactType(), null));
      }

      // add target type checks
      if (primary.getTargetEntity() != null)
      {
          // The configured entity name is resolved through the type system. A type check is added
          // only when it differs from the base contact type, because a target of the base type
          // needs no restriction.
          IEntityType type = (IEntityType)TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primary.getTargetEntity()));
          if (!getContactType().equals(type))
          {
            StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildTargetTypeCheck(contactRel, type),
                                                                    getTargetTypeDescription(contactRel, type), false, null, null, getContactContactType(), null));
          }
      }

      // do the same validations for the converse
      ContactRelationshipAccessor inverse = contactRelationshipPair.getReverseAccessor();

      // Reverse ZERO_OR_ONE means a related contact may be the target of at most one row with this
      // code.
      if (Cardinality.ZERO_OR_ONE.equals(inverse.getCardinality()))
      {
        StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildZeroOrOneSourceCheck(contactRel), getZeroOrOneSourcesDescription(contactRel),
                                          false, null, null, getContactContactType(), null));
      }

      // The reverse accessor's target entity limits the type of the source side, so its type check
      // joins on the source column.
      if (inverse.getTargetEntity() != null)
      {
        IEntityType type = (IEntityType)TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverse.getTargetEntity()));
        if (!getContactType().equals(type))
        {
          StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildSourceTypeCheck(contactRel, type),
                                                                  getSourceTypeDescription(contactRel, type), false, null, null, getContactContactType(), null));
        }
      }

    }
  }

  protected abstract ContactRelationshipConfigFile getContactRelationshipConfig();

  protected abstract IEntityType getContactType();

  protected abstract IEntityType getContactContactType();

  protected abstract ILinkPropertyInfo getTargetContactProperty();

  protected abstract ILinkPropertyInfo getSourceContactProperty();

  protected abstract ITypekeyPropertyInfo getRelationshipProperty();

  /**
   * "Source" cardinality groups by the target column: each target contact may have at most one
   * source for this relationship code.
   */
  private String buildZeroOrOneSourceCheck(ContactRel contactRel)
  {
    return buildZeroOrOneCheck(contactRel, getTargetContactProperty());
  }

  /**
   * "Target" cardinality groups by the source column: each source contact may have at most one
   * target for this relationship code.
   */
  private String buildZeroOrOneTargetCheck(ContactRel contactRel)
  {
    return buildZeroOrOneCheck(contactRel, getSourceContactProperty());
  }

  private String buildSourceTypeCheck(ContactRel contactRel, IEntityType type)
  {
    return buildTypeCheck(contactRel, type, getSourceContactProperty());
  }

  private String buildTargetTypeCheck(ContactRel contactRel, IEntityType type)
  {
    return buildTypeCheck(contactRel, type, getTargetContactProperty());
  }

  /**
   * Joins each contact-contact row carrying the relationship code to the contact row its given
   * link column points at. It then appends the restriction that buildSubtypeRestriction produces
   * for the configured type on alias c, so the returned rows are the links that this restriction
   * matches.
   */
  private String buildTypeCheck(ContactRel contactRel, IEntityType type, ILinkPropertyInfo relatedContactProperty)
  {
    return "SELECT cc.* FROM " + StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactContactType()) + " cc, " +
            StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactType()) + " c WHERE cc." + getColumnName(getRelationshipProperty()) + " = " +
            StagingCheckerSQLBuilder.INSTANCE.getTypeKeyValue(contactRel) + " AND cc." + getColumnName(relatedContactProperty) +
            " = c." + StagingCheckerSQLBuilder.INSTANCE.getIDFieldName() + " AND " +
            StagingCheckerSQLBuilder.INSTANCE.buildSubtypeRestriction(getContactType(), type, "c", false);
  }

  /**
   * Returns the link column values that occur more than once among rows with this relationship
   * typekey value; an empty result means the constraint holds.
   */
  private String buildZeroOrOneCheck(ContactRel contactRel, ILinkPropertyInfo relatedContactProperty)
  {
    return "SELECT " + getColumnName(relatedContactProperty) + " FROM " + StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactContactType()) + " WHERE " +
            getColumnName(getRelationshipProperty()) + " = " + StagingCheckerSQLBuilder.INSTANCE.getTypeKeyValue(contactRel) +
            " GROUP BY " + getColumnName(relatedContactProperty) + " HAVING COUNT(*) > 1";
  }

  /**
   * These descriptions are localized through display keys, with the relationship code and, for
   * type checks, the entity's display name as arguments.
   */
  static String getZeroOrOneTargetsDescription(ContactRel relationship)
  {
    return DisplayKey.get("Java.ContactRelationshipConstraintsDBCheckBuilder.ZeroOrOneTargets", relationship);
  }

  static String getZeroOrOneSourcesDescription(ContactRel relationship)
  {
    return DisplayKey.get("Java.ContactRelationshipConstraintsDBCheckBuilder.ZeroOrOneSources", relationship);
  }

  static String getTargetTypeDescription(ContactRel relationship, IEntityType type)
  {
    return DisplayKey.get("Java.ContactRelationshipConstraintsDBCheckBuilder.TargetType", relationship, type.getTypeInfo_Entity().getDisplayName());
  }

  static String getSourceTypeDescription(ContactRel relationship, IEntityType type)
  {
    return DisplayKey.get("Java.ContactRelationshipConstraintsDBCheckBuilder.SourceType", relationship, type.getTypeInfo_Entity().getDisplayName());
  }
}
