/*
 * Declares the fixed set of print template keys, each wrapping the file name of a .gst template
 * that PrintTemplateHelper loads from the print template directory. Every key is built through key
 * or testkey, which pass the shared allKeys map to the TypeSafeKey constructor. getAllKeys returns
 * the values of that map, and keys compare and hash by file name alone.
 */
package com.elnovio.pl.web.print.util;

import com.elnovio.commons.util.TypeSafeKey;

import java.util.HashMap;
import java.util.Map;

public class PrintTemplateKeys {

  /**
   * Must be declared before the constants below: static initializers run in textual order, so the
   * map already exists when each key(...) call hands it to the constructor. It is a raw HashMap
   * shared by all keys, and getAllKeys reads from it.
   */
  protected static final Map allKeys = new HashMap();

  public static class PrintTemplateKey extends TypeSafeKey {
    /**
     * Set only by testkey; keys made with key report false.
     */
    private boolean _test = false;

    private PrintTemplateKey(Map keyMap, Object keyData) {
      super(keyMap, keyData);
    }

    private PrintTemplateKey(Map keyMap, Object keyData, boolean test) {
      super(keyMap, keyData);
      _test = test;
    }

    /**
     * Package-private; the key data is the template file name given to key or testkey, and
     * PrintTemplateHelper.getTemplate reads it.
     */
    String getTemplateFile() {
      return (String) getKeyData();
    }

    public boolean isTestKey() {
      return _test;
    }

    /**
     * Hash and equality use only the file name, so a test key and a normal key for the same file
     * are equal and hash alike.
     */
    @Override
    public int hashCode() {
      return getKeyData().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof PrintTemplateKey && ((PrintTemplateKey) obj).getKeyData().equals(getKeyData());
    }
  }

  /**
   * Protected, so subclasses can also create keys; each call builds a new key with the shared map.
   */
  protected static PrintTemplateKey key(String keyData) {
    return new PrintTemplateKey(allKeys, keyData);
  }

  protected static PrintTemplateKey testkey(String keyData) {
    return new PrintTemplateKey(allKeys, keyData, true);
  }


  /**
   * Each file name is resolved under web/templates/print by PrintTemplateHelper.getTemplate.
   */
  public static final PrintTemplateKey PRINT_CHECKBOX_GROUP_END = key("CheckBoxGroupEnd.gst");
  public static final PrintTemplateKey PRINT_CHECKBOX_GROUP_ITEM = key("CheckBoxGroupItem.gst");
  public static final PrintTemplateKey PRINT_CHECKBOX_GROUP_START = key("CheckBoxGroupStart.gst");
  public static final PrintTemplateKey PRINT_CARD_TITLE = key("CardTitle.gst");
  public static final PrintTemplateKey PRINT_DV_ITEM_END = key("DVItemEnd.gst");
  public static final PrintTemplateKey PRINT_DV_ITEM_START = key("DVItemStart.gst");
  public static final PrintTemplateKey PRINT_DV_LV_ITEM_START = key("DVLVItemStart.gst");
  public static final PrintTemplateKey PRINT_DV_DIVIDER = key("DVDivider.gst");
  public static final PrintTemplateKey PRINT_LV_CELL_END = key("LVCellEnd.gst");
  public static final PrintTemplateKey PRINT_LV_CELL_START = key("LVCellStart.gst");
  public static final PrintTemplateKey PRINT_LV_END = key("LVEnd.gst");
  public static final PrintTemplateKey PRINT_LV_ROW_END = key("LVRowEnd.gst");
  public static final PrintTemplateKey PRINT_LV_ROW_START = key("LVRowStart.gst");
  public static final PrintTemplateKey PRINT_LV_START = key("LVStart.gst");
  public static final PrintTemplateKey PRINT_LV_TRUNCATED = key("LVTruncated.gst");
  public static final PrintTemplateKey PRINT_MESSAGE = key("Message.gst");
  public static final PrintTemplateKey PRINT_NOTE = key("Note.gst");
  public static final PrintTemplateKey PRINT_NOTES_END = key("NotesEnd.gst");
  public static final PrintTemplateKey PRINT_NOTES_START = key("NotesStart.gst");
  public static final PrintTemplateKey PRINT_NVV_END = key("NVVEnd.gst");
  public static final PrintTemplateKey PRINT_NVV_LABEL = key("NVVLabel.gst");
  public static final PrintTemplateKey PRINT_NVV_START = key("NVVStart.gst");
  public static final PrintTemplateKey PRINT_PAGE_FOOTER = key("PageFooter.gst");
  public static final PrintTemplateKey PRINT_PAGE_HEADER_END = key("PageHeaderEnd.gst");
  public static final PrintTemplateKey PRINT_PAGE_HEADER_CELL_END = key("PageHeaderCellEnd.gst");
  public static final PrintTemplateKey PRINT_PAGE_HEADER_CELL_START = key("PageHeaderCellStart.gst");
  public static final PrintTemplateKey PRINT_PAGE_HEADER_START = key("PageHeaderStart.gst");
  public static final PrintTemplateKey PRINT_PAGE_SEQUENCE_BODY_END = key("PageSequenceBodyEnd.gst");
  public static final PrintTemplateKey PRINT_PAGE_SEQUENCE_BODY_START = key("PageSequenceBodyStart.gst");
  public static final PrintTemplateKey PRINT_PAGE_SEQUENCE_END = key("PageSequenceEnd.gst");
  public static final PrintTemplateKey PRINT_PAGE_SEQUENCE_START = key("PageSequenceStart.gst");
  public static final PrintTemplateKey PRINT_ROOT_END = key("RootEnd.gst");
  public static final PrintTemplateKey PRINT_ROOT_START = key("RootStart.gst");
  public static final PrintTemplateKey PRINT_TITLE = key("Title.gst");
  public static final PrintTemplateKey PRINT_TOOLBAR_START = key("ToolbarStart.gst");
  public static final PrintTemplateKey PRINT_TOOLBAR_END = key("ToolbarEnd.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_GROUP_START = key("TreeNodeGroupStart.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_GROUP_END = key("TreeNodeGroupEnd.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_UNASSIGNED_GROUP = key("TreeNodeUnassignedGroup.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_USER = key("TreeNodeUser.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_ORG_END = key("TreeNodeOrgEnd.gst");
  public static final PrintTemplateKey PRINT_TREE_NODE_ORG_START = key("TreeNodeOrgStart.gst");
  public static final PrintTemplateKey PRINT_IMAGE = key("Image.gst");
  public static final PrintTemplateKey PRINT_SECTION_PADDING = key("SectionPadding.gst");

  /**
   * Copies the registry values into a new array; the order follows the HashMap, not the
   * declaration order above.
   */
  public static PrintTemplateKey[] getAllKeys() {
    return (PrintTemplateKey[]) allKeys.values().toArray(new PrintTemplateKey[allKeys.values().size()]);
  }
}
