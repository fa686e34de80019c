package gw.entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collection;
import java.util.List;

/**
 * Entity type info with cached lists drawn from the dm file, kept so that callers need not rebuild
 * them from the IEntityType on each call.
 */
public interface IEntityTypeInfo extends ITypeInfo
{
  /**
   * The properties of an entity type are all queryable.
   */
  Collection<? extends IQueryablePropertyInfo> getProperties();

  /**
   * The property of the given name as seen by the asking type, or null if there is none.
   */
  IQueryablePropertyInfo getProperty( IType whosaskin, CharSequence propName );

  /**
   * The property of the given name, or null if there is none.
   */
  IQueryablePropertyInfo getProperty( CharSequence propName );

  /**
   * Returns all arrays in the dm file that use this object as a foreign key
   *
   * @return the result set of arrays
   */
  List<ILinkPropertyInfo> getCachedArrayForeignKeysInDMFile();

  /**
   * Returns all foreign keys in the dm file that have @linkUninstantiated set to true
   * and thus are never set. These "owner links" are only made available when necessary
   * for explcit queries.
   */
  List<ILinkPropertyInfo> getCachedOwnerLinksInDMFile();

  /**
   * Owned arrays declared in the dm file for this type.
   */
  List<IArrayPropertyInfo> getCachedOwnedArraysInDMFile();

  /**
   * Arrays declared in the dm file that take part in cascade deletes.
   */
  List<IArrayPropertyInfo> getCachedCascadeDeleteArraysInDMFile();

  /**
   * Component references held by this type.
   */
  List<IComponentRefPropertyInfo> getComponents();

  /**
   * returns set of columns which data story states should include,
   * and need to recreate state when they change. Not on java entity so
   * in cached set and exists because retrieving these from the IEntityType
   * and recreating them every time is very slow.
   */
  List<IColumnPropertyInfo> getCachedScalableFields();

  /**
   * Returns the list of date-time orderings configured for this type
   * @return the list of date-time orderings or an empty list
   */
  List<IDateTimeOrdering> getDateTimeOrderings();

}
