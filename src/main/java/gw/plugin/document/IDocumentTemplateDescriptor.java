package gw.plugin.document;

import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuProgram;

import java.util.Date;

/**
 * A document template's descriptor: its metadata, the context objects a template needs and the
 * form fields it fills, with their expressions. Names and descriptions come in the current
 * language unless a locale is given.
 */
public interface IDocumentTemplateDescriptor
{
  /**
   * Values of getScope.
   */
  public enum Scope
  {
    /** Only for use from scripts, never offered in the user interface. */
    SCOPE_GOSU( "gosu" );

    private final String _value;

    Scope( String value )
    {
      _value = value;
    }

    public String getValue()
    {
      return _value;
    }
  }

  public String getTemplateId();

  public String getName();

  public String getName( ILocale locale );

  public String getIdentifier();

  public String getScope();

  public String getDescription();

  public String getDescription( ILocale locale );

  public String getPassword();

  public String getDocumentProductionType();

  public String getTemplateType();

  public String getMimeType();

  public Date getDateModified();

  public void setDateModified( Date dateModified );

  public Date getDateEffective();

  public Date getDateExpiration();

  public String[] getKeywords();

  public String getRequiredPermission();

  public String getDefaultSecurityType();

  public String[] getMetadataPropertyNames();

  public Object getMetadataPropertyValue( String propName );

  public String[] getContextObjectNames();

  public String getContextObjectType( String objName );

  public IType getContextObjectIType( String objName );

  public boolean getContextObjectAllowsNull( String objName );

  public String getContextObjectDisplayName( String objName );

  public String getContextObjectDefaultValueExpression( String objName );

  public IGosuProgram getCompiledContextObjectDefaultValueExpression( ISymbolTable symTable, String objName );

  public String getContextObjectPossibleValuesExpression( String objName );

  public IGosuProgram getCompiledContextObjectPossibleValuesExpression( ISymbolTable symTable, String objName );

  public String[] getFormFieldNames();

  public String getFormFieldValueExpression( String fieldName );

  public IGosuProgram getFormFieldCompiledExpression( ISymbolTable symTable, String fieldName );

  public String getFormFieldDisplayValue( String fieldName, Object value );

  public ILocale getLocale();

  public ILocale getLanguage();
}
