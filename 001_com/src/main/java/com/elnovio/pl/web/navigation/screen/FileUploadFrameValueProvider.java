/*
 * Supplies the file-upload frame template's three tags, each writing its value straight to the
 * render context and returning an empty string. The private constructor behind getInstance
 * registers them, while the public constructor only stores per-render values. Each handler reads
 * those values from the provider passed to it, cast to this class, rather than from the
 * registering instance.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class FileUploadFrameValueProvider extends AbstractTemplateValueProvider {
  private static FileUploadFrameValueProvider _instance;
  private boolean _triggerRefresh;
  private String _uploadAction;
  private String _userMessage;

  private FileUploadFrameValueProvider() {
    // triggerRefresh
    registerTag("triggerRefresh", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // Writes the text true or false taken from the render-time provider.
        c.write(Boolean.toString(((FileUploadFrameValueProvider) valProvider)._triggerRefresh));
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    }); // end triggerRefresh

    // fileUploadAction
    registerTag("fileUploadAction", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        c.write(((FileUploadFrameValueProvider) valProvider)._uploadAction);
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    }); // end fileUploadAction

    // userMessage
    registerTag("userMessage", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // Written without escaping, so the value must already be a script literal, as
        // FileUploadFrame supplies: null or a quoted, escaped string.
        c.write(((FileUploadFrameValueProvider) valProvider)._userMessage);
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    }); // end userMessage
  }

  public FileUploadFrameValueProvider(boolean trigger, String uploadAction, String userMessage) {
    _triggerRefresh = trigger;
    _uploadAction = uploadAction;
    _userMessage = userMessage;
  }

  /**
   * Creates the tag-registering instance on the first call only.
   */
  public static FileUploadFrameValueProvider getInstance() {
    if (_instance == null)
      _instance = new FileUploadFrameValueProvider();
    return _instance;
  }
}
