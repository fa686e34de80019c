/*
 * Checks that two JsonObjects filled with the same entries in the same order are equal and give
 * equal hash codes, as the equals and hashCode contract requires.
 */
package gw.api.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonObjectTest {

  @Test
  public void objectsWithSameEntriesAreEqual() {
    JsonObject first = new JsonObject();
    first.put("name", "Ann");
    first.put("age", 42);
    JsonObject second = new JsonObject();
    second.put("name", "Ann");
    second.put("age", 42);
    assertEquals(first, second);
    assertEquals(first.hashCode(), second.hashCode());
  }
}
