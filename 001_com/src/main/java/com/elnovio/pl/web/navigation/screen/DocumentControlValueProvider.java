/*
 * Supplies values for the document-control template's tags. Each tag name is bound to a handler
 * that either returns a string or writes straight to the render context and returns an empty
 * string. Registration happens in the private constructor that getInstance uses, while the public
 * constructor only stores per-render state: a refresh flag and an upload error. Handlers needing
 * that state read it from the provider passed into handleValue, cast to this class, not from the
 * instance that registered them.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;

import gw.document.DocumentsUtilBase;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import javax.servlet.http.HttpServletRequest;

public class DocumentControlValueProvider extends AbstractTemplateValueProvider {
  /**
   * Lazily built by getInstance; this is the instance whose constructor registered the tag
   * handlers.
   */
  private static DocumentControlValueProvider _instance;
  private boolean _forceRefresh;
  private Exception _uploadError;

  private DocumentControlValueProvider() {
    // activexCodebase
    registerTag("activexCodebase", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        HttpServletRequest request = PLDependencies.getWebController().getRequest().getRequest();
        StringBuffer codebase = new StringBuffer();
        codebase.append(request.getScheme()).append("://").append(request.getServerName()).append(":").append(request.getServerPort());
        codebase.append(request.getContextPath()).append("/documentassistant");

        c.write(codebase.toString());
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    }); // end activexCodebase


    // allowActiveXAutoInstall
    registerTag("allowActiveXAutoInstall", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // Returned as the text true or false, matching the STRING return type.
        return Boolean.toString(DocumentsUtilBase.isDocumentAssistantAutoInstallEnabled());
      }

      public IType getReturnType() {
        return IJavaType.STRING;
      }

    }); // end allowActiveXAutoInstall

    // allowActiveX
    registerTag("allowActiveX", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        return Boolean.toString(DocumentsUtilBase.isDocumentAssistantEnabled());
      }

      public IType getReturnType() {
        return IJavaType.STRING;
      }

    }); // end allowActiveX

    // uploadError
    registerTag("uploadError", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // State comes from the provider handed in at render time; passing a provider of another
        // type throws ClassCastException.
        Exception uploadError = ((DocumentControlValueProvider) valProvider)._uploadError;
        if (uploadError != null) {
          // The message gets the exception's simple class name and localized message, and is
          // escaped before going inside the double-quoted alert literal.
          return "alert(\"" + escapeForScriptString(PLDisplayKeys.Error_Document_FailedToUpload.localize(
              uploadError.getClass().getSimpleName(), uploadError.getLocalizedMessage())) + "\");";
        } else {
          // With no upload error the tag yields empty text, so no alert is emitted.
          return "";
        }
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }

    }); // end uploadError

    // localizedFailedToInitializeDocumentAssistantMessage
    registerTag("localizedFailedToInitializeDocumentAssistantMessage", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        return PLDisplayKeys.Error_Document_FailedToInitializeDocumentAssistant.localize();
      }

      public IType getReturnType() {
        return IJavaType.STRING;
      }

    }); // end localizedFailedToInitializeDocumentAssistantMessage

    // localizedFailedToLoadControlMessage
    registerTag("localizedFailedToLoadControlMessage", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        return PLDisplayKeys.Error_Document_FailedToLoadControl.localize();
      }

      public IType getReturnType() {
        return IJavaType.STRING;
      }

    }); // end localizedFailedToLoadControlMessage

    // docUploadAction
    registerTag("docUploadAction", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // A relative action, which the browser resolves against the current page URL.
        c.write("UploadDocumentContents.do");
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }

    }); // end docUploadAction

    // extraJavascript
    registerTag("extraJavascript", new TemplateValueHandler() {
      public Object handleValue(RenderContext c, RenderTemplateValueProvider valProvider) {
        // Script is emitted only when forceRefresh is set. It checks that the top frame and its
        // Events exist before calling refresh.
        if (((DocumentControlValueProvider) valProvider)._forceRefresh) {
          return "if (get_window_top().top_frame && get_window_top().top_frame.Events) {get_window_top().top_frame.Events.refresh();}";
        } else {
          return "";
        }
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }

    }); // end extraJavascript
  }

  /**
   * Stores only per-render state read by the uploadError and extraJavascript handlers; this
   * constructor's body registers no tags.
   */
  public DocumentControlValueProvider(boolean forceRefresh, Exception uploadError) {
    _forceRefresh = forceRefresh;
    _uploadError = uploadError;
  }

  /**
   * Creates the tag-registering instance on the first call and returns that same instance
   * afterwards.
   */
  public static DocumentControlValueProvider getInstance() {
    if (_instance == null)
      _instance = new DocumentControlValueProvider();
    return _instance;
  }

  /**
   * Encodes text for use inside a double-quoted script string literal.
   */
  private static String escapeForScriptString(String s) {
    // A null message becomes empty text, giving an alert with an empty string.
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      // Letters, digits and space pass through, including non-ASCII letters such as é. Every other
      // char becomes a backslash, the letter u and four lowercase hex digits of its UTF-16 unit;
      // for example, a double quote becomes backslash, u, 0022. A character outside the BMP
      // arrives as two surrogate chars, each escaped separately, which a script string reads back
      // as the one character.
      if (Character.isLetterOrDigit(ch) || ch == ' ') {
        sb.append(ch);
      } else {
        sb.append(String.format("\\u%04x", (int) ch));
      }
    }
    return sb.toString();
  }

}
