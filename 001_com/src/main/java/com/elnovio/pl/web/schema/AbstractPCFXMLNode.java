/*
 * Wraps a PCF XML element so it can be edited and compiled, and builds its element config lazily
 * on first request. getConfig clones the node, strips commented-out children and converts the
 * clone into a config, which it caches in _config. Calls can also derive and cache a second,
 * abstract "base mode" copy of a section config. Editing-context calls read the config to give the
 * symbols in scope for a given attribute. Schema validation also checks the date and time format
 * attributes against a fixed list.
 */
package com.elnovio.pl.web.schema;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.loader.PCFConfigFactory;
import com.elnovio.pl.web.config.loader.PCFFileParser;
import com.elnovio.pl.web.schema.current.DateTimeFormatAttributes;
import com.elnovio.pl.web.symbol.RequireElementConfig;

import gw.lang.GosuShop;
import gw.lang.parser.IProvidesContextClass;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXmlNodeType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AbstractPCFXMLNode extends PLXMLNode implements IProvidesContextClass {
  /**
   * Config for this element, either injected by setupEditingContext or built and cached by
   * getConfig; null until one of those runs.
   */
  private PCFElementConfig _config;
  /**
   * Cached abstract base-mode section config, built from _config the first time getConfig(true) is
   * called.
   */
  private PCFElementConfig _modalBaseConfig;

  public void setupEditingContext(PCFElementConfig configForNode) {
    _config = configForNode;
  }

  @Override
  public LazyType getContextClass() {
    return _config.getOwningTypeReference();
  }

  @Override
  public ISymbolTable getContextSymbols(String attributeName, boolean includeCodeBlock) {
    // With no config yet there is no scope to offer, so callers get null.
    if (_config != null) {
      // If the attribute maps to a method that carries its own config, that config's scope is used
      // instead of the element's.
      BaseMethod method = attributeName == null ? null : _config.getMethod(attributeName);
      PCFElementConfig actualConfig;
      if (method != null) {
        actualConfig = method.getConfig();
      }
      else {
        actualConfig = _config;
      }
      ISymbolTable baseSymbolTable = actualConfig.getSymbolScope().getDeclCompileSymbolTable( includeCodeBlock );
      // Each method argument is added as a symbol; a type name that does not resolve becomes an
      // error type instead of being dropped, so the name still resolves. Names and types are
      // parallel arrays indexed by the names' length.
      if (attributeName != null) {
        CharSequence[] argNames = _config.getMethodArgNames(attributeName);
        CharSequence[] argTypes = _config.getMethodArgTypes(attributeName);
        for (int i = 0; i < argNames.length; i++) {
          if (argNames[i] != null && argTypes[i] != null) {
            IType argType = TypeSystem.getByFullNameIfValid(argTypes[i].toString());
            baseSymbolTable.putSymbol(GosuShop.createSymbol(argNames[i], (argType == null) ? TypeSystem.getErrorType(argTypes[i].toString()) : argType, null));
          }
        }
      }
      return baseSymbolTable;
    }
    else {
      return null;
    }
  }

  public static IXmlNodeType createIntrinsicType(Class<? extends PLXMLNode> nodeClass) {
    return new PCFXMLNodeTypeFromJava(nodeClass);
  }

  @Override
  public String toString() {
    String id = getAttributeValue("id");
    if (id == null) {
      return getElementName();
    }
    else {
      // For example an element named Panel with id "Foo" prints "Panel: Foo".
      return getElementName() + ": " + id;
    }
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);
    if (this instanceof DateTimeFormatAttributes) {
      checkFormat(results, DateTimeFormatAttributes.DATE_FORMAT);
      checkFormat(results, DateTimeFormatAttributes.TIME_FORMAT);
    }
  }

  private void checkFormat(SchemaValidationResults results, XMLAttributeDeclaration<String> attr) {
    String value = getAttributeValue(attr);
    if (value != null) {
      boolean valid = false;
      // The match is exact and case-sensitive; an absent attribute is not checked.
      for (String format : DateTimeFormatAttributes.VALID_FORMATS) {
        if (format.equals(value)) {
          valid = true;
          break;
        }
      }
      if (!valid) {
        SchemaValidationError error = new SchemaValidationError(this, "Attribute " + attr.getAttributeName() + " must be one of " + StringUtils.join(DateTimeFormatAttributes.VALID_FORMATS, ","));
        results.addError(error);          
      }
    }
  }

  /**
   * With returnModalBase false, the cached _config is returned or built. With true, the cached
   * base config is returned; otherwise _config is built if needed, and a base copy is made from it
   * and cached. That copy needs _config to be a SectionWidgetConfig, or the cast fails.
   */
  public PCFElementConfig getConfig(boolean returnModalBase) {
    if (returnModalBase && _modalBaseConfig != null) {
      return _modalBaseConfig;
    }
    else if (!returnModalBase && _config != null) {
      return _config;
    }
    else if (_config == null) {
      PCFConfigFactory factory = new PCFConfigFactory();
      // Works on a clone, so stripping commented nodes leaves this node's own tree unchanged.
      PLXMLNode clone = (PLXMLNode) clone();
      removeCommentedNodes(clone);
      _config = createConfigFromNode(clone, factory);
    }
    if (returnModalBase) {
      _modalBaseConfig = makeBaseSharedSectionConfig((SectionWidgetConfig) _config);
    }

    return returnModalBase ? _modalBaseConfig : _config;
  }

  private PCFElementConfig createConfigFromNode(PLXMLNode node, PCFConfigFactory factory) {
    PCFElementConfig config = PCFFileParser.convertElement(node, factory);
    // Section widgets are flagged top-level before precompiling, so that the flag is seen during
    // precompilation.
    if (config instanceof SectionWidgetConfig) {
      ((SectionWidgetConfig) config).setTopLevel(true);
    }

    config.precompileTopLevelConfig();

    return config;
  }

  /**
   * Commented children are removed with their whole subtrees; recursion goes only into children
   * that are kept.
   */
  private void removeCommentedNodes(PLXMLNode node) {
    List<PLXMLNode> toRemove = new ArrayList<PLXMLNode>();
    for (PLXMLNode child : node.getChildren()) {
      if (child.isCommented()) {
        toRemove.add(child);
      }
      else {
        removeCommentedNodes(child);
      }
    }
    // Removal is deferred to a second pass so the child list is not changed while it is being
    // iterated.
    for (PLXMLNode child : toRemove) {
      node.removeChildElement(child);
    }
  }

  private SectionWidgetConfig makeBaseSharedSectionConfig(SectionWidgetConfig subType) {
    try {
      // The copy has the same runtime class as the source, but only the element class, id and
      // requires are carried over. It is then marked abstract, top-level and base mode.
      SectionWidgetConfig retConfig = (SectionWidgetConfig)subType.getClass().newInstance();
      retConfig.setElementClass(subType.getPCFElementClass());

      retConfig.setAbstract(true);
      retConfig.setTopLevel(true);
      retConfig.setId(subType.getId());
      retConfig.setFileNameAndLineNumber(new FileNameAndLineNumber(new File(retConfig.getId() + ".pcf"), 0));

      for (Object req : subType.getRequires()) {
        RequireElementConfig config = (RequireElementConfig) req;
        RequireElementConfig cloneRequire = new RequireElementConfig();
        cloneRequire.setName(config.getName() == null ? null : config.getName().toString());
        cloneRequire.setIntrinsicType(config.getTypeReference());
        retConfig.addChild(cloneRequire);
      }

      retConfig.setBaseModeConfig(true);
      retConfig.precompileTopLevelConfig();

      return retConfig;
    }
    catch (InstantiationException e) {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * For id "ClaimDV" and mode "Auto|Home" the result is "pcf.ClaimDV_Auto"; only the text before
   * the first "|" is kept. Without an id the result is null.
   */
  public String getTypeName() {
    String id = getAttributeValue("id");
    if (id != null) {
      String mode = getAttributeValue("mode");
      if (mode != null) {
        if (mode.contains("|")) {
          mode = mode.substring(0, mode.indexOf("|"));
        }
        id += ("_" + mode);
      }
      return "pcf." + id;
    }
    else {
      return null;
    }
  }
}
