package gw.lang;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;

import entity.ScriptParameter;

/**
 * A package that provides general accessor methods for a Script Parameter.
 * This class defines functions that can access a ScriptParameter and its values.
 */
public final class ScriptParameters {

  /**
   * Constructor is private so that this class cannot be instantiated
   */
  private ScriptParameters() {
  }

  /**
   * Gets the value of a script parameter based on the name of the parameter.
   *
   * @param scriptParameterName Unique name of the script parameter
   * @return the scriptParam value
   */
  public static Object getScriptValue(String scriptParameterName) {
    // Same as getParameterValue, so both names give the same result.
    return getParameterValue(scriptParameterName);
  }
  
  /**
   * Gets the value of the script parameter with the given name.
   *
   * @param scriptParameterName Unique name of the script parameter
   * @return the scriptParam value
   */
  public static Object getParameterValue(String scriptParameterName) {
    // Each method gets the cache from PLDependencies on every call instead of keeping a reference
    // to it.
    return PLDependencies.getScriptParameterCache().getParameterValue(scriptParameterName);
  }
  
  /**
   *  Gets all Script parameter packs.
   *
   * @return ScriptParameterPack[]
   */
  public static ScriptParameterPack[] getParameterPacks() 
  {
    return PLDependencies.getScriptParameterCache().getParameterPacks();
  }
  
  /**
   * Gets a script parameter pack with a given name.
   *
   * @param scriptParameterName Unique name of the script parameter
   * @return ScriptParameterPack
   */
  public static ScriptParameterPack getParameterPack(String scriptParameterName) 
  {
    // Uses getParamPack on the cache. Despite its name, the argument identifies a pack.
    return PLDependencies.getScriptParameterCache().getParamPack(scriptParameterName);
  }
  
  /**
   * Gets or creates the script parameter for the given script parameter pack.
   *
   * @param scriptParameter ScriptParameterPack containing the script parameter
   * @return ScriptParameter
   */
  public static ScriptParameter getOrCreateParameter(ScriptParameterPack scriptParameter) 
  {
    // Despite the parameter name, the argument is a pack. The cache returns the pack's parameter,
    // creating it if needed.
    return PLDependencies.getScriptParameterCache().getOrCreateParameter(scriptParameter);
  }
}
