package com.elnovio.pl.web.config.codegen;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.navigation.LocationConfig;

import gw.lang.reflect.LazyType;

/**
 * Represents a class that is specifically used to generate some PCF class code and populate a gosu type.
 * Only constructing classes implement this interface. This includes most PCF elements that are represented by a gosu
 * type.
 */
public interface GeneratesClassCode {
  /**
   * Returns the proper name for the code to be generated.
   */
  public CharSequence getClassName();

  /**
   * Some PCF classes may have super class not of the form {PCF ???Base}. This needs to
   * be an available classname.
   */
  public CharSequence getPCFSuperClassName();

  /**
   * May return null. Util.hasCode then reports that the element generates no code.
   */
  public PCFClassCodeGeneratorDelegate getCodeGenerator();

  public void setScope(PCFSymbolScope scope);

  public PCFSymbolScope getScope();

  public LazyType getTypeReference();

  public static class Util 
  {
    //
    // Figure out if something generates code or not
    //
    public static boolean hasCode(PCFElementConfig config) {
      // Locations always count as generating code, even without checking for a generator.
      if (config instanceof LocationConfig) {
        return true;
      } else if (config instanceof GeneratesClassCode) {
        // Other implementers generate code only when they supply a generator. Configs that are
        // neither kind return false.
        return ((GeneratesClassCode) config).getCodeGenerator() != null;
      }
      return false;
    }
  }
}
