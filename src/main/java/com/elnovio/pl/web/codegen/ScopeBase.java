/*
 * Base of the scope classes: each instance holds the PCFElement it is bound to, and static helpers
 * take a scope class object as a key. __widgetOf finds an element for a scope through
 * PCFInternals. The __newDestinationFor methods look up the location, location-group or wizard
 * config registered for a scope type and wrap it, with the call arguments, in a navigation
 * Destination. Subclasses override __setWidget to choose their typed delegates but call super
 * first, so the element stays available through the getters here.
 */
package com.elnovio.pl.web.codegen;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.service.PCFInternals;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.LocationGroupConfig;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.wizard.WizardConfig;

import gw.lang.PublishInGosu;

import pcf.api.Destination;

@PublishInGosu
public abstract class ScopeBase
{
  protected static final Class<Location> LOCATION_WIDGET_CLASS              = Location.class;
  protected static final Class<LocationGroup> LOCATION_GROUP_WIDGET_CLASS   = LocationGroup.class;
  protected static final Class<SectionWidget> SECTION_WIDGET_CLASS          = SectionWidget.class;
  protected static final Class<Wizard> WIZARD_WIDGET_CLASS                  = Wizard.class;
  private static final Class<WizardConfig> WIZARD_CONFIG_CLASS              = WizardConfig.class;
  private static final Class<LocationGroupConfig> LOCATION_GROUP_CONFIG_CLASS = LocationGroupConfig.class;
  private static final Class<LocationConfig> LOCATION_CONFIG_CLASS          = LocationConfig.class;
  /**
   * Set only through __setWidget; null until then, and both getters return it as is.
   */
  private PCFElement _widget; 

  public PCFElement __getWidget()
  {
    return _widget;
  }

  public void __setWidget( PCFElement widget )
  {
    _widget = widget;
  }

  /**
   * Returns the same element as __getWidget; subclasses keep their own typed delegates in separate
   * fields.
   */
  public PCFElement __getDelegate()
  {
    return _widget;
  }

  protected static <C extends PCFElement> C __widgetOf( ScopeBase scope, Class<? extends ScopeBase> scopeType, Class<C> elementClass ) {
    return PCFInternals.widgetOf( scope, scopeType, elementClass);
  }

  /**
   * The unchecked cast lets the caller choose the config type, so a wrong choice surfaces only at
   * the caller's own cast.
   */
  private static <C extends PCFElementConfig> C __configOfLocation( Class<? extends ScopeBase> pcfType )
  {
    return (C) PCFInternals.configOf( pcfType, LOCATION_CONFIG_CLASS );
  }

  private static <C extends PCFElementConfig> C __configOfLocationGroup( Class<? extends ScopeBase> pcfType )
  {
    return (C) PCFInternals.configOf( pcfType, LOCATION_GROUP_CONFIG_CLASS );
  }

  private static <C extends PCFElementConfig> C __configOfWizard( Class<? extends ScopeBase> pcfType )
  {
    return (C) PCFInternals.configOf( pcfType, WIZARD_CONFIG_CLASS );
  }

  public static Destination __newDestinationForLocation( Class<? extends ScopeBase> pcfType, Object[] arguments, int constructorValue )
  {
    // The config is cast to LocationConfig before construction, so a config of another type fails
    // here with ClassCastException; arguments and constructorValue pass through untouched.
    return new com.elnovio.pl.web.navigation.Destination( (LocationConfig)__configOfLocation( pcfType ), arguments, constructorValue );
  }

  public static Destination __newDestinationForLocationGroup( Class<? extends ScopeBase> pcfType, Object[] arguments, int constructorValue )
  {
    return new com.elnovio.pl.web.navigation.Destination( (LocationConfig)__configOfLocationGroup( pcfType ), arguments, constructorValue );
  }

  public static Destination __newDestinationForWizard( Class<? extends ScopeBase> pcfType, Object[] arguments, int constructorValue )
  {
    return new com.elnovio.pl.web.navigation.Destination( (LocationConfig)__configOfWizard( pcfType ), arguments, constructorValue );
  }
}
