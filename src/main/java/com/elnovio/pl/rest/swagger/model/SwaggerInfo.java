/*
 * Holds the info section: title, description, terms of service and version as strings, with
 * contact and license attached to this object as their parent. copy rebuilds it with fresh contact
 * and license copies so the new info can be their parent, and getContainerName reports the "info"
 * key.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

public class SwaggerInfo extends BaseSwaggerObject
{
  private final String _title;
  private final String _description;
  private final String _termsOfService;
  private final SwaggerContact _contact;
  private final SwaggerLicense _license;
  private final String _version;

  public SwaggerInfo( JsonParseObjectLocation location, String title, String description, String termsOfService, SwaggerContact contact, SwaggerLicense license, String version )
  {
    super( location );
    _title = title;
    _description = description;
    _termsOfService = termsOfService;
    _contact = maybeSetParent( contact );
    _license = maybeSetParent( license );
    _version = version;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getTermsOfService()
  {
    return _termsOfService;
  }

  public SwaggerContact getContact()
  {
    return _contact;
  }

  public SwaggerLicense getLicense()
  {
    return _license;
  }

  public String getVersion()
  {
    return _version;
  }

  /**
   * A null contact or license stays null in the copy instead of being copied.
   */
  public SwaggerInfo copy()
  {
    return new SwaggerInfo( _location, _title, _description, _termsOfService,
                            _contact == null ? null : _contact.copy(),
                            _license == null ? null : _license.copy(),
                            _version );
  }

  @Override
  protected String getContainerName()
  {
    return "info";
  }
}
