/*
 * Splits an HTML file once into literal text and <%= name %> placeholders, binding each
 * placeholder name to a handler from the construction-time provider. Rendering concatenates the
 * literals with each handler's value as text, passing the render-time provider to the handlers.
 */
package com.elnovio.pl.web.render.template;

import gw.pl.util.ArgCheck;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleTemplate
  implements WebTemplate {

  private interface TemplatePart {
    String write(RenderTemplateValueProvider valueProvider) throws IOException;
  }

  private static class ConstantTemplatePart implements TemplatePart {

    private String _part;

    public ConstantTemplatePart( String part ) {
      _part = part;
    }

    public String write(RenderTemplateValueProvider valueProvider) throws IOException {
      return _part;
    }
  }

  private static class VariableTemplatePart implements TemplatePart {

    private TemplateValueHandler _block;

    public VariableTemplatePart( TemplateValueHandler block ) {
      ArgCheck.nonNull(block, "block");

      _block = block;
    }

    public String write(RenderTemplateValueProvider valueProvider) throws IOException {
      if (_block != null) {
        return _block.handleValue(valueProvider).toString();
      }
      return "";
    }
  }

  private List _parts;

  /**
   * Placeholders are bound to handlers here, from this provider; the provider later given to
   * render only feeds those handlers.
   */
  public SimpleTemplate(File file, RenderTemplateValueProvider valueProvider) {
    parseTemplate(file, valueProvider);
  }

  public String render(RenderTemplateValueProvider  valueProvider ) {
    StringBuilder builder = new StringBuilder();
    try {
      for (int i = 0; i < _parts.size(); i++) {
        TemplatePart templatePart = (TemplatePart) _parts.get(i);
        builder.append(templatePart.write(valueProvider));
      }
    } catch (IOException e) {
      throw new RuntimeException("Template write failed", e);
    }
    return builder.toString();
  }

  /**
   * Reports StaticTemplateValueProvider whatever provider the template was built with.
   */
  public Class getValueProviderClass() {
    return StaticTemplateValueProvider.class;
  }

  private void parseTemplate(File templateFile, RenderTemplateValueProvider valueProvider) {
    try {
      String templateSource = FileUtil.getContent(templateFile);

      _parts = new ArrayList();

      // Example: for "a<%= X %>b" the opener is at 1, giving literal "a"; "%>" is found at 7;
      // substring(4,7) is " X ", trimmed to "X"; the next literal starts at 9, no further opener
      // exists, and the trailing literal is "b".
      int index = templateSource.indexOf("<%=");

      int startConstant = 0;
      while (index != -1) {
        _parts.add(new ConstantTemplatePart(templateSource.substring(startConstant, index)));

        // Searches from the opener, so the first "%>" after it closes the placeholder; with none,
        // the file is rejected.
        startConstant = templateSource.indexOf("%>", index);
        if (startConstant == -1) {
          throw new IllegalArgumentException("Template file " + templateFile.getName() + " has an argument that's not closed");
        }

        _parts.add(new VariableTemplatePart(valueProvider.getBlock(templateSource.substring(index + 3, startConstant).trim())));

        // Skips the two characters of "%>" so they are not copied into the next literal.
        startConstant = startConstant + 2;
        index = templateSource.indexOf("<%=", startConstant);
      }
      // The trailing literal is always added, possibly empty, so a file with no placeholders
      // becomes a single constant part.
      _parts.add(new ConstantTemplatePart(templateSource.substring(startConstant)));
    } catch (IOException e) {
      throw new RuntimeException("Failed reading template file " + templateFile.getName(), e);
    }
  }


}
