package com.elnovio.commons.system.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The in-memory MIN aggregate, as SQL MIN, skips null values.
 */
public class MinSQLFunctionTest {
  @Test
  public void minSkipsNullValues() {
    List<Object> values = new ArrayList<Object>(Arrays.<Object>asList(3, null, 7));
    assertEquals(3, MinSQLFunction.calculateAggregateValue(values));
  }
}
