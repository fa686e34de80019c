/*
 * Backs a form for changing a log4j logger's level at runtime. The constructor snapshots the names
 * of the loggers that exist then and a fixed list of five levels. A caller picks a category and a
 * level through the setters, then calls updateLogLevel. PriorityComparable wraps a level so it can
 * be sorted and displayed.
 */
package gw.api.tools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Priority;

public class SetLogLevelData {

  private String[] _categories;
  private PriorityComparable[] _levels;
  private String _pickedCategory;
  private PriorityComparable _pickedLevel;

  /**
   * Only loggers already created at construction time appear in the category list.
   */
  public SetLogLevelData() {
    List<String> list = new ArrayList<String>();
    Enumeration e = LogManager.getCurrentLoggers();
    while (e.hasMoreElements()) {
      Category cat = (Category) e.nextElement();
      String name = cat.getName();
      list.add(name);
    }
    _categories = list.toArray(new String[0]);
    _levels = new PriorityComparable[]
        {new PriorityComparable(Level.DEBUG), new PriorityComparable(Level.INFO),
            new PriorityComparable(Level.WARN), new PriorityComparable(Level.ERROR),
            new PriorityComparable(Level.TRACE)
        };
  }

  public String[] getCategories() {
    return _categories;
  }

  public PriorityComparable[] getLevels() {
    return _levels;
  }

  public String getPickedCategory() {
    return _pickedCategory;
  }

  public PriorityComparable getPickedLevel() {
    return _pickedLevel;
  }

  public void setPickedCategory(String pickedCategory) {
    _pickedCategory = pickedCategory;
  }

  public void setPickedLevel(PriorityComparable pickedLevel) {
    _pickedLevel = pickedLevel;
  }

  public void updateLogLevel() {
    String cat = getPickedCategory();
    // Does nothing unless both a non-empty category and a level have been picked.
    if (StringUtils.isNotEmpty(cat) && getPickedLevel() != null) {
      // Category.getInstance creates the logger if no logger of that name exists yet.
      Category c = Category.getInstance(cat);
      c.setLevel(Level.toLevel(getPickedLevel().getPriority().toInt()));
    }
  }

  public static class PriorityComparable implements Comparable {

    private Priority _priority;

    public PriorityComparable(Priority priority) {
      _priority = priority;
    }

    public int compareTo(Object o) {
      // Subtracts this level from the other one, so higher levels sort first. For example, ERROR
      // (40000) compared with DEBUG (10000) gives -30000, placing ERROR before DEBUG.
      return ((PriorityComparable) o)._priority.toInt() - _priority.toInt();
    }

    public Priority getPriority() {
      return _priority;
    }

    public String toString() {
      return _priority.toString();
    }
  }

  /**
   * Returns null when no category is picked, or when the logger has no level of its own and
   * inherits one from a parent.
   */
  public String getLevelText() {
    if (getPickedCategory() == null) {
      return null;
    }

    Category c = Category.getInstance(getPickedCategory());
    return c.getLevel() == null ? null : c.getLevel().toString();
  }
}
