/*
 * Renders a refresh delay and an event id into templates through the "delay" and "eventId" tags.
 * The shared instance from getInstance registers both tags. Each tag handler writes the value held
 * by the provider passed to it, not by the instance that registered it, and returns an empty
 * string. The public constructor only stores the two values.
 */
package com.elnovio.pl.web.panel.patience;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class AutoRefreshValueProvider extends AbstractTemplateValueProvider {
  /**
   * Created lazily on the first getInstance call; the tag handlers are registered only by this
   * private constructor.
   */
  private static AutoRefreshValueProvider _instance;

  private Integer _delay;
  private String _eventId;

  private AutoRefreshValueProvider() {
    registerTag("delay", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // Written through toString, so the delay appears as its decimal text.
        context.write(((AutoRefreshValueProvider)valueProvider)._delay.toString());
        return "";
      }
      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });

    registerTag("eventId", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        context.write(((AutoRefreshValueProvider)valueProvider)._eventId);
        return "";
      }
      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });
  }

  public AutoRefreshValueProvider(Integer delay, String eventId) {
    _delay = delay;
    _eventId = eventId;
  }

  public static AutoRefreshValueProvider getInstance() {
    if (_instance == null) {
      _instance = new AutoRefreshValueProvider();
    }
    return _instance;
  }



}
