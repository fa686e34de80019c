/*
 * Holds a reference to a shared section written as id or id(args), and turns it into two
 * one-argument statements that cast their "def" parameter to the section's type and call onEnter
 * or refreshVariables with the written arguments. The section type is resolved lazily from its
 * full name. getSectionConfig reads the section's config from the type system, and
 * getSharedSection uses that config to build a top-level widget for a view mode and hands this
 * object to the widget. An empty expression is stored as null and leaves every derived field null,
 * so the statement getters and getSharedSection expect a non-empty expression.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class PCFSharedSectionConstructorExpression implements PCFTypeReference, Serializable {
  private String _expression;
  private String _sharedSectionId;
  /**
   * This field is transient, so it is not serialized, and getType rebuilds it from _typeName when
   * it is null.
   */
  private transient LazyType _type;
  private String _typeName;
  private OneArgStatement _refreshExpression;
  private OneArgStatement _enterExpression;
  private String _attribute;

  public PCFSharedSectionConstructorExpression(OtherFileRefConfig env, String expression, Class<? extends SectionWidgetConfig> sectionType, String attribute) {
    _attribute = attribute;
    _expression = expression;
    if (!StringUtils.isEmpty(_expression)) {
      int parenLoc = _expression.indexOf('(');
      String sectionVariables;
      // "Foo(x)" splits into id "Foo" and variables "(x)", while a bare "Foo" becomes the id with
      // empty variables, so the generated call has no argument list.
      if (parenLoc != -1) {
        _sharedSectionId = _expression.substring(0, parenLoc);
        sectionVariables = _expression.substring(parenLoc);
      } else {
        _sharedSectionId = _expression;
        sectionVariables = "";
      }
      _typeName = PCF2TypeLoader.PCF_FQN_PREFIX + "." + _sharedSectionId;
      _type = PebblesIntrinsicTypeReference.create(_typeName);

      // Only the onEnter statement passes true for participating in refactoring, and the refresh
      // statement passes false.
      _enterExpression = makeSectionExpression((PCFElementConfig)env, _sharedSectionId, "onEnter", sectionVariables, sectionType, true);
      _refreshExpression = makeSectionExpression((PCFElementConfig)env, _sharedSectionId, "refreshVariables", sectionVariables, sectionType, false);
    } else {
      _expression = null;
    }
  }

  private OneArgStatement makeSectionExpression(PCFElementConfig env, final String _sharedSectionId, String methodName, final String sectionVariables, Class<? extends SectionWidgetConfig> sectionType, final boolean shouldParticipateInRefactor) {
    String baseType;
    try {
      // The config class needs a usable no-argument constructor, because its instance supplies the
      // declared type of "def", and any failure is rethrown unchecked.
      baseType = sectionType.newInstance().getBaseSectionTypeName();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    final String sectionIDFQN = PCF2TypeLoader.PCF_FQN_PREFIX + "." + _sharedSectionId;
    final String castPrefix = ("(def as ");
    // With prefix P and id "Foo" this is "(def as P.Foo).onEnter", and the variables are appended
    // after it.
    final String castPlusSectionIDPlusMethod = "(def as " + sectionIDFQN + ")." + methodName;
    OneArgStatement statement = new OneArgStatement(env, methodName + "_" + _sharedSectionId, "def", baseType, _attribute){
      @Override
      public AnonymousMethod.IOffsetTranslator getOffsetTranslator() {
        return new AnonymousMethod.IOffsetTranslator(){
          public int getOffset(int expressionOffset) {
            // Offsets map back to the written text "Foo(x)". An offset inside P.Foo drops the cast
            // prefix, and the argument list's "(" at offset castPlusSectionIDPlusMethod.length()
            // maps to 3, just after "Foo". Offsets in the cast keyword, the closing parenthesis or
            // the method name throw.
            if (expressionOffset >= castPrefix.length() && expressionOffset < castPrefix.length() + sectionIDFQN.length()) {
              return expressionOffset - castPrefix.length();
            }
            if (expressionOffset >= castPlusSectionIDPlusMethod.length()) {
              return expressionOffset - (castPlusSectionIDPlusMethod.length() - _sharedSectionId.length());
            }
            throw new IllegalArgumentException("Couldn't figure out position of expression offset "+expressionOffset+" in "+castPlusSectionIDPlusMethod+sectionVariables);
          }

          public int getLength(int expressionLength) {
            return expressionLength-4;
          }
        };
      }

      @Override
      public boolean shouldParticipateInRefactor() {
        return shouldParticipateInRefactor;
      }
    };
    statement.set(castPlusSectionIDPlusMethod + sectionVariables);

    return statement;
  }

  public String getExpression() {
    return _expression;
  }

  public String getSharedSectionId() {
    return _sharedSectionId;
  }

  public boolean isEmpty() {
    return StringUtils.isEmpty(_expression);
  }

  public IType getType() {
    // This recreates the lazy reference when it is missing, for example after deserialization,
    // provided a type name was parsed.
    if (_type == null && _typeName != null) {
      _type = PebblesIntrinsicTypeReference.create(_typeName);
    }
    return _type == null ? null : (IType) _type.get();
  }

  public String toString() {
    return _expression;
  }

  public SectionWidget getSharedSection(Object viewMode) {
    assert !isEmpty();
    if (getSectionConfig() == null) {
      return null;
    }
    // The value returned here is unused, and only the call itself takes place before the mode type
    // is read.
    getSectionConfig().getOwningTypeReference().get();
    // The view mode chooses which type's config the widget is built from, and a null type gives a
    // null widget.
    IType sectionType = getSectionConfig().getModeType(viewMode);
    if (sectionType != null) {
      SectionWidgetConfig elementConfig = (SectionWidgetConfig) ((IPCFType) sectionType).getConfig();
      SectionWidget sharedSection = elementConfig.buildTopLevelSectionWidget();
      sharedSection.setSectionVariableExpression(this);
      return sharedSection;
    }

    return null;
  }

  public String getTypeName() {
    return _typeName;
  }

  public String getRefName() {
    return _sharedSectionId;
  }

  public PCFElementConfig getConfig() {
    return getSectionConfig();
  }

  public SectionWidgetConfig getSectionConfig() {
    if (_typeName == null) {
      return null;
    }

    // An unknown or invalid name yields null here, so the config is null rather than an exception.
    IPCFType type = (IPCFType)TypeSystem.getByFullNameIfValid(getTypeName());
    return type == null ? null : (SectionWidgetConfig)type.getConfig();
  }

  public BaseMethodCall getRefreshExpression() {
    // This requires a non-empty expression, because otherwise the statement is null.
    return _refreshExpression.get();
  }

  public BaseMethodCall getOnEnterExpression() {
    return _enterExpression.get();
  }
}
