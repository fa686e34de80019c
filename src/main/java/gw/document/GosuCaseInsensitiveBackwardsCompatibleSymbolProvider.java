/*
 * Registers each symbol under its own name and also under a variant whose first letter has the
 * opposite case, unless that variant is already taken. Removal drops the variant only when it
 * still points to the removed symbol, so separately added symbols survive.
 */
package gw.document;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

import java.util.Map;

/**
 * Provider for use in Gosu symbols objects which does required
 * forward case-insensitive symbol resolution but also for
 * backwards compatibility also infers the capitalization,
 * returning the parameter versions of symbols without regard
 * to the case of their first letter.
 */
@PublishInGosu
public class GosuCaseInsensitiveBackwardsCompatibleSymbolProvider extends SimpleSymbolProvider {

  public GosuCaseInsensitiveBackwardsCompatibleSymbolProvider() {
  }

  public GosuCaseInsensitiveBackwardsCompatibleSymbolProvider(Map<String, Object> symbolSource) {
    super(symbolSource);
  }

  /**
   * The variant is added only if free, so adding "foo" never replaces an existing "Foo".
   */
  public Symbol addSymbol(String name, Object value) {
    final Symbol s = super.addSymbol(name, value);
    String variantName = determineVariantName(name);
    if(this.getSymbolInternal(variantName) == null) {
      this.addSymbolInternal(variantName, s);
    }
    return s;
  }

  public Symbol addSymbol(String name, IType type, Object value) {
    Symbol s = super.addSymbol(name, type, value);
    String variantName = determineVariantName(name);
    if(this.getSymbolInternal(variantName) == null) {
      this.addSymbolInternal(variantName, s);
    }
    return s;
  }

  public Symbol removeSymbol(String name) {
    Symbol s = this.removeSymbolInternal(name);
    if(s == null) {
      return null;
    } else {
      String variantName = this.determineVariantName(name);
      // Identity comparison ensures a symbol registered independently under the variant name is
      // kept.
      if(this.getSymbolInternal(variantName) == s) {
        this.removeSymbolInternal(variantName);
      }
      return s;
    }
  }

  /**
   * Flips only the first character's case: "claim" becomes "Claim" and "Claim" becomes "claim". An
   * empty string, null, or a name starting with a digit or "_" is returned unchanged.
   */
  protected String determineVariantName(String name) {
    if(name != null && name.length() > 0) {
      char ch = name.charAt(0);
      String variantName;
      if(Character.isLowerCase(ch)) {
        char[] arr = name.toCharArray();
        arr[0] = Character.toUpperCase(ch);
        variantName = new String(arr);
        return variantName;
      } else if(Character.isUpperCase(ch)) {
        char[] arr = name.toCharArray();
        arr[0] = Character.toLowerCase(ch);
        variantName = new String(arr);
        return variantName;
      }
    }

    return name;
  }
}
