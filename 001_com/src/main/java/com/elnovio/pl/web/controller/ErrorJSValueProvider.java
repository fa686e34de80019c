/*
 * Supplies the ErrorMessageJS template tag with an error message and writes it HTML-escaped, but
 * only when the server runs in dev mode. The private constructor registers the tag handler and
 * backs a lazily created shared instance. The public constructor only stores a message for a
 * single render.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class ErrorJSValueProvider extends AbstractTemplateValueProvider
{
  private static ErrorJSValueProvider _instance;
  private String _message;

  private ErrorJSValueProvider()
  {
    // The handler casts the provider it is given rather than using this instance, so it writes the
    // message of whichever ErrorJSValueProvider the template was rendered with. It returns ""
    // because its output goes straight to the context.
    registerTag("ErrorMessageJS", new TemplateValueHandler()
    {
      @Override
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider)
      {
        if(PLDependencies.getServerMode().isDev())
        {
          context.write(HTMLRenderUtil.escape(((ErrorJSValueProvider) valueProvider)._message));
        }
        return "";
      }

      @Override
      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });
  }

  public ErrorJSValueProvider(String message)
  {
    // Callers in this package pass a message that is already a JavaScript string literal; the
    // handler then HTML-escapes it again on output.
    _message = message;
  }

  public static ErrorJSValueProvider getInstance()
  {
    // The shared instance is built on first request and reused afterwards. No synchronization
    // guards its creation.
    if (_instance == null)
      _instance = new ErrorJSValueProvider();
    return _instance;
  }

}
