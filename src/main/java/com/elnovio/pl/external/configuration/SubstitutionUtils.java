package com.elnovio.pl.external.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;

public class SubstitutionUtils {

  private SubstitutionUtils(){}

  /**
   * Only "true" or "false" in any letter case is accepted. Anything else, including the empty
   * string, throws. A null value fails with NullPointerException.
   */
  public static boolean parseBooleanNotSafe(String strValue) {
    if (strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("false")) {
      return Boolean.valueOf(strValue);
    }
    throw new IllegalArgumentException("Wrong boolean value " + strValue);
  }


  public static boolean substitutionCharactersPresent(String string) {
    Matcher matcher = StringPropertyReplacer.SUBSTITUTION_PLACEHOLDER_PATTERN.matcher(string);
    return matcher.find();
  }

  /**
   * Load given file as String and check, if there are any substitution characters in it.
   * @param file given useful file.
   * @return true, if substitution characters are found.
   */
  public static boolean substitutionCharactersPresent(File file) {
    try (FileInputStream inputStream = new FileInputStream(file)) {
      String fileAsString = StreamHelper.convertStreamToString(inputStream);
      return substitutionCharactersPresent(fileAsString);
    } catch (Exception e) {
      ExternalPropertySubstitutor.LOG.info("Can't load and parse given file to check substitution characters. " + file.getAbsolutePath(), e);
      // Any failure to open or read the file reports true, so callers treat a file they can't read
      // as possibly holding placeholders.
      return true;
    }
  }
}
