/*
 * Holds the source text of a Java class named GWNormalize as an array of space-padded lines, for
 * compiling inside an Oracle database, since the embedded code imports oracle.i18n.text and calls
 * OraNormalizer. The lines can be reached only through the getter. Nothing here joins them or adds
 * line breaks, so callers must do that assembly.
 */
package com.elnovio.pl.system.database.i18n;

public class OraDenormClass
{
  /**
   * The embedded normalize picks a Locale from language and country. It uses the JVM default when
   * language is null and a language-only locale when country is null. It then applies NFKD
   * decomposition, lowercases with that locale and keeps only letters, digits and spaces. Accents
   * split off by NFKD are dropped along with punctuation: for example "Éva-Marie" becomes "E" plus
   * a combining acute, lowercases to "e" plus the mark, and ends as "evamarie". Entries starting
   * with // are comments within the embedded source.
   */
  private String[] gwNormalizeOracleSource = new String[] { 
  "  import oracle.i18n.text.*;                                                                  ", 
  "  import java.lang.*;                                                                         ", 
  "  import java.util.*;                                                                         ", 
  "  public class GWNormalize                                                                    ", 
  "  {                                                                                           ",
  "    static public String normalize(String input, String language, String country)             ",
  "    {                                                                                         ",
  "      Locale locale;                                                                          ",
  "      if (language == null)                                                                   ",
  "      {                                                                                       ",
  "        locale = Locale.getDefault();                                                         ",
  "      } else if (country == null)                                                             ",
  "      {                                                                                       ",
  "        locale = new Locale(language);                                                        ",
  "      }                                                                                       ",
  "      else                                                                                    ",
  "      {                                                                                       ",
  "        locale = new Locale(language, country);                                               ",
  "      }                                                                                       ",
  "      OraNormalizer normalizer = OraNormalizer.getInstance();                                 ",
  "      String normalizedString =  normalizer.normalize(input, OraNormalizer.NFKD);             ",
  "      normalizedString = normalizedString.toLowerCase(locale);                                ",
  "      StringBuilder builder = new StringBuilder();                                            ",
  "      for (int i = 0; i < normalizedString.length(); i++)                                     ",
  "      {                                                                                       ",
  "        char ch = normalizedString.charAt(i);                                                 ",
  "   //     if (german && !umlautAI && ch == '\u0308') {                                        ",
  "   //         builder.append('e');                                                            ",
  "   //     } else if (german && ch == '\u00df') {                                                   ",
  "   //         builder.append(\"ss\");                                                           ",
  "   //     }                                                                                   ",
  "   //     else                                                                                ",
  "        if (Character.isLetterOrDigit(ch) || ch == ' ')                                       ",
  "        {                                                                                     ",
  "          builder.append(ch);                                                                 ",
  "        }                                                                                     ",
  "      }                                                                                       ",
  "      return builder.toString();                                                              ",
  "    }                                                                                         ",
  "  }                                                                                           "
};

	/**
	 * Returns the field's own array rather than a copy, so a caller that writes into an element
	 * changes the source seen by every later caller. Read the lines and build new strings instead
	 * of editing them in place.
	 */
	public String[] getGWNormalizeOracleSource() {
		return gwNormalizeOracleSource;
	}
  

  
}
