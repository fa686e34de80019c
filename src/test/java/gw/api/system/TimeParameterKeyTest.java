package gw.api.system;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

/**
 * A time parameter written with asString reads back through fromString whatever the server's
 * default locale.
 */
public class TimeParameterKeyTest {

  @Test
  public void asStringReadsBackUnderNonUsDefaultLocale() {
    Locale saved = Locale.getDefault();
    try {
      Locale.setDefault(Locale.GERMANY);
      TimeParameterKey key = new TimeParameterKey(new HashMap<String, ParameterKey>(), "BusinessDayEnd", true, "5:00 PM");
      Date fivePm = key.fromString("5:00 PM");

      assertEquals(fivePm, key.fromString(key.asString(fivePm)));
    } finally {
      Locale.setDefault(saved);
    }
  }
}
