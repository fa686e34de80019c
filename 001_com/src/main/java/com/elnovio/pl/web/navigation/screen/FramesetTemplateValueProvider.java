/*
 * Supplies the frameset template's tags: the page title, the resource directory, frame names taken
 * from RenderFrame, frame URLs built by TopLevelRenderer from the controller's base URL, the
 * session's navigator index and a random number. Every handler writes straight to the render
 * context. All of them return an empty string except resourceDir, which returns null. No handler
 * reads fields of the provider, so the values come only from the web controller, display keys and
 * constants, read anew on each call.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.RandomStringUtils;

public class FramesetTemplateValueProvider extends AbstractTemplateValueProvider {
  /**
   * Built lazily by getInstance; its constructor makes every registration in this class.
   */
  private static FramesetTemplateValueProvider _instance;

  private FramesetTemplateValueProvider() {
    // title
    registerTag("title", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // Localized each time the tag renders, not once at registration.
            renderContext.write(PLDisplayKeys.Web_Header_AppName.localize());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end title

    // resourceDir
    registerTag("resourceDir", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(PLDependencies.getWebController().getResourcesDir());
            return null;
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        } ); // end resourceDir


    // topFrame
    registerTag("topFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // Recomputed from the controller's base URL on every render, so it follows the current
            // request.
            renderContext.write(TopLevelRenderer.calculateFormURL(PLDependencies.getWebController().getBaseURL(), true));
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end topFrame

    // frameParam
    registerTag("frameParam", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // A fixed literal; changing it changes the parameter name the template emits.
            renderContext.write("inFrame");
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end frameParam


    // navigatorIndex
    registerTag("navigatorIndex", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // ObjectUtils.toString turns a null navigator index into empty text rather than the
            // word null.
            renderContext.write(ObjectUtils.toString(PLDependencies.getWebController().getSession().getNavigatorIndex()));
          return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        });

    // mainFrame
    registerTag("mainFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // Frame names come from RenderFrame's toString, so the frameset uses the same names as
            // that enum.
            renderContext.write(RenderFrame.MAIN_FRAME.toString());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end mainFrame

    // spellCheckFrame
    registerTag("spellCheckFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(RenderFrame.SPELL_CHECK_FRAME.toString());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end spellCheckFrame

    // blankFrame
    registerTag("blankFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(RenderFrame.BLANK_FRAME.toString());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end blankFrame

    // uploadFrameURL
    registerTag("uploadFrameURL", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // Same computation as docFrameURL: both write TopLevelRenderer's document-frame URL
            // for the current base URL.
            renderContext.write(TopLevelRenderer.calculateDocFrameURL(PLDependencies.getWebController().getBaseURL()));
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end uploadFrameURL

    // docFrameURL
    registerTag("docFrameURL", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(TopLevelRenderer.calculateDocFrameURL(PLDependencies.getWebController().getBaseURL()));
          return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end docFrameURL

    // uploadFrame
    registerTag("uploadFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(RenderFrame.FILE_UPLOAD_FRAME.toString());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end uploadFrame

    // docFrame
    registerTag("docFrame", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            renderContext.write(RenderFrame.DOCUMENT_FRAME.toString());
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end docFrame

    // randParam
    registerTag("randParam", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
            // Eight random decimal digits such as 04817236, new on each render; leading zeros stay
            // because the value is a string.
            renderContext.write(RandomStringUtils.randomNumeric(8));
            return "";
          }

          public IType getReturnType() { return IJavaType.OBJECT; }
        }); // end randParam

  }

  /**
   * Creates the instance on the first call; the declared return type exposes only
   * RenderTemplateValueProvider.
   */
  public static RenderTemplateValueProvider getInstance() {
    if (_instance == null)
      _instance = new FramesetTemplateValueProvider();
    return _instance;
  }
}
