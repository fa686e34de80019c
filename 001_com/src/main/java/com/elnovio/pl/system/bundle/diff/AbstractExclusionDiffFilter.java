package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.rule.LibraryManagerCaller;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.util.CaseInsensitiveSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters out diff rows whose property is excluded, either as that exact property or by a
 * case-insensitive name on any entity. Excluded array properties are skipped entirely.
 */
public abstract class AbstractExclusionDiffFilter implements DiffFilter {
  /*********** DATA MEMBERS ***********/

  private final Set<CharSequence> _excludedRelativePropertyNames = new CaseInsensitiveSet();
  private final Set<IPropertyInfo> _excludedProperties = new HashSet<IPropertyInfo>();
  private final Set<IArrayPropertyInfo> _excludedArrayProps = new HashSet<IArrayPropertyInfo>();

  /*********** PUBLIC INSTANCE METHODS ***********/

  /**
   * Adds a property name whose Properties are all excluded from the Diff.
   * @param relativePropertyName the (case-insensitive) name of the property to exclude
   */
  public void excludeRelativePropertyName(CharSequence relativePropertyName) {
    _excludedRelativePropertyNames.add(relativePropertyName);
  }

  /**
   * Adds a Property to exclude from the Diff.
   * @param prop the Property to exclude
   */
  public void excludeProperty(IPropertyInfo prop) {
    _excludedProperties.add(prop);
  }

  /**
   * Adds an array Property to exclude from the Diff.
   * @param arrayProp the array Property to exclude
   */
  public void excludeArrayProperty(IArrayPropertyInfo arrayProp) {
    _excludedArrayProps.add(arrayProp);
  }

  /**
   * @param libraryFunctionName the name of a no-argument library function returning property descriptors
   * @throws UnknownPropertyException if any of the return values of <code>functionName</code>
   *   cannot be used as a real property descriptor name
   */
  protected void excludePropertiesNamedByLibraryFunction(String libraryFunctionName) throws UnknownPropertyException {
    // The result must be a String array. Any other type throws ClassCastException, and a null
    // result throws NullPointerException at the loop.
    String[] excludedPropertyDescriptors = (String[]) PLDependencies.getLibraryManagerCaller().callLibraryFunction(libraryFunctionName, LibraryManagerCaller.EMPTY_ARGS);
    for (int i = 0; i < excludedPropertyDescriptors.length; i++) {
      registerExcludedPropertyDescriptor(excludedPropertyDescriptors[i]);
    }
  }

  /**
   * @param propertyDescriptor the descriptor of a property, of the form "EntityName.PropertyName"
   */
  private void registerExcludedPropertyDescriptor(String propertyDescriptor) throws UnknownPropertyException {
    // "Claim.Status" splits into two parts. A descriptor with no dot, or with two or more inner
    // dots, is rejected. split drops trailing empty parts, so "Claim.Status." also yields two
    // parts.
    String[] parts = propertyDescriptor.split("\\.");
    if (parts.length != 2) {
      throw new UnknownPropertyException(propertyDescriptor);
    }

    IEntityType entityIntrinsicType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(parts[0]);
    if (entityIntrinsicType == null) {
      throw new UnknownPropertyException(parts[0], propertyDescriptor);
    }

    IPropertyInfo propertyInfo = entityIntrinsicType.getTypeInfo().getProperty(parts[1]);
    if (propertyInfo == null) {
      throw new UnknownPropertyException(entityIntrinsicType,parts[1]);
    }

    // Array properties need their own set because includeArrayField consults only that set, while
    // includeDiffRow consults only the other two.
    if (propertyInfo instanceof IArrayPropertyInfo) {
      excludeArrayProperty((IArrayPropertyInfo) propertyInfo);
    } else {
      excludeProperty(propertyInfo);
    }
  }

  /**
   * @return Returns an immutable set of excluded Properties.
   */
  Set getExcludedProperties() {
    // This is a read-only view, not a copy, so exclusions added later show through.
    return  Collections.unmodifiableSet(_excludedProperties);
  }

  /**
   * @return Returns an immutable set of excluded relative property names.
   */
  Set getExcludedRelativePropertyNames() {
    return Collections.unmodifiableSet(_excludedRelativePropertyNames);
  }

  /**
   * @return Returns an immutable set of excluded array Properties.
   */
  Set getExcludedArrayProps() {
    return Collections.unmodifiableSet(_excludedArrayProps);
  }

  /*********** INTERFACE METHODS ***********/
  public boolean includeDiffRow(DiffRow diffRow) {
    IEntityPropertyInfo property = diffRow.getProperty();
    // A name exclusion hides the matching property on every entity type. A property exclusion
    // hides only that exact property.
    return !_excludedProperties.contains(property) && !_excludedRelativePropertyNames.contains(property.getName());
  }

  public boolean includeArrayField(IEntityType entityType, IArrayPropertyInfo arrayProperty) {
    return !_excludedArrayProps.contains(arrayProperty);
  }

}
