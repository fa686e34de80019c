package com.elnovio.pl.system.util;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.LocaleUtil;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;

public class NumberFormatUtil {

   private NumberFormatUtil() {
   }

   /**
    * Leave this wrapper here, to change rendering without changing all calling code
    */
   public static String render(Number value) {
      if (value == null)
         return "";
      return getNumberFormat().getJavaNumberFormat().format(value);
   }

   public static String renderForInput(Number value, boolean exact) {
      if (value == null) {
         return "";
      } else if (value.doubleValue() == 0) {
         return "0";
      }

      if (exact) {
         return getNumberFormat().getJavaNumberFormatExactForInput().format(value);
      }
      return getNumberFormat().getJavaNumberFormatForInput().format(value);
   }

   public static BigDecimal parse(String valueAsString) throws ConversionException {
      // Null or empty input gives null rather than an exception.
      if (StringUtils.isEmpty(valueAsString))
         return null;
      try {
         GWNumberFormat numberFormat = getNumberFormat();
         // Thousands separators are stripped wherever they appear, without checking their
         // positions. For example, "1,234.5" becomes "1234.5" when the separator is a comma.
         valueAsString = StringUtils.replace(valueAsString,
                                             numberFormat.getThousandsSymbol(),
                                             "");
         Number number = numberFormat.parseJavaNumberFormat(valueAsString);
         if (number instanceof BigDecimal) {
            return (BigDecimal) number;
         } else {
            // Going through toString keeps the printed digits. A Double 0.1 becomes exactly 0.1,
            // not its binary expansion.
            return new BigDecimal(number.toString());
         }
      } catch (ParseException e) {
         // Only the message is carried over; the ParseException cause is dropped.
         throw new ConversionException(e.getMessage());
      }
   }

   public static int parseInt(String valueAsString) throws NumberFormatException {
      if (!StringUtils.isEmpty(valueAsString)) {
         GWNumberFormat numberFormat = getNumberFormat();
         valueAsString = StringUtils.replace(valueAsString,
                                             numberFormat.getThousandsSymbol(),
                                             "");
      }
      // Null or empty input reaches Integer.parseInt, which throws NumberFormatException. The
      // decimal symbol is not handled, so "1.5" throws as well.
      return Integer.parseInt(valueAsString);
   }

   public static long parseLong(String valueAsString) throws NumberFormatException {
      if (!StringUtils.isEmpty(valueAsString)) {
         GWNumberFormat numberFormat = getNumberFormat();
         valueAsString = StringUtils.replace(valueAsString,
                                             numberFormat.getThousandsSymbol(),
                                             "");
      }
      // Same rules as parseInt, but parsed as a long.
      return Long.parseLong(valueAsString);
   }

   /**
    * This utility is used to map locale-specific decimal values to US-English values.
    * Given a string representing a decimal value in the current locale (c.f. user settings preferences),
    * this returns a string representation that will be acceptable in US-English locale (which is what
    * we mostly use for data exchange between layers).
    * Typically this means triming thousands separators entirely (e.g. don't worry about whether the
    * "thousand" chars are in the correct positions), and replacing any comma used for the decimal
    * point (e.g. de_DE, etc.) with period/decimalpoint.
    */
   public static String convertLocalizedToEnglish(String decimalValue) {
      GWNumberFormat numberFormat = getNumberFormat();
      String thousandsSymbol = numberFormat.getThousandsSymbol();
      // Separators must be removed before the decimal symbol is swapped. With "." thousands and
      // "," decimal, "1.234,5" becomes "1234.5"; in the other order the new "." would be stripped
      // as well.
      decimalValue = StringUtils.replaceChars(decimalValue, thousandsSymbol, "");
      String decimalSymbol = numberFormat.getDecimalSymbol();
      if (decimalSymbol.charAt(0) != '.') {
         decimalValue = StringUtils.replaceChars(decimalValue, decimalSymbol, ".");
      }
      return decimalValue;
   }

   /**
    * Returns the GWNumberFormat of the current locale, or the default GWNumberFormat if none is available.
    */
   public static GWNumberFormat getNumberFormat() {
      // A missing dependency, a null locale, or any exception during lookup all yield a default
      // GWNumberFormat. This method never returns null.
      CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
      GWNumberFormat retValue = null;

      if (commonDependencies == null)
         retValue = new GWNumberFormat();
      else {
         try {
            GWLocale locale = LocaleUtil.getCurrentLocale();
            if (locale != null)
               retValue = locale.getNumberFormat();

         } catch (Exception e) {
            //If we can't find the locale number format, then use the English number format
            retValue = new GWNumberFormat();
         }
      }
      if (retValue == null)
         retValue = new GWNumberFormat();

      return retValue;
   }
}
