/*
 * Keeps a map image address and renders it for the UI as a centered, bordered HTML image tag.
 */
package gw.api.contact;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class MapImageUrl implements Serializable
{
  String _mapImageUrl = "";
  Integer _orderInMUs = null;
  String _url = "";

  /* Returns a centered HTML img tag showing the map image
   * */
  @Scriptable(ScriptabilityModifier.UI)
  public String getMapImageTag()
  {
    return new StringBuffer("<center><img src=\"").append(_url).append("\" align=\"center\" border=\"1px\"></center>").toString();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String getMapImageUrl() {
      // This getter and the setter both use _url, not _mapImageUrl, so the tag shows whatever the
      // setter stored.
      return _url;
  }

  public void setMapImageUrl(String value) {
      _url = value;
  }

}
