package gw.api.rest.swagger;

import gw.api.json.schema.FormattedJsonType;

import java.util.Map;

/**
 * Item schema of a parameter, passed with that SwaggerParameter when item validators are created.
 */
public interface SwaggerItems
{

  String getType();

  /**
   * An extra set of enum values beyond what the <code>type</code> value describes.
   *
   * @return the format of the parameter item
   */
  String getFormat();

  String getXGwType();

  FormattedJsonType getFormattedJsonType();

  Map<String, Object> getExtensions();
}
