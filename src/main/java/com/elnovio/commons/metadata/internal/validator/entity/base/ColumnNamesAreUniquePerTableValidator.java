/*
 * Checks that, within each root entity's hierarchy, fields sharing a database column are
 * compatible and that one field name is not mapped to different columns. validate walks the
 * column-backed fields of every persistent descendant, using one map keyed by column name and one
 * keyed by field name. When a column name repeats, the earlier and current fields go to
 * checkCompatibility; its void overload turns the collected messages into errors. The
 * list-returning overload first rejects redeclaration across a supertype/subtype pair and
 * mismatched field kinds, then compares nullability, default and type or typelist, using the
 * null-safe equals helper.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.IMetadataValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import gw.api.locale.DisplayKey;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Column names must be unique across any given table.
 * <p/>
 * Columns with the same name are supported only if they are declared in different subtypes of a hierarchy entity,
 * and they must be identical in all supported regards. Only column and typekey fields support same name columns.
 */
@SuppressWarnings({"SynchronizeOnNonFinalField", "JavaDoc"})
public class ColumnNamesAreUniquePerTableValidator implements EntityValidator
{
  @Override
  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    // Only a root entity runs the check; its descendants are walked below, so each hierarchy is
    // checked once from its root.
    if (entity.getSuperEntity() != null)
    {
      return;
    }

    // Hash of all columnName -> FieldNodeBase
    CiHashMap<String, FieldNodeBase> mapByColumnName = new CiHashMap<String, FieldNodeBase>();

    // Map of all fieldName -> FieldNodeBase
    CiHashMap<String, FieldNodeBase> mapByName = new CiHashMap<String, FieldNodeBase>();

    // Fields of all descendants land in the same two maps, so a clash is found between any two
    // subtypes.
    for ( EntityNodeBase toCheck : entity.getDescendants() )
    {
      if ( !toCheck.isPersistent() )
        continue;

      for( FieldNodeBase fieldData : toCheck.getFields() )
      {
        // Fields without a database column cannot clash on a column name and are ignored.
        if ( !fieldData.isColumnInDb() )
          continue;

        FieldNodeBase stored = mapByColumnName.get( fieldData.getColumnName() );
        if ( stored != null )
        {
          // the column name is shared; make sure the fields are compatible
          checkCompatibility( stored, fieldData, errors );
        }

        // put overwrites, so the map keeps the most recently seen field for a column, and a third
        // field with that column is compared against the second, not the first.
        mapByColumnName.put( fieldData.getColumnName(), fieldData );

        FieldNodeBase columnByFieldName = mapByName.get( fieldData.getName() );
        if ( columnByFieldName != null )
        {
          String columnName = columnByFieldName.getColumnName();
          // A repeated field name is accepted when it maps to the same column, comes from the same
          // entity, or both declarations are typekeys. For example, field status mapped to column
          // status_b in one subtype and status_c in another, neither a typekey, is reported. Both
          // outcomes skip the put below, so the first declaration stays in mapByName.
          if ( ( columnName != null && columnName.equals( fieldData.getColumnName() ) ) || columnByFieldName.getEntityName().equals( fieldData.getEntityName() ) || columnByFieldName instanceof TypekeyNode && fieldData instanceof TypekeyNode )
          {
            continue;
            // All is fine. Skip it
          }

          errors.addError( ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.CannotHaveDifferentColumnNameForSameFieldName", fieldData.getName(), columnName, columnByFieldName.getOwner().getEntityName(), fieldData.getColumnName(), toCheck.getEntityName() ), toCheck, new DefaultErrorEntityFactory() );
          continue;
        }
        mapByName.put( fieldData.getName(), fieldData );
      }
    }
  }

  static public void checkCompatibility( FieldNodeBase stored, FieldNodeBase toCheck, ValidatorErrors errors )
  {
    // Each message from the list overload becomes a separate ERROR attached to the newer field,
    // toCheck.
    List<String> error = checkCompatibility( stored, toCheck );
    for ( String s : error)
    {
      errors.addError( ValidationErrorSeverity.ERROR, 0, s, toCheck, new DefaultErrorEntityFactory() );
    }
  }

