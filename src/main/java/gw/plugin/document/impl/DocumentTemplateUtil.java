/*
 * Parses a comma-separated required-symbols string of name or name:Type entries into a map from
 * symbol name to its resolved Gosu type. Blank entries are skipped, each name must pass the
 * identifier check, and a missing type defaults to the name with its first letter capitalised.
 * Errors are gathered and thrown together in one RuntimeException after the loop, and a repeated
 * name logs a warning while its later type replaces the earlier one.
 */
package gw.plugin.document.impl;

import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentTemplateUtil {
  private static String capitalizeFirstCharacter(String word) {
    // Needs a non-empty word; callers pass only names that passed isGosuIdentifier.
    return Character.toUpperCase(word.charAt(0)) + word.substring(1);
  }

  private static void putInMap(String requiredSymbols, Map<String, IType> map, String key, IType value) {
    if (map.containsKey(key)) {
      PLLoggerCategory.DOCUMENT.warn(
          DisplayKey.get("DocumentTemplate.RequiredSymbols", requiredSymbols, key));
    }
    map.put(key, value);
  }

  public static boolean isGosuIdentifier(String name) {
    if (name.length() == 0) {
      return false;
    }
    if (!Character.isJavaIdentifierStart(name.charAt(0))) {
      return false;
    }
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static Map<String, IType> validateRequiredSymbols(String requiredSymbols) {
    if (requiredSymbols == null || requiredSymbols.trim().isEmpty()) {
      return Collections.emptyMap();
    }
    Map<String, IType> map = new HashMap<>();
    List<String> invalidDefinitions = new ArrayList<>();
    // The limit of -1 keeps trailing empty entries, which the loop skips; "claim, policy:Policy,"
    // yields "claim", " policy:Policy" and "".
    String[] symbols = requiredSymbols.trim().split(",", -1);
    for (String symbol : symbols) {
      symbol = symbol.trim();
      if (symbol.isEmpty()) {
        continue;
      }
      // An entry with more than one colon, such as "a:b:c", gives three parts and is rejected.
      String[] aliasAndType = symbol.split(":", -1);
      if (aliasAndType.length < 0 || aliasAndType.length > 2) {
        invalidDefinitions.add(
            DisplayKey.get("DocumentTemplate.ReqSymbolsInvalidSyntax", symbol));
        continue;
      }
      String symbolName = aliasAndType[0].trim();
      if (!isGosuIdentifier(symbolName)) {
        invalidDefinitions.add(
            DisplayKey.get("DocumentTemplate.InvalidSymbol", symbolName, requiredSymbols));
        continue;
      }
      String symbolType = null;
      if (aliasAndType.length == 2) {
        symbolType = aliasAndType[1].trim();
      }
      if (symbolType == null || symbolType.isEmpty()) {
        // For "claim" or "claim:" the type name becomes "Claim".
        symbolType = capitalizeFirstCharacter(symbolName);
      }
      try {
        // A type that cannot be found is recorded with the lookup's message, and parsing carries
        // on with the next entry.
        putInMap(requiredSymbols, map, symbolName, TypeSystem.getByRelativeName(symbolType));
      } catch (ClassNotFoundException e) {
        invalidDefinitions.add(
            DisplayKey.get("DocumentTemplate.CouldntFindType", symbolType, symbolName, requiredSymbols, e.getMessage()));
      }
    }
    if (!invalidDefinitions.isEmpty()) {
      throw new RuntimeException(requiredSymbols + ":" + invalidDefinitions);
    }
    return map;
  }
}
