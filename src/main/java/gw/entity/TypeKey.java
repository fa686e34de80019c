package gw.entity;

import com.elnovio.commons.typelist.TypeKeyComparator;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.gs.IGosuObject;

import java.io.Serializable;

/**
 * A single typelist entry. It is Serializable, Comparable with other keys, and exposed to Gosu as
 * an enum value.
 */
@PublishInGosu
public interface TypeKey extends Serializable, Comparable<TypeKey>, IEnumValue, IGosuObject
{
  /**
   * Shared comparator, created once when the interface is initialised and reused by every caller.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public static final TypeKeyComparator TYPE_KEY_COMPARATOR = new TypeKeyComparator();

  /**
   * Programmatic name of the typekey
   * @return programmatic name of the typekey
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  String getName();

  /**
   * Returns the name as it is in the English locale.
   * @return the English version of the name of the typekey
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getUnlocalizedName();

  /**
   * Returns the display name in the current locale.
   * @return the display name in the current locale
   */
  @Override
  @Scriptable( ScriptabilityModifier.ALL )
  String getDisplayName();

  /**
   * Returns a display name in the given locale.
   * @param locale the locale in which the display name is wanted
   * @return the display name in the given locale
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getDisplayName( ILocale locale );

  /**
   * Returns the sort order of this typekey in the given locale
   */
  @Scriptable( ScriptabilityModifier.ALL )
  int getSortOrder( ILocale locale );

  /**
   * Unique code of the typekey within the typelist
   * @return unique code of the typekey within the typelist
   */
  @Override
  @Scriptable( ScriptabilityModifier.ALL )
  String getCode();

  /**
   * Returns description of the typekey, in the current locale
   * @return description of the typekey, in the current locale
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getDescription();

  /**
   * Description in the given locale. This is the locale-taking counterpart of getDescription(), as
   * getDisplayName(ILocale) is of getDisplayName().
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getDescription( ILocale locale );

  /**
   * Returns description of the typekey, but in EN_EN locale
   * @return description of the typekey, but in EN_EN locale
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getUnlocalizedDescription();

  @Scriptable( ScriptabilityModifier.ALL )
  int getPriority();

  /**
   * Returns every category of this key. Use hasCategory to test for a single one.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public TypeKey[] getCategories();

  @Scriptable( ScriptabilityModifier.ALL )
  public boolean hasCategory(TypeKey category);

  /**
   * The typelist this key belongs to, typed as a raw ITypeList.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public ITypeList getIntrinsicType();

  /**
   * Retired keys are left out when ITypeList.getTypeKeys is called with false.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isRetired();

  /**
   * Returns true if this typekey is internal to the application
   */
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isInternal();

  /**
   * Returns the name of the typelist this typekey belongs to
   */
  @Scriptable( ScriptabilityModifier.ALL )
  String getListName();

  /**
   * Returns the entity type this typekey stands for, if the typelist is the subtype list of an entity
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getEntityType();
}