  static public List<String> checkCompatibility( FieldNodeBase stored, FieldNodeBase toCheck )
  {
    List<String> errors = new ArrayList<String>();
    // A field met again is compatible with itself and yields an empty list.
    if ( stored.equals( toCheck ) )
    {
      return errors;
    }
    EntityNodeBase storedOwner = stored.getOwner();
    EntityNodeBase toCheckOwner = toCheck.getOwner();

    String colName = toCheck.getColumnName();
    String storedEnitityName = storedOwner.getEntityName();
    String toCheckEnitityName = toCheckOwner.getEntityName();
    // In error-tolerant mode the hierarchy and kind checks run only when both fields have the same
    // owner or owners with different entity names; distinct owners that share an entity name go
    // straight to the attribute comparisons.
    if ( IMetadataValidator.Util.isErrorTolerant() )
    {
      // Error tolerant mode
      if ( storedOwner == toCheckOwner || !equals( storedOwner.getEntityName(), toCheckOwner.getEntityName() ) )
      {
        Set<String> storedOwnerHierarchyTypeNames = new HashSet<String>();
        for ( EntityNodeBase entity : storedOwner.getAllTypesInHierarchy() )
        {
          storedOwnerHierarchyTypeNames.add( entity.getEntityName() );
        }

        Set<String> toCheckOwnerHierarchyTypeNames = new HashSet<String>();
        for ( EntityNodeBase entity : toCheckOwner.getAllTypesInHierarchy() )
        {
          toCheckOwnerHierarchyTypeNames.add( entity.getEntityName() );
        }

        // storedOwner if it is ancestor of toCheckOwner or vice versa. We do not allow redeclaring in subtypes.
        if ( storedOwnerHierarchyTypeNames.contains( toCheckOwner.getEntityName() ) || toCheckOwnerHierarchyTypeNames.contains( storedOwner.getEntityName() ) )
        {
          // Redeclare from subtype/supertype sharing hierarchy
          errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.CannotRedeclareInheritedField", colName, storedEnitityName, toCheckEnitityName ) );
          return errors;
        }

        if ( !( stored instanceof ColumnNode && toCheck instanceof ColumnNode ) && !( stored instanceof TypekeyNode && toCheck instanceof TypekeyNode ) )
        {
          errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.NotColumnDataOrTypeKey", colName, storedEnitityName, toCheckEnitityName ) );
          return errors;
        }
      }
    }
    else
    {
      // Outside error-tolerant mode, ancestry is tested directly in both directions, so a subtype
      // redeclaring its supertype's column, or the reverse, is rejected before any attribute
      // comparison.
      if ( storedOwner.isAssignableFrom( toCheckOwner ) || toCheckOwner.isAssignableFrom( (storedOwner) ) )
      {
        // Redeclare from subtype/supertype sharing hierarchy
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.CannotRedeclareInheritedField", colName, storedEnitityName, toCheckEnitityName ) );
        return errors;
      }

      // Only two columns or two typekeys may share a column; any other pairing, such as a column
      // with a typekey, stops here with one message.
      if ( !( stored instanceof ColumnNode && toCheck instanceof ColumnNode ) && !( stored instanceof TypekeyNode && toCheck instanceof TypekeyNode ) )
      {
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.NotColumnDataOrTypeKey", colName, storedEnitityName, toCheckEnitityName ) );
        return errors;
      }
    }

    // We can share the column.  Validate all attributes match
    if ( stored.allowNullValue() != toCheck.allowNullValue() )
    {
      // Each mismatch below adds its own message, so one pair of fields can produce several.
      errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.DifferentNullableValue", colName, storedEnitityName, toCheckEnitityName ) );
    }

    // The comparisons chosen depend on the kind of stored; columns compare default value and
    // datatype name.
    if ( stored instanceof ColumnNode)
    {
      if ( !equals( ( (ColumnNode)stored ).getDefault(), ( (ColumnNode)toCheck ).getDefault() ) )
      {
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.DifferentDefaultValue", colName, storedEnitityName, toCheckEnitityName, ((ColumnNode) stored).getDefault(), ((ColumnNode) toCheck).getDefault() ) );
      }

      if ( !equals( ( (ColumnNode)stored ).getType(), ( (ColumnNode)toCheck ).getType() ) )
      {
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.DifferentType", colName, storedEnitityName, toCheckEnitityName ) );
      }
    }

    // Typekeys compare default and typelist, and a typelist mismatch reuses the DifferentType
    // message.
    if ( stored instanceof TypekeyNode)
    {
      if ( !equals( ( (TypekeyNode)stored ).getDefault(), ( (TypekeyNode)toCheck ).getDefault() ) )
      {
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.DifferentDefaultValue", colName, storedEnitityName, toCheckEnitityName, ((TypekeyNode) stored).getDefault(), ((TypekeyNode) toCheck).getDefault() ) );
      }

      if ( !equals( ( (TypekeyNode)stored ).getTypelist(), ( (TypekeyNode)toCheck ).getTypelist() ) )
      {
        errors.add( DisplayKey.get("Java.Metadata.Validation.Column.NameMustBeUniquePerTable.DifferentType", colName, storedEnitityName, toCheckEnitityName ) );
      }
    }
    return errors;
  }

  // Null-safe equality: two nulls are equal, a null against a value is not, and otherwise the
  // first object's equals decides.
  static boolean equals( Object o1, Object o2 )
  {
    if ( o1 == o2 )
    {
      return true;
    }
    if ( o1 == null || o2 == null )
    {
      return false;
    }
    return o1.equals( o2 );
  }
}
