/*
 * Maps each security scheme name to its list of required scopes, forming one entry of a Swagger
 * security array.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.rest.swagger.HasAdditionalProperties;

import java.util.List;
import java.util.Map;

public class SwaggerSecurityRequirement
  extends BaseSwaggerObject
  implements HasAdditionalProperties {
  private final Map<String, List<String>> _requirements;

  public SwaggerSecurityRequirement(JsonParseObjectLocation location, Map<String, List<String>> requirements) {
    super(location);
    _requirements = copy(requirements);
  }

  public SwaggerSecurityRequirement copy() {
    return new SwaggerSecurityRequirement(_location, _requirements);
  }

  public Map<String, List<String>> getRequirements() {
    return _requirements;
  }

  /**
   * Exposes the requirement map as the additional properties, since its keys are scheme names
   * rather than fixed fields.
   */
  @Override
  public Map<String, ?> getAdditionalProperties() {
    return getRequirements();
  }

  @Override
  protected String getContainerName() {
    return "security";
  }
}
