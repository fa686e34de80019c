/*
 * Generates Gosu enhancement source for the pcftest type of a PCF config. It walks the config tree
 * and collects list views, toolbar buttons, cards and inputs whose ids are not already properties
 * of the generated pcftest type. It then writes list views, buttons and fields as separate
 * sections of one enhancement. A data-set definition can be printed first, with its returned
 * enhancement text appended inside the enhancement body. Output is built in memory and written and
 * flushed in one go.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.card.CardWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidgetConfig;
import com.elnovio.pl.web.tools.PCFConfigTreeWalker;
import com.elnovio.pl.web.tools.PCFElementConfigVisitor;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class SmokeTestEnhancementGenerator
{
  public static void printDataSetAndEnhancements(String configID, String dataSetName, Writer out) throws IOException
  {
    StringBuilder dsEnhancements = DataSetGenerator.printDataSetAndReturnEnhancements(configID, dataSetName, out);
    // Separates the data-set output from the enhancement source that follows in the same writer.
    out.write("\n***** ===== ***** ===== ***** ===== ***** ===== ***** ===== ***** ===== ***** ===== *****\n\n");
    printEnhancements(configID, dsEnhancements, out, null);
  }

  public static void printEnhancements(String configID, Writer out) throws IOException
  {
    printEnhancements(configID, null, out, null);
  }

  /**
   * A null packageName omits the package line, and a null dsEnhancements omits the bulk set and
   * verify block.
   */
  public static void printEnhancements(String configID, StringBuilder dsEnhancements, Writer out, String packageName) throws IOException
  {
    List<PCFElementInfo> notableElements = buildNotableElements(configID);
    StringBuilder sb = new StringBuilder();
    addHead(configID, sb, packageName);
    addMiddle(notableElements, sb);
    if (dsEnhancements != null)
    {
      sb.append("\n  // bulk set and verify using data set\n").append(dsEnhancements);
    }
    addTail(sb);
    out.write(sb.toString());
    out.flush();
  }

  private static List<PCFElementInfo> buildNotableElements(final String configID)
  {
    final List<PCFElementInfo> notableElements = new ArrayList<PCFElementInfo>();
    PCFElementConfigVisitor visitor = new PCFElementConfigVisitor()
    {
      @Override
      public void visit(PCFElementConfig root, PCFElementConfig config, List<PCFElementConfigWrapper> ancestors)
      {
        String className = root.getRoot().getClassName();
        String packageName = PLDependencies.getPCFService().getCodePackage();
        // The pcftest name is the root class name with the code package and its dot removed, e.g.
        // package "a.b" and class "a.b.MyPage" give "pcftest.MyPage"; the class is assumed to lie
        // in that package.
        List<? extends IPropertyInfo> propertyInfos = TypeSystem.getByFullName("pcftest." + className.substring(packageName.length() + 1)).getTypeInfo().getProperties();
        boolean alreadyExists = false;
        for (IPropertyInfo propertyInfo : propertyInfos)
        {
          // Matching ignores case, so an element whose id equals an existing property in any
          // casing is skipped.
          if (propertyInfo.getName().equalsIgnoreCase(config.getId()))
          {
            alreadyExists = true;
            break;
          }
        }
        if (!alreadyExists)
        {
          // The first matching type wins and configs of any other type are ignored.
          if (config instanceof ListViewWidgetConfig)
          {
            notableElements.add(new ListViewWidgetInfo((ListViewWidgetConfig) config, ancestors));
          }
          else if (config instanceof ToolbarButtonWidgetConfig)
          {
            notableElements.add(new ToolbarButtonWidgetInfo((ToolbarButtonWidgetConfig) config, ancestors));
          }
          else if (config instanceof CardWidgetConfig)
          {
            notableElements.add(new PCFElementInfo(config, ancestors));
          }
          else if (config instanceof InputWidgetConfig)
          {
            notableElements.add(new InputWidgetInfo((InputWidgetConfig) config, ancestors));
          }
        }
      }
    };
    // Each info receives the walker's ancestor list, which PCFElementInfo copies before dropping
    // the root.
    PCFConfigTreeWalker.walkTree(configID, visitor);
    return notableElements;
  }

  private static void addHead(String configID, StringBuilder sb, String packageName)
  {
    if (packageName != null)
    {
      sb.append("package " + packageName + "\n");
    }
    // For configID "MyPage" this opens "enhancement MyPageEnhancement : pcftest.MyPage {", which
    // addTail closes.
    sb.append("uses gw.test.pl.util.BulkVerifier;\n\n")
            .append("enhancement ").append(configID).append("Enhancement : pcftest.").append(configID).append(" {\n");
  }

  private static void addMiddle(List<PCFElementInfo> notableElements, StringBuilder sb)
  {
    sb.append("\n  // list views\n\n");
    // Elements keep the walk's depth-first order within each section.
    for (PCFElementInfo element : notableElements)
    {
      if (element instanceof ListViewWidgetInfo)
      {
        ((ListViewWidgetInfo) element).writeProperties(sb);
      }
    }
    sb.append("// buttons\n\n");
    for (PCFElementInfo element : notableElements)
    {
      if (element instanceof ToolbarButtonWidgetInfo)
      {
        ((ToolbarButtonWidgetInfo) element).writeMethods(sb);
        sb.append("\n");
      }
    }
    sb.append("// fields\n\n");
    for (PCFElementInfo element : notableElements)
    {
      if (element instanceof InputWidgetInfo)
      {
        ((InputWidgetInfo) element).writeProperty(sb);
        sb.append("\n");
      }
    }
    sb.append("\n");
  }

  private static void addTail(StringBuilder sb)
  {
    sb.append("}\n");
  }
}
