// Stand-in for the scripting-language runtime's gw.internal.xml.codegen.CodegenUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.codegen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for the names the XML code generator writes.
 */
public class CodegenUtil {

  private static final Set<String> JAVA_KEYWORDS = new HashSet<>(Arrays.asList(
          "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
          "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if",
          "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", "private",
          "protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
          "throw", "throws", "transient", "try", "void", "volatile", "while", "true", "false", "null", "_"));

  private CodegenUtil() {
  }

  /** Whether the word is reserved in Java (a keyword or a literal), so it cannot name a generated member. */
  public static boolean isJavaKeyword(String word) {
    return JAVA_KEYWORDS.contains(word);
  }
}
