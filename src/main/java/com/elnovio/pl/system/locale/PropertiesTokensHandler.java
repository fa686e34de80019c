package com.elnovio.pl.system.locale;

import com.elnovio.GWConfigurationException;
import com.elnovio.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Expands {name} references inside display key values using the values of other keys in the same
 * map.
 */
public class PropertiesTokensHandler {
  /**
   * @param map    a map whose values will be expanded for any property token
   *               inside {}.  If the token is a single digit, it's treated as an argument
   *               placeholder instead of a token.
   * @param errors a place to put any errors found while expanding the tokens
   */
  static void resolveAllTokens(Map<String, DisplayKeyValue> map, Collection<String> errors) {
    HashSet<String> usedTokens = new HashSet<String>();
    // Values may be expanded before or after the keys they reference, so each reference is
    // resolved recursively rather than relying on order. Writing to an existing key changes only
    // its value, which leaves this keySet iteration intact.
    for (String key : map.keySet()) {
      DisplayKeyValue value = map.get(key);

      // The reference chain is tracked per key, so the set is emptied before each key.
      usedTokens.clear();
      try {
        String newValue = replaceTokens(value.value, map, key, usedTokens);
        map.put(key, new DisplayKeyValue(newValue, value.file));
      } catch (GWConfigurationException e) {
        // A key that fails keeps its unexpanded value, and the loop continues with the next key.
        errors.add(e.getLocalizedMessage());
      }
    }
  }

  /**
   * Replaces and returns all tokens in the pattern for which a value exists
   * in the resolver.  Any references to {#} are replaced with themselves.
   *
   * @param resolver a map of token names (without braces) to token values
   */
  @SuppressWarnings({"unchecked"})
  static String replaceTokens(String pattern,
                              Map resolver, String key,
                              HashSet<String> usedTokens) {
    int open = pattern.indexOf('{');
    if (open < 0) {
      return pattern;
    }

    if (resolver == null) resolver = Collections.EMPTY_MAP;

    int sectionStart = 0;
    boolean[] foundNumericTokens = {false, false, false, false, false, false, false, false, false, false};
    StringBuffer sb = new StringBuffer();

    while (open >= 0) {
      Assert.check(open + 1 < pattern.length() ? null : pattern);
      if (pattern.charAt(open + 1) == '{') {
        // skip {{ tokens as they are escaped
        open = pattern.indexOf("{", open + 2);
        // sectionStart is unchanged, so the skipped text is copied verbatim with the next section.
        continue;
      } else if (pattern.charAt(open + 2) == '}' && Character.isDigit(pattern.charAt(open + 1))) {
        // skip {[0-9]} tokens, as they signal argument placeholders
        int numericTokenValue = Integer.parseInt(pattern.substring(open + 1, open + 2));
        foundNumericTokens[numericTokenValue] = true;
        open = pattern.indexOf("{", open + 3);
        continue;
      }


      int close = pattern.indexOf("}", open + 1);
      Assert.check(close >= 0 ? null : pattern);
      // The token is the text between the braces, e.g. "{Common.Name}" gives "Common.Name".
      String token = pattern.substring(open + 1, close);
      if (usedTokens.contains(token)) {
        // Example: A = "{B}" and B = "{A}" is reported here, as is a key that refers to itself.
        throw new GWConfigurationException(generateParameterIndexErrorMessage("Reference cycle detected at the", key, pattern, open + 1));
      } else if (StringUtils.isEmpty(token)) {
        throw new GWConfigurationException(generateParameterIndexErrorMessage("Missing parameter index at the", key, pattern, open + 1));
      }

      DisplayKeyValue resolved = (DisplayKeyValue) resolver.get(token);
      String tokenValue = resolved == null ? null : resolved.value;
      if (null == tokenValue) {
        throw new GWConfigurationException(generateParameterIndexErrorMessage("Unknown reference \"" + token + "\" at the", key, pattern, open + 1));
      }

      // Recursively resolve tokens contained in the token's value.
      usedTokens.add(token);
      // The token is added before the recursion and removed after it. The same token can then
      // appear twice side by side, as in "{X} and {X}", without counting as a cycle.
      tokenValue = replaceTokens(tokenValue, resolver, key, usedTokens);
      usedTokens.remove(token);

      sb.append(pattern.substring(sectionStart, open));
      sb.append(tokenValue);
      sectionStart = close + 1;
      open = pattern.indexOf('{', sectionStart);
    }
    // Appends the text after the last token, or the whole pattern when only skipped braces were
    // found.
    sb.append(pattern.substring(sectionStart));

    return sb.toString();
  }


  /**
   * Appends the correct character suffix to a character number.
   *
   * @param index the character number to convert to numeric ordinal
   */
  private static String convertCharacterIndex(int index) {
    String indexAsString = Integer.toString(index);
    // Only the last digit decides the suffix, e.g. 1 gives "1st", 22 gives "22nd" and 4 gives
    // "4th".
    char onesDigit = indexAsString.charAt(indexAsString.length() - 1);

    String suffix = "th";
    if (onesDigit == '1') {
      suffix = "st";
    } else if (onesDigit == '2') {
      suffix = "nd";
    } else if (onesDigit == '3') {
      suffix = "rd";
    }

    return indexAsString + suffix;
  }


  /**
   * Generates an error message in the style:
   * <baseMessage> <tokenNumber> of DisplayKey <keyName>:
   * <p/>
   * <pattern>
   * <pattern position arrow>
   * <p/>
   * surrounded by separator lines of asterisks.
   *
   * @param tokenIndex the position of the start of the token
   * @param keyName    the name of the Display Key that triggered the error
   */
  private static String generateParameterIndexErrorMessage(String baseMessage, String keyName, String pattern, int tokenIndex) {
    StringBuffer sb = new StringBuffer(200);

    // Reported 1-based: a tokenIndex of 5 is described as the 6th character.
    sb.append(baseMessage + " " + convertCharacterIndex(tokenIndex + 1) + " character of DisplayKey '" + keyName + "':\n");
    StringBuffer initialSeparator = new StringBuffer();

    // The separator spans the longer of the heading, without its trailing newline, and the
    // pattern.
    int separatorLength = Math.max(sb.length() - 1, pattern.length());
    initialSeparator.append("\n\n");
    for (int i = 0; i < separatorLength; i++)
      initialSeparator.append("*");
    initialSeparator.append("\n");
    // The separator is inserted at the front so that it comes before the heading.
    sb.insert(0, initialSeparator.toString());

    // offset the pointer to point at the token
    sb.append(pattern + "\n");
    // Pads so that the caret sits under position tokenIndex of the printed pattern.
    for (int i = 0; i < tokenIndex; i++)
      sb.append(" ");
    sb.append("^\n");
    for (int i = 0; i < separatorLength; i++)
      sb.append("*");
    sb.append("\n");

    return sb.toString();
  }
}
