package com.elnovio.pl.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.document.ContextObject;
import gw.document.DocumentsUtilBase;
import gw.document.Symbol;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.GosuShop;
import gw.lang.parser.ExternalSymbolMapSymbolTableWrapper;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.gs.IGosuProgram;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Builds Gosu symbol tables for document templates, converting raw symbol values to the types the
 * template declares.
 */
public class DocumentsUtilBaseInternal extends DocumentsUtilBase {

  /**
   * Adds every entry of the symbol map to the symbol table, typed according to the template's context objects.
   * @param symbolTable  The symbol table to add the symbols to
   * @param template  The document template descriptor declaring the context objects
   * @param symbols  The symbols to add to the symbol table
   */
  public static void addSymbolMapValuesToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map symbols)
  {
    // Keys are turned into names with toString(), and values are passed through unchanged. The
    // first failing symbol stops the loop.
    for (Object nextKey : symbols.keySet()) {
      try {
        addSymbolToSymbolTable(symbolTable, template, nextKey.toString(), symbols.get(nextKey));
      } catch (Throwable e) {
        throw new RuntimeException("On '" + template.getTemplateId() + "' symbol='" + nextKey.toString() + "'", e);
      }
    }
  }

  /**
   * A context object counts as a plain bean when its declared type name is absent, blank or "bean"
   * in any letter case, or when its IType is a direct bean type.
   */
  private static boolean isBeanType(IDocumentTemplateDescriptor template, String name) {
    IType contextObjectIType = template.getContextObjectIType(name);
    String typeName = template.getContextObjectType(name);
    return typeName == null || typeName.trim().equals("") || typeName.equalsIgnoreCase("bean") ||
           contextObjectIType != null && ContextObject.isDirectBeanIType(contextObjectIType);
  }

  /**
   * Adds a single symbol to the symbol table. Symbols declared as bean context objects are typed as
   * {@link gw.pl.persistence.core.Bean}.
   */
  public static void addSymbolToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String name,
                                            Object value)
  {
    IType suppliedType = null;
    // A Symbol wrapper is unwrapped. Its type is kept only as a candidate for the symbol's static
    // type.
    if (value instanceof Symbol) {
      suppliedType = ((Symbol) value).getType();
      value = ((Symbol) value).getValue();
    }

    // With no template, or a symbol the template does not declare as a context object, the type
    // comes from the value itself.
    if (template == null || template.getContextObjectDisplayName(name) == null) {
      if (value == null) {
        // A null value has no runtime class, so the supplied type is used if there is one,
        // otherwise Object.
        putSymbolInSymbolTable( symbolTable, name, suppliedType != null ? suppliedType : JavaTypes.OBJECT(), null );
      }
      else {
        IType calculatedType = (value instanceof IGosuObject) ? ((IGosuObject) value).getIntrinsicType() : TypeSystem.get( value.getClass() );

        // if a suppliedType was sent in, make sure the calculatedType is assignable from it
        if (suppliedType != null) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(calculatedType, suppliedType)) {
            calculatedType = suppliedType;
          }
          else {
            // On a mismatch the runtime type is kept and only a warning is logged.
            PLLoggerCategory.DOCUMENT.warn("Calculated type " + calculatedType.getDisplayName() + " is not assignable from supplied type " + suppliedType.getDisplayName() + " for symbol " + name);
          }
        }

        putSymbolInSymbolTable( symbolTable, name, calculatedType, value );
      }
    } else {
      // Type of the context object as declared by the template
      IType contextObjectIType = template.getContextObjectIType(name);

      // Name of the declared type, defaulting to bean
      String typeName = template.getContextObjectType(name);
      if (typeName == null || typeName.trim().equals("")) {
        typeName = "bean";
      }

      // Without a resolved type, only the bean type name is accepted
      if (StringUtils.isNotEmpty(typeName) && (!typeName.equals("bean") && contextObjectIType == null)) {
        throw new RuntimeException("DocumentTemplate " + template.getTemplateId() + " has invalid type " + typeName + " for ContextObject " + name);
      }

      if (ContextObject.isDateIType(contextObjectIType)) {
        // throw exception here if value type does not match
        if( value != null &&  !(value instanceof java.util.Date) ) {
          // Only null or a java.util.Date is accepted. Strings are rejected, not parsed.
          throw new RuntimeException("DocumentTemplate " + template.getTemplateId() + " has invalid date for ContextObject " + name);
        }
        putSymbolInSymbolTable(symbolTable, name, JavaTypes.DATE(), value);
      } else if (ContextObject.isTypeKeyIType(contextObjectIType)) {
        ITypeList typeList = (ITypeList) contextObjectIType;
        if (typeList == null) {
          throw new RuntimeException("DocumentTemplate " + template.getTemplateId() + " has invalid typeList " + contextObjectIType.getRelativeName() + " for ContextObject " + name);
        }

        TypeKey typeKey = null;
        if (value instanceof TypeKey) {
          typeKey = (TypeKey) value;
        } else {
          // A non-TypeKey value must be a String typecode. Any other type throws
          // ClassCastException.
          String typeCode = (String) value;
          // If we don't have a typeCode then we must want null, so skip the getTypeKey entirely
          if (typeCode != null && !typeCode.equals("")) {
            typeKey = typeList.getTypeKey(typeCode);
          }
        }
        putSymbolInSymbolTable(symbolTable, name, typeList, typeKey);
      } else if (ContextObject.isStringIType(contextObjectIType)) {
        // If the value runtime type is assignable from String use the value as is, otherwise use toString()
        putSymbolInSymbolTable(symbolTable, name, JavaTypes.STRING(),
                               value != null && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.STRING(), TypeSystem.getFromObject(value)) ?
                               value.toString() : value);
      } else if (typeName.equalsIgnoreCase("bean") || (contextObjectIType != null && ContextObject.isBeanIType(contextObjectIType))) {
        KeyableBean bean = null;
        if (value instanceof KeyableBean) {
          bean = (KeyableBean) value;
        } else {
          // A non-bean value must be an encoded key string. Null or empty yields a null bean, not
          // a lookup.
          String beanKeyString = (String) value;
          if (!StringUtils.isEmpty(beanKeyString)) {
            bean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(KeyUtil.decodeFromString(beanKeyString));
          }
        }
        // Declared plain-bean objects are typed as Bean. Otherwise the loaded bean's own type is
        // used when the declaration is missing or a direct bean type; else the declared type is
        // used.
        IType beanType = isBeanType(template, name) ?
                         TypeSystem.get(Bean.class) :
                         (bean != null && (contextObjectIType == null || ContextObject.isDirectBeanIType(contextObjectIType)) ?
                          bean.getIntrinsicType() : contextObjectIType);

        putSymbolInSymbolTable(symbolTable, name, beanType, bean);
      } else {
        // Unrecognized type: warn and fall back to the string value
        PLLoggerCategory.DOCUMENT.warn("DocumentTemplate " + template.getTemplateId() + " has invalid type " + contextObjectIType + " for ContextObject " + name);
        // Unrecognized declared types become String symbols, so the template still compiles.
        putSymbolInSymbolTable(symbolTable, name, JavaTypes.STRING(), value == null ? null : value.toString());
      }
    }
  }

  /**
   * Any failure to create or add the symbol is rethrown unchecked. A null type gets its own
   * message without the cause.
   */
  private static void putSymbolInSymbolTable(ISymbolTable symbolTable, String symbol, IType type, Object value) {
    try {
      symbolTable.putSymbol(GosuShop.createSymbol( symbol, type, value) );
    }
    catch(Exception e) {
      if (type != null) {
        throw new RuntimeException( "Unable to add symbol \"" + symbol + "\" of type \"" + type.getName() + "\" to symbol table.", e );
      }
      else {
        throw new RuntimeException( "Symbol \"" + symbol + "\" has null type" );
      }
    }
  }

  /**
   * Evaluates the default value expression from the DocumentTemplate to determine
   * the value of this ContextObject
   * @param symbolTable    The symbols to use in evaluation
   * @param template       The document template
   * @param objName        The name of the ContextObject
   * @return               The default value
   */
  public static Object getContextObjectDefaultValue( ISymbolTable symbolTable, IDocumentTemplateDescriptor template,
      String objName )
  {
    IGosuProgram expr = template.getCompiledContextObjectDefaultValueExpression(symbolTable, objName);
    // A template with no default value expression yields null.
    return expr == null ? null : expr.evaluate( new ExternalSymbolMapSymbolTableWrapper(symbolTable) );
  }

  /**
   * Evaluates the possible values expression from the DocumentTemplate to determine
   * the list of possible values for this ContextObject
   * @param symbolTable    The symbols to use in evaluation
   * @param template       The document template
   * @param objName        The name of the ContextObject
   * @return               The possible values
   */
  public static Object[] getContextObjectPossibleValues( ISymbolTable symbolTable, IDocumentTemplateDescriptor template,
      String objName )
  {
    IGosuProgram expr = template.getCompiledContextObjectPossibleValuesExpression(symbolTable, objName);
    // Null means the template declares no possible values expression.
    if (expr == null) {
      return null;
    }

    Object result = expr.evaluate( new ExternalSymbolMapSymbolTableWrapper(symbolTable) );
    if (result instanceof Collection ) {
      return ((Collection) result).toArray();
    } else if (result instanceof Map) {
      return ((Map) result).entrySet().toArray();
    } else {
      // Collections and Maps are turned into arrays, with Map entries as Map.Entry elements. Any
      // other result must be null or an Object[], otherwise ClassCastException.
      return (Object[]) result;
    }
  }
}
