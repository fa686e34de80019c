package gw.api.rest.swagger;

import gw.api.json.schema.FormattedJsonType;

import java.util.Map;

public interface SwaggerParameter
{

  /**
   * Constant names match the Open API "in" attribute values exactly, so their lowercase spelling
   * matters.
   */
  public enum ParameterLocation
  {
    query,
    header,
    path,
    formData,
    body,
  }

  String getName();

  ParameterLocation getIn();

  String getType();

  /**
   * An extra set of enum values beyond what the <code>type</code> value describes.
   *
   * @return the format of the parameter
   */
  String getFormat();

  String getXGwType();

  FormattedJsonType getFormattedJsonType();

  Map<String, Object> getExtensions();
}
