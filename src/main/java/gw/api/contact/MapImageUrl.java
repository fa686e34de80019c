package gw.api.contact;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Represents a map image URL and additional data that might have to be passed back.
 */
@PublishInGosu
public class MapImageUrl implements Serializable {
  String _mapImageUrl = "";
  Integer _orderInMUs = null;
  String _url = "";


  /**
   * The HTML for the image tag.
   */
  public String getMapImageTag() {
    // Wraps the URL held in _url, the same value getMapImageUrl returns, in a centered image tag
    // with a one-pixel border.
    return new StringBuffer("<center><img src=\"").append(_url).append("\" align=\"center\" border=\"1px\"></center>").toString();
  }

  /**
   * Get the url of the map image from the Web map provider.
   *
   * @return the url of the map image from the Web map provider.
   */
  public String getMapImageUrl() {
    return _url;
  }

  public void setMapImageUrl(String value) {
    _url = value;
  }
}
