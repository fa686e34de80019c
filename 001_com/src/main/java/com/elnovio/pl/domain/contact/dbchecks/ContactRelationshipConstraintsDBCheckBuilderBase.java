/*
 * Turns the configured contact relationship pairs into SQL integrity checks on the loader staging
 * tables. For each pair, buildLoaderIntegrityChecks looks at the forward and reverse accessors.
 * When an accessor has zero-or-one cardinality, or a target entity other than the contact type, it
 * builds a query and a localized description and adds them to the list through
 * StagingCheckerSQLBuilder. Every table and column name comes from the abstract hooks, so a
 * subclass decides which entity types and link properties the SQL uses.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.contact.config.Cardinality;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.Iterator;
import java.util.List;

public abstract class ContactRelationshipConstraintsDBCheckBuilderBase
    extends DBCheckBuilderBase
{
  /**
   * Each pair adds between zero and four checks, one for each condition below, and each is tagged
   * with the ContactContact entity type.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc)
  {
    ContactRelationshipConfigFile config = getContactRelationshipConfig();
    Iterator iter = config.iterateContactRelationshipPairs();
    while (iter.hasNext())
    {
      ContactRelationshipPair pair = (ContactRelationshipPair) iter.next();
      ContactRel relationship = pair.getContactRelCode();
      ContactRelationshipAccessor primary = pair.getForwardAccessor();
      // Zero-or-one on the forward side means each source may have at most one target in this
      // relationship, so the check groups rows by the source column.
      if (Cardinality.ZERO_OR_ONE.equals(primary.getCardinality()))
      {
        StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildZeroOrOneTargetCheck(relationship), getZeroOrOneTargetsDescription(relationship), false, null, null, getContactContactType(), null));
      }
      if (primary.getTargetEntity() != null)
      {
        // The target entity name is resolved through the type system, and a check is added only
        // when the result differs from the base contact type.
        IEntityType type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primary.getTargetEntity()));
        if (!getContactType().equals(type))
        {
          StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildTargetTypeCheck(relationship, type), getTargetTypeDescription(relationship, type), false, null, null, getContactContactType(), null));
        }
      }
      ContactRelationshipAccessor inverse = pair.getReverseAccessor();
      // Zero-or-one on the reverse side limits how many sources one target may have, so this check
      // groups rows by the target column.
      if (Cardinality.ZERO_OR_ONE.equals(inverse.getCardinality()))
      {
        StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildZeroOrOneSourceCheck(relationship), getZeroOrOneSourcesDescription(relationship), false, null, null, getContactContactType(), null));
      }
      if (inverse.getTargetEntity() != null)
      {
        // The reverse accessor's target entity constrains the source contact, so its type check
        // joins on the source column.
        IEntityType type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverse.getTargetEntity()));
        if (!getContactType().equals(type))
        {
          StagingCheckerSQLBuilder.INSTANCE.addCheck(list, new SQLCheck(buildSourceTypeCheck(relationship, type), getSourceTypeDescription(relationship, type), false, null, null, getContactContactType(), null));
        }
      }
    }
  }

  /**
   * Hooks a subclass must supply; every table, column and type in the generated SQL is derived
   * from them.
   */
  protected abstract ContactRelationshipConfigFile getContactRelationshipConfig();

  protected abstract IEntityType getContactType();

  protected abstract IEntityType getContactContactType();

  protected abstract ILinkPropertyInfo getTargetContactProperty();

  protected abstract ILinkPropertyInfo getSourceContactProperty();

  protected abstract ITypekeyPropertyInfo getRelationshipProperty();

  /**
   * Named for the side being limited: grouping by the target column finds targets that have more
   * than one source.
   */
  private String buildZeroOrOneSourceCheck(ContactRel relationship)
  {
    return buildZeroOrOneCheck(relationship, getTargetContactProperty());
  }

  /**
   * Grouping by the source column finds sources that have more than one target.
   */
  private String buildZeroOrOneTargetCheck(ContactRel relationship)
  {
    return buildZeroOrOneCheck(relationship, getSourceContactProperty());
  }

  private String buildSourceTypeCheck(ContactRel relationship, IEntityType type)
  {
    return buildTypeCheck(relationship, type, getSourceContactProperty());
  }

  private String buildTargetTypeCheck(ContactRel relationship, IEntityType type)
  {
    return buildTypeCheck(relationship, type, getTargetContactProperty());
  }

  /**
   * Builds, for example, SELECT cc.* FROM <ContactContact table> cc, <Contact table> c WHERE
   * cc.<relationship column> = <typekey value> AND cc.<link column> = c.<ID column> AND <subtype
   * restriction on c>. This joins each relationship row to the contact on the given link column.
   */
  private String buildTypeCheck(ContactRel relationship, IEntityType type, ILinkPropertyInfo relatedContactProperty)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT cc.* FROM ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactContactType()));
    sb.append(" cc, ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactType()));
    sb.append(" c ");
    sb.append("WHERE cc.");
    sb.append(getColumnName(getRelationshipProperty()));
    sb.append(" = ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getTypeKeyValue(relationship));
    sb.append(" ");
    sb.append("AND cc.");
    sb.append(getColumnName(relatedContactProperty));
    sb.append(" = c.");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getIDFieldName());
    sb.append(" ");
    sb.append("AND ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.buildSubtypeRestriction(getContactType(), type, "c", false));
    return sb.toString();
  }

  /**
   * Produces SELECT <link column> FROM <ContactContact table> WHERE <relationship column> =
   * <typekey value> GROUP BY <link column> HAVING COUNT(*) > 1. This returns each linked contact
   * that appears in two or more rows of the relationship; a contact with one row or none returns
   * nothing. The appended spaces keep the keywords apart.
   */
  private String buildZeroOrOneCheck(ContactRel relationship, ILinkPropertyInfo relatedContactProperty)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ");
    sb.append(getColumnName(relatedContactProperty));
    sb.append(" ");
    sb.append("FROM ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getTableName(getContactContactType()));
    sb.append(" ");
    sb.append("WHERE ");
    sb.append(getColumnName(getRelationshipProperty()));
    sb.append(" = ");
    sb.append(StagingCheckerSQLBuilder.INSTANCE.getTypeKeyValue(relationship));
    sb.append(" ");
    sb.append("GROUP BY ");
    sb.append(getColumnName(relatedContactProperty));
    sb.append(" ");
    sb.append("HAVING COUNT(*) > 1");
    return sb.toString();
  }

  /**
   * Localized descriptions stored with each check; the type variants also pass the entity type's
   * display name.
   */
  static String getZeroOrOneTargetsDescription(ContactRel relationship)
  {
    return PLDisplayKeys.Java_ContactRelationshipConstraintsDBCheckBuilder_ZeroOrOneTargets.localize(relationship);
  }

  static String getZeroOrOneSourcesDescription(ContactRel relationship)
  {
    return PLDisplayKeys.Java_ContactRelationshipConstraintsDBCheckBuilder_ZeroOrOneSources.localize(relationship);
  }

  static String getTargetTypeDescription(ContactRel relationship, IEntityType type)
  {
    return PLDisplayKeys.Java_ContactRelationshipConstraintsDBCheckBuilder_TargetType.localize(relationship, type.getTypeInfo().getDisplayName());
  }

  static String getSourceTypeDescription(ContactRel relationship, IEntityType type)
  {
    return PLDisplayKeys.Java_ContactRelationshipConstraintsDBCheckBuilder_SourceType.localize(relationship, type.getTypeInfo().getDisplayName());
  }
}
