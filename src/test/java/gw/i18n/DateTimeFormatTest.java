package gw.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * Date widgets and the coercion manager pick a format by name through getByName.
 */
public class DateTimeFormatTest {

  @Test
  public void findsFormatByLowerCaseNameOnTurkishDefaultLocale() {
    Locale previous = Locale.getDefault();
    Locale.setDefault(new Locale("tr", "TR"));
    try {
      assertEquals(DateTimeFormat.MEDIUM, DateTimeFormat.getByName("medium"));
    } finally {
      Locale.setDefault(previous);
    }
  }
}
