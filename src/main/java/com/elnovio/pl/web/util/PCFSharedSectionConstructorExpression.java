/*
 * Refers to a shared section by id and keeps, per mode, the expressions to run on entering and
 * refreshing it. The id resolves through the PCF service to a SectionWidgetConfig, whose
 * mode-specific config builds a top-level SectionWidget that receives this object as its section
 * variable expression. Expression lookups ignore any part of the mode from the first '|' onward.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PCFSharedSectionConstructorExpression
  implements PCFTypeReference, Serializable
{
  private String _sharedSectionId;
  private Map<String, IMethodHandle> _refreshExpression;
  private Map<String, IMethodHandle> _enterExpression;

  public PCFSharedSectionConstructorExpression( String sharedSectionId, Map<String, IMethodHandle> enterExpressions,
                                                Map<String, IMethodHandle> refreshExpressions )
  {
    _sharedSectionId = sharedSectionId;
    _enterExpression = enterExpressions;
    _refreshExpression = refreshExpressions;  
  }

  public String getSharedSectionId()
  {
    return _sharedSectionId;
  }

  public boolean isEmpty()
  {
    return StringUtils.isEmpty( _sharedSectionId );
  }

  public SectionWidget getSharedSection( Object mode )
  {
    // Callers must supply a non-empty id; with assertions off, a null id makes getSectionConfig
    // return null, so this returns null too.
    assert !isEmpty();
    // getSectionConfig is looked up twice through the service, once for the null check and once
    // for the mode config.
    if( getSectionConfig() == null )
    {
      return null;
    }
    PCFElementConfig sectionConfig = getSectionConfig().getModeType( mode ); 
    if( sectionConfig != null )
    {
      // The mode config must be a SectionWidgetConfig, or this cast throws.
      SectionWidgetConfig elementConfig = (SectionWidgetConfig)sectionConfig;
      SectionWidget sharedSection = elementConfig.buildTopLevelSectionWidget();
      sharedSection.setSectionVariableExpression( this );
      return sharedSection;
    }
    return null;
  }

  @Override
  public String getRefName()
  {
    return _sharedSectionId;
  }

  @Override
  public PCFElementConfig getConfig()
  {
    return getSectionConfig();
  }

  public SectionWidgetConfig getSectionConfig()
  {
    if( _sharedSectionId == null )
    {
      return null;
    }
    PCFElementConfig type = PLDependencies.getPCFService().getConfigById( getSharedSectionId() );
    // A config found under this id that is not a SectionWidgetConfig throws a ClassCastException
    // here.
    return type == null ? null : (SectionWidgetConfig)type;
  }

  public IMethodHandle getRefreshExpression( String mode )
  {
    mode = getBaseMode( mode );
    // Either map may be null, in which case no expression is found for any mode.
    return _refreshExpression == null ? null : _refreshExpression.get( mode );
  }

  public IMethodHandle getOnEnterExpression( String mode )
  {
    mode = getBaseMode( mode );
    return _enterExpression == null ? null : _enterExpression.get( mode );
  }

  private String getBaseMode( String mode )
  {
    // Cuts the mode at the first '|', so "edit|x" becomes "edit"; null stays null and a mode
    // without '|' is returned unchanged.
    int pos = mode != null ? mode.indexOf( '|' ) : -1;
    return pos != -1 ? mode.substring( 0, pos ) : mode;
  }
}
