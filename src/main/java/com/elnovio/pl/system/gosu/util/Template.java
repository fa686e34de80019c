package com.elnovio.pl.system.gosu.util;

import com.elnovio.modules.file.VirtualDirectory;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A template file in a directory together with the symbols it is rendered with.
 */
public class Template {

  private final VirtualDirectory _templateDir;
  private final String _templateName;
  private final List<ISymbol> _symbols = new ArrayList<ISymbol>();

  public Template(VirtualDirectory templateDir, String templateName) {
    _templateDir = templateDir;
    _templateName = templateName;
  }

  public void addSymbol(String name, IType type, Object value) {
    _symbols.add(GosuShop.createSymbol(name, type, value));
  }

  /**
   * Renders the template with the symbols added so far.
   *
   * @return the rendered text
   */
  public Object execute() {
    StringWriter out = new StringWriter();
    TemplateRenderer.instance().render(_templateDir, out, _templateName, _symbols.toArray(new ISymbol[_symbols.size()]));
    return out.toString();
  }
}
