/*
 * Checks that columns sharing a column name within one entity hierarchy are compatible. The public
 * validate acts only on a persistent root entity. It walks the root and then every subtype from
 * the metadata service, passing each entity's declared fields through the private validate with
 * one shared map keyed by lower-cased column name. The first column seen for a name becomes the
 * reference, and each later one from an unrelated type is compared with it. Scalar columns are
 * compared on data type, nullability and parameters, typekey columns on typelist and nullability,
 * and two columns of different kinds are always a type mismatch.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class SubtypeColumnsAreCompatibleValidator
  implements PostParseEntityValidator
{
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Non-persistent entities have no columns to compare and are skipped.
    if (!(entityToValidate instanceof PersistentEntityDataImpl))
    {
      return;
    }
    // Subtypes return here. They are compared only when the validator runs on their root, which
    // visits them through getAllSubtypes.
    if (entityToValidate.getSupertype() == null) // Start at the root of the subtype hierarchy tree, assuming this is an entity.
    {
      // One map per root walk. The order in which it is filled decides which column becomes the
      // reference for each name: the root's declared columns first, then each subtype's columns in
      // the order getAllSubtypes returns them.
      Map<String, EntityColumnDataImpl> columnMap = new HashMap<>();
      // Do the supertype first
      PersistentEntityDataImpl persistentEntityToValidate = (PersistentEntityDataImpl) entityToValidate;
      validate(persistentEntityToValidate, columnMap, writableMetadataErrorList);
      // Get subtypes and add them to the map
      for (EntityData subEntity : writableMetadataService.getAllSubtypes(persistentEntityToValidate))
      {
        if (subEntity instanceof BaseEntityDataImpl) // Just a sanity check
        {
          validate(((BaseEntityDataImpl) subEntity), columnMap, writableMetadataErrorList);
        }
      }
    }
  }

  /**
   * Registers each declared entity column under its lower-cased name, or compares it with the
   * column already registered under that name. Only the first column is kept, so a third column
   * with the same name is compared with the first, never with the second.
   */
  private void validate(@NotNull BaseEntityDataImpl entity,
                        @NotNull Map<String, EntityColumnDataImpl> columnNameToColumnMap,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    for (FieldData fieldData : entity.getDeclaredFields())
    {
      if (fieldData instanceof EntityColumnDataImpl)
      {
        EntityColumnDataImpl column = (EntityColumnDataImpl) fieldData;
        // For example, "Amount" and "AMOUNT" both become the key "amount" and are treated as the
        // same column.
        String duplicateCheckKey = column.getColumnName().toLowerCase(); // column names are compared case-insensitively
        EntityColumnDataImpl previousColumn = columnNameToColumnMap.get(duplicateCheckKey);
        // A first occurrence only fills the map; nothing is compared.
        if (previousColumn == null)
        {
          columnNameToColumnMap.put(duplicateCheckKey, column);
        }
        else
        {
          // See if column definitions don't match
          EntityData columnDefiningType = column.getDefiningType();
          EntityData previousColumnDefiningType = previousColumn.getDefiningType();
          // If either column has no defining type, the pair is skipped without any error.
          if (columnDefiningType != null && previousColumnDefiningType != null)
          {
            // These values are read up front because every error below cites the reference
            // column's name and declaration location.
            String previousColumnName = previousColumn.getColumnName();
            String previousPath = previousColumn.getDeclLocation().path();
            int previousLineNumber = previousColumn.getDeclLocation().lineNumber();
            if (columnDefiningType.assignableFrom(previousColumnDefiningType) || previousColumnDefiningType.assignableFrom(columnDefiningType))
            {
              // Columns declared along the same inheritance line are not compared
            }
            else if (column instanceof ScalarColumnDataImpl && previousColumn instanceof ScalarColumnDataImpl)
            {
              // Now, unless the scalar column types, nullability and parameters are equal, this is an error
              if (!Objects.equals(((ScalarColumnDataImpl) column).getDataTypeName(),
                      ((ScalarColumnDataImpl) previousColumn).getDataTypeName()))
              {
                // Objects.equals counts two null data type names as matching, so only a one-sided
                // or differing name reaches this error.
                writableMetadataErrorList.add(column,
                        "Entity.Metadata.Validation.Subtype.Column.TypesDoNotMatch",
                        previousColumnName,
                        previousPath,
                        previousLineNumber);
              }
              // Each property is checked on its own, so one pair of scalar columns can add up to
              // three errors against the later column.
              if (column.isNullable() != previousColumn.isNullable())
              {
                writableMetadataErrorList.add(column,
                        "Entity.Metadata.Validation.Subtype.Column.NullabilityDoesNotMatch",
                        previousColumnName,
                        previousPath,
                        previousLineNumber);
              }
              // The reference column's parameters are passed first. Equality does not depend on
              // the order of the parameters.
              if (!validateColumnParametersAreEqual(((ScalarColumnDataImpl) previousColumn).getColumnParameters(), ((ScalarColumnDataImpl) column).getColumnParameters()))
              {
                writableMetadataErrorList.add(column,
                        "Entity.Metadata.Validation.Subtype.Column.ParametersDoNotMatch",
                        previousColumnName,
                        previousPath,
                        previousLineNumber);
              }
            }
            else if (column instanceof TypekeyColumnDataImpl && previousColumn instanceof TypekeyColumnDataImpl)
            {
              // Now, unless the typekey column types and nullability are equal, this is an error
              if (!Objects.equals(((TypekeyColumnDataImpl) column).getTypelistName(),
                      ((TypekeyColumnDataImpl) previousColumn).getTypelistName()))
              {
                // A typelist mismatch reuses the same message key as a scalar data type mismatch.
                // Typekey columns have no parameter check.
                writableMetadataErrorList.add(column,
                        "Entity.Metadata.Validation.Subtype.Column.TypesDoNotMatch",
                        previousColumnName,
                        previousPath,
                        previousLineNumber);
              }
              if (column.isNullable() != previousColumn.isNullable())
              {
                writableMetadataErrorList.add(column,
                        "Entity.Metadata.Validation.Subtype.Column.NullabilityDoesNotMatch",
                        previousColumnName,
                        previousPath,
                        previousLineNumber);
              }
            }
            else
            {
              // The two columns are of different kinds
              writableMetadataErrorList.add(column,
                      "Entity.Metadata.Validation.Subtype.Column.TypesDoNotMatch",
                      previousColumnName,
                      previousPath,
                      previousLineNumber);
            }
          }
        }
      }
    }
  }

  /**
   * Returns true only when both lists have the same size and each previous parameter can be paired
   * with a distinct current parameter of the same name, ignoring case, and an equal value. For
   * example, [length=10, scale=2] against [SCALE=2, Length=10] is true, while [length=10] against
   * [length=20] is false.
   */
  private boolean validateColumnParametersAreEqual(@NotNull List<ColumnParameterData> previousColumnParameters,
                                                   @NotNull List<ColumnParameterData> columnParameters)
  {
    boolean retVal = true;
    if (previousColumnParameters.size() == columnParameters.size())
    {
      // Matches are removed from a copy, so the caller's list is left unchanged.
      List<ColumnParameterData> dupedList = new ArrayList<>(columnParameters);
      for (ColumnParameterData prevColumnParameter : previousColumnParameters)
      {
        Optional<ColumnParameterData> found = dupedList.stream().filter(param -> prevColumnParameter.name().equalsIgnoreCase(param.name())).findFirst();
        if (found.isPresent() && found.get().value().equals(prevColumnParameter.value()))
        {
          // Removing the matched entry keeps it from pairing with a second previous parameter of
          // the same name.
          dupedList.remove(found.get());
        }
        else
        {
          retVal = false;
          // The first unmatched parameter decides the result, so the rest are not examined.
          break;
        }
      }
    }
    else
    {
      // Lists of different sizes are unequal without their contents being examined.
      retVal = false;
    }
    return retVal;
  }
}
