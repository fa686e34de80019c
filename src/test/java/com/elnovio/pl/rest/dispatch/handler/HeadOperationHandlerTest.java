/*
 * A HEAD handler wrapping a GET handler whose reserveDBConnection answers true must answer true as
 * well.
 */
package com.elnovio.pl.rest.dispatch.handler;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class HeadOperationHandlerTest {

  @Test
  public void headReservesTheConnectionItsGetReserves() {
    OperationHandler get = (OperationHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{OperationHandler.class}, (proxy, method, args) -> method.getName().equals("reserveDBConnection"));
    assertTrue(new HeadOperationHandler(get).reserveDBConnection());
  }
}
