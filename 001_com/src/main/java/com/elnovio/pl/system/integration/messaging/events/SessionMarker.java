/*
 * Gives rule code a Gosu-visible scratch map tied to one bundle. MessageGeneratorImpl creates one
 * per destination and passes it to each event's rule run, so values stored for one event can be
 * read by later ones.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.velocity.SessionTool;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.HashMap;

@PublishInGosu
public class SessionMarker implements SessionTool {
  private HashMap<Object, Object> _tempMap = null;
  private EntityBundle _bundle = null;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SessionMarker(EntityBundle bundle)
  {
    _bundle = bundle;
  }

  @Scriptable
  public void addToTempMap(Object key, Object value) {
    // The map is created on the first put; reads before that return null.
    if (_tempMap == null) {
      _tempMap = new HashMap<Object, Object>();
    }
    _tempMap.put(key, value);
  }

  @Scriptable
  public Object getFromTempMap(Object key) {
    Object obj = (_tempMap == null ? null : _tempMap.get(key));
    if (obj instanceof KeyableBean) {
      // need to add the bean to the bundle to ensure it gets committed in the fired message's bundle
      _bundle.add((KeyableBean) obj);
    }
    return obj;
  }
}
