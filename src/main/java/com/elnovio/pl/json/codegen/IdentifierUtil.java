/*
 * Turns arbitrary names into identifiers that are legal in Java and not reserved in Java or Gosu.
 * A name that already passes isLegalShortName is returned unchanged. Otherwise makeIdentifier
 * replaces illegal characters with underscores, and a leading underscore is added when the name
 * would start with an illegal character or is a reserved word.
 */
package com.elnovio.pl.json.codegen;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class IdentifierUtil
{
  /**
   * Matched against the whole name and case-sensitively, so only exact matches count; class is
   * reserved but Class is not.
   */
  public static Set<String> RESERVED_WORDS = ImmutableSet.of(
                                                           // Java literals in addition to keywords
                                                           "true", "false", "null",

                                                           // Java keywords
                                                           "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", "private", "public", "short", "super", "switch", "synchronized", "this", "throw", "protected", "transient", "return", "void", "static", "strictfp", "while", "try", "volatile", "throws",

                                                           // Gosu keywords
                                                           "property", "block", "unless", "in", "print", "get", "length"
                                                          );

  /**
   * Returns a legal identifier based on the proposed identifier name passed in
   */
  public static String makeLegalShortName(String proposedName)
  {
    if (isLegalShortName(proposedName))
    {
      return proposedName;
    }

    proposedName = makeIdentifier(proposedName);
    // The reserved check is repeated after repair; class passes through makeIdentifier unchanged
    // and comes back as _class.
    return RESERVED_WORDS.contains(proposedName) ? "_" + proposedName : proposedName;
  }

  public static boolean isLegalShortName(String proposedName)
  {
    // A reserved word fails before any character test; the first character must be able to start
    // an identifier and every later one must be able to continue it.
    if (RESERVED_WORDS.contains(proposedName) || !Character.isJavaIdentifierStart(proposedName.charAt(0)))
    {
      return false;
    }
    for (int i = 1; i < proposedName.length(); i++)
    {
      if (!Character.isJavaIdentifierPart(proposedName.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  private static String makeIdentifier(String identifier)
  {
    StringBuilder builder = new StringBuilder(identifier);
    // A leading character that cannot start an identifier gets a prefix rather than a replacement,
    // so 9lives becomes _9lives.
    if (!Character.isJavaIdentifierStart(builder.charAt(0)))
    {
      builder.insert(0, '_');
    }
    // Every other illegal character, dots included, becomes "_", e.g. "a-b.c" becomes
    // "a_b_c".
    for (int i = 0; i < builder.length(); i++)
    {
      char c = builder.charAt(i);
      if (!Character.isJavaIdentifierPart(c))
      {
        builder.setCharAt(i, '_');
      }
    }
    return builder.toString();
  }
}
