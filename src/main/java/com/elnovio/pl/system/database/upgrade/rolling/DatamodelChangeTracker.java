/*
 * Tracks entity properties added to the datamodel as database columns and persists them as one
 * text value in the RollingUpgradeDatamodelChange table. Properties are registered by entity and
 * property name, expanded across delegate implementations and monetary amount components, and kept
 * in a set, so duplicates collapse. serialize writes the entries as Entity#property joined by
 * commas, and deserialize resolves them back through the type system.
 * clearAndInsertDatamodelChangesData and readFromDatabase move that text to and from the table,
 * keeping at most one row.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.entity.type2.IDelegateTypeInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.RollingUpgradeDatamodelChange;

import gw.api.database.Queries;
import gw.api.database.QueryRow;
import gw.api.database.QuerySelectColumns;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatamodelChangeTracker
{
    private final static String ENTITY_PROPERTY_SEPARATOR = "#";
    private final static String PROPERTY_SEPARATOR = ",";
    /**
     * This is a mutable HashSet when built with the public constructor. It is read-only when
     * produced by deserialize or readFromDatabase, where adding throws
     * UnsupportedOperationException.
     */
    private final Set<IEntityPropertyInfo> _newlyAddedPropertyInfos;

    public DatamodelChangeTracker()
    {
      _newlyAddedPropertyInfos = new HashSet<>();
    }

    /**
     * Uses the given set as is, without copying, so the caller's set and the tracker share
     * changes.
     */
    @VisibleForTesting DatamodelChangeTracker(Set<IEntityPropertyInfo> newlyAddedPropertyInfos)
    {
      _newlyAddedPropertyInfos = newlyAddedPropertyInfos;
    }

    public void addNewlyAddedProperty(@NotNull String entityName, @NotNull String propertyName)
    {
        // The entity name is relative and gets the entity. prefix to form the full type name.
        IEntityType propertyOwner = (IEntityType) TypeSystem.getByFullName("entity." + entityName);
        // For a delegate type, the property is recorded once per implementing entity type rather
        // than on the delegate itself.
        if (propertyOwner instanceof IDelegateTypeInternal) {
          ((IDelegateTypeInternal) propertyOwner).getImplementingTypes().forEach(entityType -> addProperty(entityType, propertyName));
        } else {
          addProperty(propertyOwner, propertyName);
        }
    }

    private void addProperty(@NotNull final IEntityType propertyOwner, @NotNull final String propertyName)
    {
      final IEntityPropertyInfo property = (IEntityPropertyInfo) propertyOwner.getTypeInfo().getProperty(propertyName);
      // A monetary amount is recorded as its separate amount and currency properties, each looked
      // up by name through this method again and then passing the column check below.
      if (property instanceof IMonetaryAmountPropertyInfo) {
        final IMonetaryAmountPropertyInfoInternal propertyInfoInternal = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo)property);
        addProperty(propertyOwner, propertyInfoInternal.getAmountPropertyName());
        addProperty(propertyOwner, propertyInfoInternal.getCurrencyPropertyName());
      } else {
        addProperty(propertyOwner, property);
      }
    }

    private void addProperty(@NotNull final IEntityType propertyOwner, @NotNull final IEntityPropertyInfo property)
    {
      // Only properties backed by a database column may be recorded; anything else throws
      // IllegalStateException naming the property and the entity.
      if (!((IEntityPropInfoInternal) property).isColumnInDb()) {
        throw new IllegalStateException("Unexpected property (not a column) \"" + property.getName() + "\" on \"" + propertyOwner.getRelativeName() + "\"");
      }
      _newlyAddedPropertyInfos.add(property);
    }

    @NotNull
    public String serialize()
    {
      // Each entry is the owning entity's relative name, '#', then the property name, for example
      // Entity1#propA,Entity2#propB. Order follows set iteration, and an empty set gives an empty
      // string.
      return _newlyAddedPropertyInfos.stream().map(property -> property.getOwnersType_Entity().getRelativeName()
          + ENTITY_PROPERTY_SEPARATOR + property.getName()).collect(Collectors.joining(PROPERTY_SEPARATOR));
    }

    /**
     * Returns the backing set itself, so callers see later additions and can modify a tracker
     * built with a mutable set.
     */
    public Set<IEntityPropertyInfo> getNewlyAddedPropertyInfos() {
      return _newlyAddedPropertyInfos;
    }

    public static DatamodelChangeTracker deserialize(@Nullable String serialized)
    {
      ImmutableSet.Builder<IEntityPropertyInfo> newlyAddedPropertiesBuilder = ImmutableSet.builder();
      // Null or empty input gives a tracker with no properties.
      if (!Strings.isNullOrEmpty(serialized))
      {
        final ImmutableList<String> properties = ImmutableList.copyOf(serialized.split(PROPERTY_SEPARATOR));
        for (String propertySerialized : properties)
        {
          // Each entry must contain '#'; splits[1] is the property name. The entity name is
          // resolved with the same entity. prefix used when adding.
          String[] splits = propertySerialized.split(ENTITY_PROPERTY_SEPARATOR);
          String relativeEntityName = splits[0];
          IEntityType entityType = (IEntityType) TypeSystem.getByFullName("entity." + relativeEntityName);
          String propertyName = splits[1];
          // The lookup is by name on the entity's current type info, so serialized names must
          // resolve against the datamodel loaded here.
          IEntityPropertyInfo property = (IEntityPropertyInfo) entityType.getTypeInfo().getProperty(propertyName);

          newlyAddedPropertiesBuilder.add(property);
        }
      }

      return new DatamodelChangeTracker(newlyAddedPropertiesBuilder.build());
    }

    /**
     * Replaces the stored datamodel changes with the given ones
     */
    static void clearAndInsertDatamodelChangesData(DatamodelChangeTracker changes)
    {
      // Deleting first leaves at most one row after the insert, which readFromDatabase's
      // getAtMostOneRow depends on.
      deleteDatamodelChangesData();

      final String serialized = changes.serialize();
      insertDatamodelChangesData(serialized);
    }

    /**
     * Removes every row of the table, with no condition.
     */
    static void deleteDatamodelChangesData()
    {
      // Delete all
      new DeleteBuilder(RollingUpgradeDatamodelChange.TYPE.get()).execute();
    }

    private static void insertDatamodelChangesData(String serialized)
    {
      // Nothing is inserted for an empty tracker, so a later read finds no row and returns an
      // empty tracker.
      if (!Strings.isNullOrEmpty(serialized))
      {
        new InsertBuilder(RollingUpgradeDatamodelChange.TYPE.get())
          .mapColumn(RollingUpgradeDatamodelChange.CHANGES_PROP.get(), serialized)
          .execute();
      }
    }

    static DatamodelChangeTracker readFromDatabase()
    {
      // Selects only the changes column of the stored row; row is null when the table is empty.
      final QueryRow row = Queries.createQuery(RollingUpgradeDatamodelChange.TYPE).select(QuerySelectColumns.path(RollingUpgradeDatamodelChange.CHANGES_PROP.get())).getAtMostOneRow();
      final String deserialized = row == null ? null : (String) row.getColumn(0);
      // Both a missing row and a null column yield an empty tracker.
      if (deserialized == null)
      {
        return new DatamodelChangeTracker(Collections.emptySet());
      }

      return deserialize(deserialized);
    }
}
