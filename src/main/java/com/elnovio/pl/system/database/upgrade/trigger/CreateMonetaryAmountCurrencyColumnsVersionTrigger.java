/*
 * Before the schema upgrade, this adds a currency column next to each monetary amount's amount
 * column and fills it with the default currency's typekey; a second trigger makes the same change
 * in archived documents. The database trigger gathers monetary-amount properties of persistent
 * entity types whose table exists, grouped by table name. For each table it creates the missing
 * currency columns and keeps only those created empty. It collapses properties that share one
 * physical currency column, then runs a single UPDATE. The archive trigger renames the old
 * property to the amount name, adds a typekey currency property and sets currency only where an
 * amount value is present.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.google.common.collect.Iterators;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeJoinableRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.util.CurrencyUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.IMonetaryAmountPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elnovio.commons.metadata.MetadataDependencies.getIntrinsicTypeFactory;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityTypeInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIMonetaryAmountPropertyInfoInternal;
import static gw.api.database.upgrade.before.BeforeUpgradeDBFunction.Literal;

public class CreateMonetaryAmountCurrencyColumnsVersionTrigger
    implements IDatamodelChange<BeforeUpgradeVersionTrigger>
{
  /**
   * Minor version passed unchanged to both the database trigger and the archive trigger.
   */
  private final int _minorVersionWhenTriggerIsApplicable;

  public CreateMonetaryAmountCurrencyColumnsVersionTrigger(int minorVersionWhenTriggerIsApplicable)
  {
    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger()
  {
    return new BeforeUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable)
    {
      @Override
      public void execute()
      {
        ListMultimap<String, IMonetaryAmountPropertyInfo> monetaryAmountPropertiesByTableName = findAllMonetaryAmountPropertiesByTableName();

        for (String tableName : monetaryAmountPropertiesByTableName.keys())
        {
          createAndPopulateCurrencyColumns(tableName, Collections.unmodifiableList(monetaryAmountPropertiesByTableName.get(tableName)));
        }
      }

      // The steps must run in this order: the dedupe and the UPDATE act only on properties that
      // createCurrencyColumns left in its result.
      private void createAndPopulateCurrencyColumns(String tableName, List<IMonetaryAmountPropertyInfo> monetaryAmountProperties)
      {
        IBeforeUpgradeTable table = getTable(tableName);

        List<IMonetaryAmountPropertyInfo> propertiesToBeInitialized = createCurrencyColumns(table, monetaryAmountProperties);

        Map<String, IMonetaryAmountPropertyInfo> distinct = findDistinctCurrencyColumns(table, propertiesToBeInitialized);

        initializeCurrencyColumns(table, distinct);
      }

      // Returns a copy of the input, minus every property that needs no later UPDATE. That covers
      // a currency column that already exists, an amount column that is missing, or a currency
      // column created already holding the default. Example: A's currency column exists, B is
      // non-nullable and C is nullable on a database other than Oracle or SQL Server; the result
      // is [C], with C's column created empty.
      private List<IMonetaryAmountPropertyInfo> createCurrencyColumns(IBeforeUpgradeTable table, List<IMonetaryAmountPropertyInfo> monetaryAmountProperties)
      {
        // The incoming list is unmodifiable, so iterator.remove needs this mutable copy.
        List<IMonetaryAmountPropertyInfo> propertiesToBeInitialized = new ArrayList<>(monetaryAmountProperties);

        Iterator<IMonetaryAmountPropertyInfo> iterator = propertiesToBeInitialized.iterator();
        while (iterator.hasNext())
        {
          IMonetaryAmountPropertyInfo monetaryAmountProperty = iterator.next();
          MonetaryAmountColumns monetaryAmountColumns = new MonetaryAmountColumns(table, monetaryAmountProperty);

          if (monetaryAmountColumns._currencyColumn.exists())
          {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Skipping because column already exists: " + monetaryAmountColumns._currencyColumn.getName());
            iterator.remove();
            continue;
          }
          if (!monetaryAmountColumns._amountColumn.exists())
          {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Skipping because amount column does not exist: " + monetaryAmountColumns._currencyColumn.getName());
            iterator.remove();
            continue;
          }

          // A non-nullable column needs a value at creation, so every row gets the default,
          // whatever its amount.
          if (!isNullableInDatabase(monetaryAmountProperty))
          {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Creating non-nullable: " + monetaryAmountColumns._currencyColumn.getName());
            monetaryAmountColumns._currencyColumn.createNonNullableWithInitialValue(defaultCurrency());
            iterator.remove();
            continue;
          }
          // On these two databases even a nullable column is created holding the default in every
          // row. Such rows never reach the later UPDATE, so its rule that a null amount gives a
          // null currency does not apply.
          if (DBType.getCurrentType().isOracle() || DBType.getCurrentType().isSQLServer())
          {
            monetaryAmountColumns._currencyColumn.createNullableWithInitialValue(defaultCurrency());
            iterator.remove();
            continue;
          }

          // Other databases get an empty column that is filled in afterwards
          monetaryAmountColumns._currencyColumn.create();
        }

        return propertiesToBeInitialized;
      }

      // Keys by physical currency column name, and the first property seen wins; later properties
      // that map to the same column are only logged. This keeps one UPDATE from setting a column
      // twice. Example: two subtypes whose properties both map to column X_cur yield one entry for
      // X_cur.
      private Map<String, IMonetaryAmountPropertyInfo> findDistinctCurrencyColumns(IBeforeUpgradeTable table, List<IMonetaryAmountPropertyInfo> monetaryAmountProperties)
      {
        Map<String, IMonetaryAmountPropertyInfo> distinct = new HashMap<>();
        for (IMonetaryAmountPropertyInfo monetaryAmountProperty : monetaryAmountProperties)
        {
          String currencyColumnName = asIEntityPropInfoInternal(new MonetaryAmountColumns(table, monetaryAmountProperty)._currencyProperty).getColumnName();
          if (!distinct.containsKey(currencyColumnName))
          {
            distinct.put(currencyColumnName, monetaryAmountProperty);
          }
          else
          {
            IMonetaryAmountPropertyInfo shared = distinct.get(currencyColumnName);
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Column " + monetaryAmountProperty.getOwnersType_Entity().getRelativeName() + "." + monetaryAmountProperty.getName() + " is shared with "
                + shared.getOwnersType_Entity().getRelativeName() + "." + shared.getName());
          }
        }
        return distinct;
      }

      // With no columns it does nothing, with one column it runs a plain restricted UPDATE, and
      // with more it runs one UPDATE that uses a CASE per column.
      private void initializeCurrencyColumns(IBeforeUpgradeTable table, final Map<String, IMonetaryAmountPropertyInfo> distinct)
      {
        if (distinct.isEmpty())
        {
          return;
        }
        if (distinct.size() == 1)
        {
          initializeSingleColumn(table, distinct);
        }
        else
        {
          initializeMultipleColumns(table, distinct);
        }
      }

      // Sets the default currency only on rows whose amount is not null, so rows with a null
      // amount keep a null currency.
      private void initializeSingleColumn(IBeforeUpgradeTable table, Map<String, IMonetaryAmountPropertyInfo> distinct)
      {
        IMonetaryAmountPropertyInfo monetaryAmountProperty = distinct.values().iterator().next();
        MonetaryAmountColumns monetaryAmountColumns = new MonetaryAmountColumns(table, monetaryAmountProperty);

        IBeforeUpgradeUpdateBuilder updateBuilder = table.update();
        updateBuilder.set(monetaryAmountColumns._currencyColumn, defaultCurrency()).withLogSQL(InitTab.isRunningTests());
        // Adds a subtype filter only when the amount column belongs to subtypes alone.
        restrictToSubtypeIfNecessary(table, updateBuilder, monetaryAmountProperty);
        updateBuilder.getRestriction().compare(monetaryAmountColumns._amountColumn, Relop.NotEquals, null);

        updateBuilder.execute();
      }

      // Uses one UPDATE for all the columns. Each currency column gets a CASE expression, so a row
      // keeps a null currency where its own amount is null. The WHERE clause ORs the
      // amount-not-null tests, so rows whose amounts are all null are left untouched. Example: a
      // row with A=5 and B=null gets A's currency set to the default and B's currency set to NULL.
      // Unlike the single-column path, this adds no subtype filter.
      private void initializeMultipleColumns(final IBeforeUpgradeTable table, final Map<String, IMonetaryAmountPropertyInfo> distinct)
      {
        IBeforeUpgradeUpdateBuilder updateBuilder = table.update().withLogSQL(InitTab.isRunningTests());
        IBeforeUpgradeJoinableRestriction restriction = updateBuilder.getRestriction();

        for (IMonetaryAmountPropertyInfo monetaryAmountProperty : distinct.values())
        {
          MonetaryAmountColumns monetaryAmountColumns = new MonetaryAmountColumns(table, monetaryAmountProperty);
          updateBuilder.set(monetaryAmountColumns._currencyColumn,
              caseNullIfAmountIsNullElseDefaultCurrency(updateBuilder.getColumnRef(monetaryAmountColumns._amountColumn), defaultCurrency()));
        }

        // Combines the tests with OR, so a row qualifies as soon as any one of its amounts is
        // non-null.
        restriction.or(new IBeforeUpgradeBooleanExpression()
        {
          @Override
          public void execute(IBeforeUpgradeRestriction restriction)
          {
            for (IMonetaryAmountPropertyInfo monetaryAmountProperty : distinct.values())
            {
              MonetaryAmountColumns monetaryAmountColumns = new MonetaryAmountColumns(table, monetaryAmountProperty);
              restriction.compare(monetaryAmountColumns._amountColumn, Relop.NotEquals, null);
            }
          }
        });
        updateBuilder.execute();
      }

      // Reads nullability from the target data model's physical currency column, not from the
      // table being upgraded.
      private boolean isNullableInDatabase(IMonetaryAmountPropertyInfo monetaryAmountPropertyInfo)
      {
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(monetaryAmountPropertyInfo.getOwnersType_Entity());
        IEntityTypeInfo typeInfo = monetaryAmountPropertyInfo.getOwnersType_Entity().getTypeInfo_Entity();
        IEntityPropInfoInternal currencyProperty = asIEntityPropInfoInternal((IEntityPropertyInfo) typeInfo.getProperty(asIMonetaryAmountPropertyInfoInternal(monetaryAmountPropertyInfo).getCurrencyPropertyName()));
        SourceColumn currencyPhysicalColumn = dbTable.getPhysicalColumn(currencyProperty.getColumnName());
        return currencyPhysicalColumn.isNullableInDatabase();
      }

      private IBeforeUpgradeDBFunction caseNullIfAmountIsNullElseDefaultCurrency(IBeforeUpgradeColumnRef refToAmountColumn, Integer defaultCurrencyTypekeyID)
      {
        // Builds the SQL CASE directly, with the typekey ID inlined as a literal.
        return Literal("CASE WHEN ", refToAmountColumn, " IS NULL THEN NULL ELSE ", defaultCurrencyTypekeyID, " END");
      }

      // LinkedListMultimap keeps insertion order. Only persistent entity types whose table already
      // exists, and that have at least one monetary-amount property, add entries. Several entity
      // types that share a table add to the same key.
      private ListMultimap<String, IMonetaryAmountPropertyInfo> findAllMonetaryAmountPropertiesByTableName()
      {
        final ListMultimap<String, IMonetaryAmountPropertyInfo> multimap = LinkedListMultimap.create();
        Set<IEntityType> entityTypes = getIntrinsicTypeFactory().getAllEntityTypes();

        for (IEntityType entityType : entityTypes)
        {
          if (!asIEntityTypeInternal(entityType).isPersistent())
          {
            continue;
          }

          String tableName = TableMetadata.getTableName(entityType);

          if (!getTable(tableName).exists())
          {
            continue;
          }

          List<IMonetaryAmountPropertyInfo> monetaryAmountProperties = findMonetaryAmountProperties(entityType);

          if (!monetaryAmountProperties.isEmpty())
          {
            multimap.putAll(tableName, monetaryAmountProperties);
          }
        }
        return multimap;
      }

      private List<IMonetaryAmountPropertyInfo> findMonetaryAmountProperties(IEntityType entityType)
      {
        // Keeps only the entity properties that are IMonetaryAmountPropertyInfo instances.
        return Lists.newArrayList(Iterators.filter(entityType.getEntityProperties(), IMonetaryAmountPropertyInfo.class));
      }

      // Looks up, on every call, the typekey ID of the default currency's code in the "currency"
      // typelist.
      private Integer defaultCurrency()
      {
        return getTypeKeyID("currency", CurrencyUtil.getDefaultCurrency().getCode());
      }

      // If any owner type of the amount's physical column is a root type with no supertype, the
      // column applies to every row and no filter is added. Otherwise the update is limited to
      // rows whose subtype is one of the owner types or any of their subtypes. Example: the column
      // is owned by S, which has subtypes S1 and S2; the filter becomes subtype IN {S, S1, S2}.
      private void restrictToSubtypeIfNecessary(IBeforeUpgradeTable table, IBeforeUpgradeUpdateBuilder update, IMonetaryAmountPropertyInfo monetaryAmountPropertyInfo)
      {
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(monetaryAmountPropertyInfo.getOwnersType_Entity());
        SourceColumn amountPhysicalColumn = dbTable.getPhysicalColumn(asIEntityPropInfoInternal(new MonetaryAmountColumns(table, monetaryAmountPropertyInfo)._amountProperty).getColumnName());
        for (IEntityType ownerType : amountPhysicalColumn.getOwnerEntityTypes())
        {
          if (ownerType.getSupertype_Entity() == null)
          {
            return;
          }
        }
        Set<Integer> subtypeKeys = new HashSet<>();
        for (IEntityType entityType : amountPhysicalColumn.getOwnerEntityTypes())
        {
          subtypeKeys.add(getTypeKeyID(entityType));
          for (IEntityType subtype : entityType.getAllSubtypes())
          {
            subtypeKeys.add(getTypeKeyID(subtype));
          }
        }

        update.compareIn("subtype", subtypeKeys);
      }

      @Override
      public String getDescription()
      {
        return CreateMonetaryAmountCurrencyColumnsVersionTrigger.this.getDescription();
      }

      @Override
      public boolean hasVersionCheck()
      {
        return false;
      }
    };
  }

  /**
   * Resolves a monetary-amount property's amount and currency property names to entity properties
   * on its owner type, and to column handles on the given table. The handles may name columns that
   * do not yet exist, so callers check exists().
   */
  private static class MonetaryAmountColumns
  {
    private final IEntityPropertyInfo _amountProperty;
    private final IEntityPropertyInfo _currencyProperty;
    private final IBeforeUpgradeColumn _amountColumn;
    private final IBeforeUpgradeColumn _currencyColumn;

    private MonetaryAmountColumns(IBeforeUpgradeTable table, IMonetaryAmountPropertyInfo property)
    {
      String amountPropertyName = asIMonetaryAmountPropertyInfoInternal(property).getAmountPropertyName();
      String currencyPropertyName = asIMonetaryAmountPropertyInfoInternal(property).getCurrencyPropertyName();
      IEntityTypeInfo typeInfo = property.getOwnersType_Entity().getTypeInfo_Entity();
      _amountProperty = (IEntityPropertyInfo) typeInfo.getProperty(amountPropertyName);
      _currencyProperty = (IEntityPropertyInfo) typeInfo.getProperty(currencyPropertyName);
      _amountColumn = table.getColumn(asIEntityPropInfoInternal(_amountProperty).getColumnName());
      _currencyColumn = table.getColumn(asIEntityPropInfoInternal(_currencyProperty).getColumnName());
    }
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger()
  {
    return new ArchivedDocumentUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable)
    {
      // Set at the start of execute and read by updateAllCurrencyColumnsOnTable, so it is only
      // valid after execute begins.
      IArchivedTypekey defaultCurrency;

      @Override
      public void execute()
      {
        defaultCurrency = getArchivedTypekey("Currency", CurrencyUtil.getDefaultCurrency().getCode());
        // When the archive has no typekey for the default currency code, one is created in the
        // Currency typekey set.
        if (defaultCurrency == null)
        {
          defaultCurrency = getArchivedTypekeySet("Currency").createTypekey(CurrencyUtil.getDefaultCurrency().getCode());
        }
        Set<IEntityType> entityTypes = getIntrinsicTypeFactory().getAllEntityTypes();
        for (IEntityType entityType : entityTypes)
        {

          if (asIEntityTypeInternal(entityType).isPersistent())
          {
            updateAllCurrencyColumnsOnTable(entityType);
          }
        }

      }

      // Skips types that have no archived entity set, and upgrades only the properties whose
      // monetary-amount name is still present in the archive.
      private void updateAllCurrencyColumnsOnTable(IEntityType entityType)
      {
        IArchivedEntitySet entitySet = getArchivedEntitySet(entityType.getRelativeName());
        if (!entitySet.exists())
        {
          return;
        }
        for (IMonetaryAmountPropertyInfo column : extractMonetaryAmountColumns(entityType))
        {
          String oldColumnName = column.getName();
          if (entitySet.hasProperty(oldColumnName))
          {
            upgradeArchivedColumnToMonetaryAmount(entitySet, column, defaultCurrency);
          }
        }
      }

      // Keeps only monetary-amount properties whose owner type is exactly this entity type.
      private Set<IMonetaryAmountPropertyInfo> extractMonetaryAmountColumns(IEntityType entityType)
      {
        Set<IMonetaryAmountPropertyInfo> monetaryAmountColumns = new HashSet<>();

        for (Iterator<IEntityPropertyInfo> properties = entityType.getEntityProperties(); properties.hasNext();)
        {
          IEntityPropInfoInternal property = asIEntityPropInfoInternal(properties.next());
          if (property instanceof IMonetaryAmountPropertyInfo && ((IQueryablePropertyInfoDataInternal) property).getOwnersType_Entity().equals(entityType))
          {
            monetaryAmountColumns.add((IMonetaryAmountPropertyInfo) property);
          }
        }
        return monetaryAmountColumns;
      }

      @Override
      public String getDescription()
      {
        return CreateMonetaryAmountCurrencyColumnsVersionTrigger.this.getDescription();
      }
    };
  }

  /**
   * When the currency property is absent, it first reads the old property's nullability. It then
   * renames that property to the amount name and adds a typekey currency property with the same
   * nullability. Next, every archived entity is rewritten: an entity with a present, non-null
   * amount gets the default currency, and any other has both its amount and its currency set to
   * null. A second run skips the rename but rewrites the values again.
   */
  public static void upgradeArchivedColumnToMonetaryAmount(IArchivedEntitySet entitySet, IMonetaryAmountPropertyInfo monetaryAmountColumn, IArchivedTypekey defaultCurrency)
  {
    if (!entitySet.hasProperty(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getCurrencyPropertyName()))
    {
      boolean isNullable = entitySet.isPropertyNullable(monetaryAmountColumn.getName());
      entitySet.renameProperty(monetaryAmountColumn.getName(), asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getAmountPropertyName());
      entitySet.addProperty(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getCurrencyPropertyName(), ArchivedPropertyType.TYPEKEY, isNullable);
    }

    for (IArchivedEntity currencyHolder : entitySet)
    {
      if (currencyHolder.hasPropertyValue(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getAmountPropertyName()) && currencyHolder
          .getPropertyValue(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getAmountPropertyName()) != null)
      {
        currencyHolder.updatePropertyValue(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getCurrencyPropertyName(), defaultCurrency);
      }
      else
      {
        // The casts pick the typed updatePropertyValue overload for a null value.
        currencyHolder.updatePropertyValue(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getAmountPropertyName(), (String) null);
        currencyHolder.updatePropertyValue(asIMonetaryAmountPropertyInfoInternal(monetaryAmountColumn).getCurrencyPropertyName(), (IArchivedTypekey) null);
      }
    }

  }

  /**
   * Shared by both triggers through CreateMonetaryAmountCurrencyColumnsVersionTrigger.this.
   */
  public String getDescription()
  {
    return "Populate the currency field of all MonetaryAmounts in the system.";
  }
}
