/*
 * Names the keys of published-apis.yaml and builds the validation specs for them. ROOT_SPEC
 * requires an "apis" array of API_SPEC objects and allows a "defaultTemplate" array of
 * DEFAULT_TEMPLATE_SPEC objects. PublishedAPIsConfigLoader validates against ROOT_SPEC and reads
 * the same constants.
 */
package com.elnovio.pl.rest.publish;

import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;

/**
 * A class that describes the layout of the published-apis.yaml file and its possible contents
 */
public class PublishedAPIsSpec
{
  public static final String APIS = "apis";
  public static final String DEFAULT_TEMPLATE = "defaultTemplate";
  public static final String ENV = "env";
  public static final String NAME = "name";
  public static final String PUBLISHED = "published";
  public static final String SERVER = "server";
  public static final String TEMPLATE = "template";

  /**
   * Default template entries need a name and may be limited by env and server, but have no
   * template or published keys.
   */
  public static final JsonObjectSpec DEFAULT_TEMPLATE_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("ApiDefininition")
    .withProperty(property(NAME).string().required())
    .withProperty(property(ENV).string())
    .withProperty(property(SERVER).string())
    .build();

  /**
   * Only name is required, so template, published, env and server may each be absent.
   */
  public static final JsonObjectSpec API_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("ApiDefininition")
    .withProperty(property(NAME).string().required())
    .withProperty(property(TEMPLATE).string())
    .withProperty(property(PUBLISHED).bool())
    .withProperty(property(ENV).string())
    .withProperty(property(SERVER).string())
    .build();

  public static final JsonObjectSpec ROOT_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("RootDefinition")
    .withProperty(property(APIS).object(API_SPEC).array().required())
    .withProperty(property(DEFAULT_TEMPLATE).object(DEFAULT_TEMPLATE_SPEC).array())
    .build();
}
