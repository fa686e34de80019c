package gw.api.util;

import com.elnovio.pl.system.typelist.NonUniqueAliasException;
import com.elnovio.pl.system.typelist.NonUniqueTypecodeException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Maps typecodes both ways between internal codes and the aliases one external system uses, within
 * one type list. The array methods return every match. The single-value methods return null when
 * nothing matches and throw when more than one does.
 */
@PublishInGosu
public interface TypecodeMapper
{
  /**
   * Finds the internal codes for the specified type list and alias.
   *
   * @param typelist
   *          Name of the type list.
   * @param alias
   *          The alias.
   * @param system
   *          The system name to which the alias refers.
   * @return An array of matching internal codes.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getInternalCodesByAlias(String typelist, String alias, String system);

  /**
   * Looks up a unique internal code matching the specified alias.
   *
   * @param typelist
   *          Name of the type list.
   * @param alias
   *          The alias.
   * @param system
   *          The system name to which the alias refers.
   * @return The matching internal code, or null, if there is no match.
   * @throws NonUniqueTypecodeException
   *           If there are multiple matches.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getInternalCodeByAlias(String typelist, String alias, String system) throws NonUniqueTypecodeException;

  /**
   * Finds the aliases for the specified type list and internal code.
   *
   * @param typelist
   *          Name of the type list.
   * @param internalCode
   *          The internal code.
   * @param system
   *          The system name to which to map.
   * @return An array of matching aliases.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getAliasesByInternalCode(String typelist, String internalCode, String system);

  /**
   * Looks up a unique alias matching the specified internal code.
   *
   * @param typelist
   *          Name of the type list.
   * @param internalCode
   *          The internal code.
   * @param system
   *          The system name to which to map.
   * @return The matching alias, or null, if there is no match.
   * @throws NonUniqueAliasException
   *           If there are multiple matches.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getAliasByInternalCode(String typelist, String internalCode, String system) throws NonUniqueAliasException;

  /**
   * Checks if any mappings have been defined for the specified type list.
   * 
   * @param typelist Name of the type list.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean containsMappingFor(String typelist);
}
