package gw.entity;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.entity.external.IExternalType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IEnhanceableType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;
import gw.lang.tidb.ITypeInfoDatabaseIndexableType;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@PublishInGosu
public interface IEntityType extends IType, IEnhanceableType, IJavaBackedType,
                                     IExternalType, ITypeInfoDatabaseIndexableType
{
  /**
   * Sorts entity types by relative name. Two distinct types with the same relative name compare as
   * 0, so a sorted set would keep only one of them.
   */
  public static final Comparator COMPARATOR = new Comparator()
  {
    public int compare( Object o1, Object o2 )
    {
      // This is a raw Comparator: both arguments must be IEntityType, or the cast throws
      // ClassCastException.
      IEntityType t1 = (IEntityType)o1;
      IEntityType t2 = (IEntityType)o2;
      // A null relative name on t1 would throw here.
      return t1.getRelativeName().compareTo( t2.getRelativeName() );
    }
  };

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public boolean isKeyable();

  @Scriptable( ScriptabilityModifier.ALL )
  boolean isVersionable();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isEditable();
  
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isRetireable();
  
  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isViewEntity();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getViewPrimaryType();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IQueryType getQueryType();

  /**
   * Top of this type's subtype hierarchy. Compare it with getImmediateSubtypes, which gives only
   * one level below this type.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public IEntityType getRootType();

  /**
   * All subtypes at every depth, not just the direct children.
   */
  @Scriptable
  public List<IEntityType> getAllSubtypes();

  @Scriptable
  public List<IEntityType> getImmediateSubtypes();

  @Scriptable
  public TypeKey getSubtypeTypeKey();

  @Scriptable
  public Iterator<IEntityPropertyInfo> getEntityProperties();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public ITypeList getSubtypeTypeList();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public Set<IEntityType> getTraversedTypes();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public IEntityPropertyInfo getPublicIdProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public IEntityPropertyInfo getIDProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isEffDated();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isEffDatedBranch();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isPersistent();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEventType getEventType();

  /**
   * Returns the "containingEffDated" from an element in the DM.  If
   * a non-empty value is provided for this attribute, it will be a root
   * entity but not system effdated.  This will cause an extra joinTable
   * to be created to hold a collection of eff-dates of form [type].EffDatedRegistryID
   * Ex. Claim has 0..1 ClaimEffDatedRegistry, pointed to by column ClaimEffDatedRegistryID
   * At EffDated=None it will return null.
   *
   * If the system is being run in "SystemEffDated" mode, this will
   * be null because all types above EffDated=None will wrap the EffDate, and thus
   * not need this special registry.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getEffDatedRegistryType();

  /**
   * Returns the type info of this entity type, typed as entity type info.
   */
  IEntityTypeInfo getTypeInfo_Entity();

  /**
   * Returns the supertype of this entity type, or null for a root type.
   */
  IEntityType getSupertype_Entity();

  String getDisplayName_Entity();

  boolean isFinal_Entity();

}
