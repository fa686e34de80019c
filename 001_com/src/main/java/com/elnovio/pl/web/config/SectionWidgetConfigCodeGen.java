/*
 * Fills a symbol scope with the members a section config contributes. First it adds the section's
 * declared variables. Top-level sections also get the Section interface, a read/write _constructor
 * integer, a read-only CurrentLocation and, when not abstract, their required variables. Every
 * section gets a canChangeSelection method, and a concrete section adds its code segment when code
 * blocks are requested. The accessors and the handler look up the live widget through
 * PCFType.getWidget at call time, so they read the widget's state rather than the config's.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

import pcf.api.Location;
import pcf.api.Section;

public class SectionWidgetConfigCodeGen extends PCFClassCodeGeneratorDelegate {
  private SectionWidgetConfig _sectionWidgetConfig;

  public SectionWidgetConfigCodeGen(SectionWidgetConfig sectionWidgetConfig) {
    _sectionWidgetConfig = sectionWidgetConfig;
  }

  @Override
  public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
    pcfType.addVariables(_sectionWidgetConfig, _sectionWidgetConfig.getVariables(), varsToIgnore, true);

    // Top-level sections must be populated into a PCFTypeScope; any other scope makes this cast
    // throw ClassCastException.
    if (_sectionWidgetConfig.isTopLevel()) {
      ((PCFTypeScope) pcfType).addInterface(Section.class);

      pcfType.addProperty(_sectionWidgetConfig, CaseInsensitiveCharSequence.get("_constructor"), new LazyType(IJavaType.INTEGER), true, new IPropertyAccessor() {
        public Object getValue(Object ctx) {
          return ((SectionWidget) PCFType.getWidget(_sectionWidgetConfig, ctx)).getConstructorValue();
        }

        public void setValue(Object ctx, Object value) {
          ((SectionWidget) PCFType.getWidget(_sectionWidgetConfig, ctx)).setConstructorValue((Integer) value);
        }
      }, false);

      pcfType.addProperty(_sectionWidgetConfig, CaseInsensitiveCharSequence.get("CurrentLocation"), new LazyType(TypeSystem.get(Location.class)), false, new IPropertyAccessor() {
        public Object getValue(Object ctx) {
          return PCFType.getWidget(_sectionWidgetConfig, ctx).getCurrentLocation();
        }

        public void setValue(Object ctx, Object value) {
          // CurrentLocation is read-only, so any assignment fails here.
          throw new UnsupportedOperationException();
        }
      }, false);

      if (!_sectionWidgetConfig.isAbstract()) {
        // Abstract sections skip their required variables; only concrete ones expose them.
        pcfType.addVariables(_sectionWidgetConfig, _sectionWidgetConfig.getRequires(), varsToIgnore, true);
      }

    }

    pcfType.addCallableMethod(_sectionWidgetConfig, "canChangeSelection", boolean.class, new IMethodCallHandler() {
      public Object handleCall(Object ctx, Object ... args) {
        ListDetailPanelWidget ldp = PCFElementFindUtil.findAncestor(PCFType.getWidget(_sectionWidgetConfig, ctx), ListDetailPanelWidget.class);
        // This is false when no ListDetailPanelWidget encloses the section, and true only inside
        // such a panel that does not forbid changing selection.
        return ldp != null && !ldp.forbidChangingSelection();
      }
    });
    // The code segment is added only when code blocks are requested, a segment exists and the
    // section is concrete.
    if (includeCodeBlock && _sectionWidgetConfig.getCodeSegment() != null && !_sectionWidgetConfig.isAbstract()) {
      if (includeCodeBlock) {
        pcfType.addCodeSegment(_sectionWidgetConfig.getCodeSegment());
      }
    }

  }


}
