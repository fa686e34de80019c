/*
 * Renders a diagnostic page about where the user currently is, through two template tags, "title"
 * and "content", whose handlers write HTML-like text straight to the render context and return an
 * empty string. The content handler lists the smoke test step id, the current user, and the
 * application, config and schema versions. It then prints an indented tree of named Location and
 * SectionWidget elements with their file and line, first for the top location and then for the
 * active worksheet. A single set of descriptions is shared by both trees, so an element already
 * listed is not repeated. One instance is created on the first getInstance call and reused
 * afterwards.
 */
package com.elnovio.pl.web.internaltools;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.util.ClassUtil;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LocationInspectorValueProvider extends AbstractTemplateValueProvider {

  /**
   * Holds the single instance, created on the first getInstance call.
   */
  private static LocationInspectorValueProvider _instance = null;

  /**
   * The handlers are registered once here, so every page using this provider shares the same two
   * tag handlers.
   */
  private LocationInspectorValueProvider() {
    registerTag("title", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        renderContext.write("Location Info: " + PLDependencies.getNavigator().getTopLocation().getSmokeTestStepId());
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });

    registerTag("content", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        StringBuffer out = new StringBuffer();
        out.append("<b>Smoke Test Step:</b> ")
            .append(PLDependencies.getNavigator().getTopLocation().getSmokeTestStepId())
            .append("\n\n");
        out.append("<b>Current User:</b> ")
            .append(getUserInfo())
            .append("\n\n");
        ServerVersion serverVersion = InitTab.getInstance().getServerVersion();
        out.append("<b>Application:</b> ")
            .append(PLDependencies.getLanguages().getProperty("Global.AppName"))
            .append(" ")
            .append(serverVersion.getAppVersion())
            .append("\n");
        // StringUtils.isEmpty treats both null and "" as empty, so a missing config version is
        // shown as "-".
        String configVersion = serverVersion.getConfigVersion();
        out.append("<b>Config Version:</b> ")
            .append(StringUtils.isEmpty(configVersion) ? "-" : configVersion)
            .append("\n");
        out.append("<b>Schema Version:</b> ")
            .append(serverVersion.getSchemaVersion())
            .append("\n\n");
        out.append("<b>File Structure:</b> ")
            .append("\n\n");

        // Shared by both tree walks below, so an element whose description was already printed
        // under the top location is skipped under the worksheet.
        Set filesDescribed = new HashSet();

        describeFileStructure(PLDependencies.getNavigator().getTopLocation(), out, filesDescribed, 0);

        out.append("\n");
        // The active worksheet may be null; describeFileStructure returns at once on null, so
        // nothing is added after the blank line.
        describeFileStructure(PLDependencies.getNavigator().getWorkspace().getActiveWorksheet(), out, filesDescribed, 0);
        renderContext.write(out.toString());
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });

  }

  public static RenderTemplateValueProvider getInstance() {
    if (_instance == null) {
      _instance = new LocationInspectorValueProvider();
    }
    return _instance;
  }

  /**
   * Returns "<i>none</i>" when no user is logged in; otherwise returns the contact display name
   * followed by the user name in parentheses.
   */
  static String getUserInfo() {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return currentUser == null
           ? "<i>none</i>"
           : currentUser.getContact().getDisplayName() + " (" + currentUser.getCredential().getUserName() + ")";
  }

  /**
   * Walks the element tree depth first, printing only Location or SectionWidget elements that have
   * a non-empty id. Other elements are passed through, so their children keep the same indent: a
   * Location "A" holding a plain widget that holds SectionWidget "B" prints "B" at indent 1.
   */
  static void describeFileStructure(PCFElement elem, StringBuffer out, Set filesDescribed, int indent) {
    if (elem == null) {
      return;
    }
    if ((elem instanceof Location || elem instanceof SectionWidget) && !StringUtils.isEmpty(elem.getId())) {
      // chomp drops a trailing "Widget" only when present, so a class FooWidget with id "x" is
      // described as Foo "x" (file:line).
      String description = StringUtils.chomp(ClassUtil.getClassNameNoPackage(elem.getClass()), "Widget") +
          " \"" + elem.getId() + "\"" +
          " (" + elem.getFileAndLineNumber() + ")";
      // Set.add returns false for a repeated description; the indent is still raised, so the
      // element's children stay nested under its position.
      if (filesDescribed.add(description)) {
        out.append(StringUtils.repeat(" ", indent)).append(description).append("\n");
      }
      indent++;
    }

    Iterator iterator = elem.iterateChildren();
    while (iterator.hasNext()) {
      PCFElement child = (PCFElement) iterator.next();
      describeFileStructure(child, out, filesDescribed, indent);
    }
  }

}
