/*
 * Reaches the factory's private constructor and determineRequiredRunLevel through reflection and
 * switches the default locale to Turkish before the call. In that locale, default-locale
 * upper-casing of "i" gives a dotted capital I, so "multiuser" maps to MULTIUSER only if the
 * factory upper-cases independently of the locale. The old default is restored in finally.
 */
package com.elnovio.pl.rest.dispatch.handler;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;

import gw.api.system.server.Runlevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Function;

import org.junit.Test;

public class OperationHandlerFactoryTest {

  @Test
  public void runlevelNameIsUpperCasedWhateverTheDefaultLocale() throws Exception {
    // The seventeenth constructor argument carries "multiuser"; every other argument is null.
    SwaggerOperationImpl operation = new SwaggerOperationImpl(null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, "multiuser", null, null, null, null);
    Constructor<OperationHandlerFactory> constructor = OperationHandlerFactory.class.getDeclaredConstructor(SwaggerOperationImpl.class, Function.class);
    constructor.setAccessible(true);
    Method determineRequiredRunLevel = OperationHandlerFactory.class.getDeclaredMethod("determineRequiredRunLevel");
    determineRequiredRunLevel.setAccessible(true);
    Locale defaultLocale = Locale.getDefault();
    // Turkish is the locale in which upper-casing "multiuser" yields a string unequal to
    // "MULTIUSER".
    Locale.setDefault(new Locale("tr", "TR"));
    try {
      assertEquals(Runlevel.MULTIUSER, determineRequiredRunLevel.invoke(constructor.newInstance(operation, null)));
    } finally {
      Locale.setDefault(defaultLocale);
    }
  }
}
