/*
 * Internal view of an entity type that extends IEntityType with metadata queries: flags such as
 * cacheable, loadable, read-only and validation settings, indexed access to properties, delegate
 * interfaces and classes, implementation classes, subtypes, and the properties and containers used
 * for effective dating. The interface is published to Gosu, but every member except getTypeInfo
 * and getSupertype is marked HIDDEN for scripting. IDelegateTypeInternal extends it, and property
 * results come back as IEntityPropInfoInternal or its array and link forms.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@PublishInGosu
public interface IEntityTypeInternal extends IEntityType
{
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isCacheable();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isExportable();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean hasJavaClass();

  /**
   * Both effective-dating type getters return IEntityTypeInternal, so the related branch and
   * container types can be queried with these same internal members.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityTypeInternal getEffDatedBranchType();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityTypeInternal getEffDatedContainerType();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Class getEntityImplClass();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  List<Class<?>> getUnimplementedDelegateInterfaces();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  List<Class<?>> getUnimplementedInterfaces();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isReadOnly();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isLoadable();

  /**
   * Property sets are returned as iterators here, unlike the lists and sets elsewhere, so callers
   * walk them in sequence rather than by position.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Iterator<IEntityPropInfoInternal> getDMFileProperties();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isValidatable();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isValidateOnCommit();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isIgnoreForEvents();

  /**
   * Indexed access to IEntityPropInfoInternal values, used together with getNumIndexedProperties
   * and getPropertyIndex; the declarations themselves fix no index range or out-of-range behavior.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getPropertyByIndex( int index );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  int getNumIndexedProperties();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  int getPropertyIndex( IEntityPropInfoInternal property );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Iterator<IEntityPropInfoInternal> getEntityRowProperties();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isComponent();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isEdgeTable();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isEdgeTableType();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isLocalizationTableType();

  /**
   * Delegate lookups come in a Java form keyed by Class and a Gosu form keyed by IType, mirrored
   * in the Class and IType sets and in the two statement maps below.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  String getTypeForDelegateClass( Class delegateClass );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  String getTypeForDelegateIType( IType type );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  List<String> getDelegateIFacesDeclaredInObjectData();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Set<IType> getDelegateTypes();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Set<Class> getDelegateClasses();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  String getLongDescription();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  EntityNodeBase getMetadataNode();

  /**
   * One of only two members left scriptable, so Gosu code can reach the type info and, further
   * down, the supertype.
   */
  @Scriptable
  IEntityTypeInfo getTypeInfo();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Class getBackingBaseClass();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityType loadEntityByRelativeName( String javaClassName );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Class<?> getRawImplClass();

  /**
   * Declared to return IEntityTypeInternal rather than a plain IEntityType, so walking up the
   * hierarchy keeps the internal members available.
   */
  @Scriptable
  IEntityTypeInternal getSupertype();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Map<? extends IType, ? extends String> getDelegateGosuIFaceToImplStatement();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Map<? extends Class, ? extends String> getDelegateJavaIFaceToImplStatement();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IPropertyAccessor constructPropertyAccessor( IEntityPropInfoInternal property );

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Class<?> getConcreteInterfaceClass();

  /**
   * The boolean chooses whether edge types are included in the returned subtypes.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Collection<? extends IEntityType> getSubtypes( boolean bIncludeEdgeTypes );

  /**
   * Each of the following getters returns a single internal property for one of the type's
   * dedicated fields, such as the effective date, branch id or fixed id.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getEditEffectiveDateProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getModelNumberProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getModelDateProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getPeriodStartProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getPeriodEndProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getExpirationDateProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getEffDateProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getBranchIdProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getFixedIdProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getPeriodIdProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isAutoSplit();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Set<IEntityType> getDirectlyReferencedRootTypes();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  Set<? extends ILinkPropInfoInternal> getLinksToNonEffDatedTypes();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isEffDatedContainer();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isCustomerExtension();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  boolean isAutoGenerated();

  /**
   * The registry, container and branch accessors return the specific array or link property forms,
   * so callers get array or link members without casting.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IArrayPropInfoInternal getEffDatedRegistryArrayProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getEffDatedRegistryTableNameProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IEntityPropInfoInternal getEffDatedRegistryOwnerProperty();
  
  @Scriptable( ScriptabilityModifier.HIDDEN  )
  ILinkPropInfoInternal getEffDatedContainerProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN  )
  IArrayPropInfoInternal getEffDatedBranchesProperty();
  
}
