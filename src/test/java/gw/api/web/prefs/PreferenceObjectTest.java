package gw.api.web.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A key cleared with putNull gets a new sub-object from getOrCreateSubObject, and that sub-object
 * is the one stored.
 */
public class PreferenceObjectTest {

  @Test
  public void getOrCreateSubObjectReplacesClearedKey() {
    PreferenceObject preferences = PreferenceObject.create();
    preferences.putNull("grid");

    preferences.getOrCreateSubObject("grid").putInt("width", 5);

    assertEquals(5, preferences.getSubObject("grid").get().getNumber("width").get().intValue());
  }
}
