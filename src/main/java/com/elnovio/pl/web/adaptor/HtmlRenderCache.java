package com.elnovio.pl.web.adaptor;

import com.google.common.base.Strings;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A class representing the HTML DOM on the server.  We use it to cache the last page we rendered
 * so that when rendering the next page we can easily and efficiently compute the difference
 * between the two pages.
 */
public class HtmlRenderCache
{
  /*
   * Each HtmlPart is stored as a record of RECORD_SIZE ints:
   * offset of its start text, offset of its end text, offset past its end text,
   * offset of its render id (or -1), its child count, and the index of the record following its subtree.
   */
  private static final int START_INDEX = 0;
  /**
   * Offsets into _renderResult. A part's start text and end text sit back to back, and its
   * children's text follows after. The buffer is therefore not in HTML order; only the offsets
   * link text to parts.
   */
  private static final int MID_INDEX = 1;
  private static final int END_INDEX = 2;
  private static final int ID_INDEX = 3;
  private static final int CHILD_COUNT = 4;
  private static final int NEXT_RECORD = 5;
  /**
   * Records are laid out in pre-order. A root with one leaf child occupies ints 0..11: the child's
   * record starts at 6, and both NEXT_RECORD slots hold 12.
   */
  private static final int RECORD_SIZE = NEXT_RECORD + 1;

  private static final int DEFAULT_RENDER_RESULT_SIZE = 64 * 1024;
  private static final int DEFAULT_RECORDS_SIZE = 8 * 1024; // 8K ints

  private char[] _renderResult;
  private int _renderResultPos;
  private int[] _records;
  private int _recordPos;

  public HtmlRenderCache()
  {
    _renderResult = new char[DEFAULT_RENDER_RESULT_SIZE];
    _renderResultPos = 0;
    _records = new int[DEFAULT_RECORDS_SIZE];
    _recordPos = 0;
  }

  public boolean isEmpty()
  {
    // True until the first write; write always adds at least one record.
    return _recordPos == 0;
  }

  public void write(HtmlPart htmlPart)
  {
    // Resets positions only. The arrays keep their grown size and old contents are overwritten.
    _renderResultPos = 0;
    _recordPos = 0;
    append(htmlPart);
  }

  public List<HtmlPart> findDifferences(HtmlPart rootHtmlPart, ClientChangeTracker clientChangeTracker)
  {
    List<HtmlPart> partsToRender = new ArrayList<>();
    topDownDiff(partsToRender, 0, rootHtmlPart, clientChangeTracker);
    return partsToRender;
  }

  /*
   * Add the HTML Part to this cache's records.  Recurse over its children.
   */
  private void append(HtmlPart htmlPart)
  {
    int startIndex = _renderResultPos;
    copyToRenderResult(htmlPart.getStart());
    int midIndex = _renderResultPos;
    copyToRenderResult(Strings.nullToEmpty(htmlPart.getEnd()));
    int endIndex = _renderResultPos;
    // Must come after both copies, because the ID is looked up in this part's own start and end
    // text.
    int idIndex = findId(htmlPart.getRenderId(), startIndex, endIndex);

    List<HtmlPart> children = htmlPart.getChildren();
    int childCount = children.size();

    int recordStart = _recordPos;
    growRecords(RECORD_SIZE);
    _records[recordStart + START_INDEX] = startIndex;
    _records[recordStart + MID_INDEX] = midIndex;
    _records[recordStart + END_INDEX] = endIndex;
    _records[recordStart + ID_INDEX] = idIndex;
    _records[recordStart + CHILD_COUNT] = childCount;
    _recordPos = recordStart + RECORD_SIZE;

    for (HtmlPart child : children)
    {
      append(child);
    }
    // Set after the children are appended, so it points just past the whole subtree. topDownDiff
    // uses it to skip to the next sibling.
    _records[recordStart + NEXT_RECORD] = _recordPos;
  }

  /**
   * Scan the cached HTML text between startIndex and endIndex for the render id followed by a quote.
   *
   * @return the index of the id in this HTML Part or -1 if there is no id
   * @throws IllegalStateException if the id is not found
   */
  private int findId(String renderId, int startIndex, int endIndex)
  {
    if (renderId == null)
    {
      return -1;
    }

    int len = renderId.length();
    char firstChar = renderId.charAt(0);
    for (int i = startIndex; i < endIndex - (len + 1); i++)
    {
      if (_renderResult[i] == firstChar && isQuote(_renderResult[i + len]))
      {
        int matchIndex = 1;
        while (true)
        {
          if (matchIndex >= len)
          {
            return i;
          }
          if (renderId.charAt(matchIndex) != _renderResult[i + matchIndex])
          {
            i += len;
            break;
          }
          matchIndex++;
        }
      }
    }
    throw new IllegalStateException("HTML did not contain specified id: " + renderId);
  }

  private void growRecords(int inc)
  {
    if (_recordPos + inc > _records.length)
    {
      // Doubles, or grows to the exact need when that is larger. For example, 8192 ints needing
      // 8198 become 16384. The render buffer below grows the same way.
      int newLength = Math.max(_records.length * 2, _recordPos + inc);
      int[] newArray = new int[newLength];
      System.arraycopy(_records, 0, newArray, 0, _recordPos);
      _records = newArray;
    }
  }

  private void copyToRenderResult(String s)
  {
    int len = s.length();
    growRenderResult(len);
    s.getChars(0, len, _renderResult, _renderResultPos);
    _renderResultPos += len;
  }

  private void growRenderResult(int inc)
  {
    if (_renderResultPos + inc > _renderResult.length)
    {
      int newLength = Math.max(_renderResult.length * 2, _renderResultPos + inc);
      char[] newArray = new char[newLength];
      System.arraycopy(_renderResult, 0, newArray, 0, _renderResultPos);
      _renderResult = newArray;
    }
  }

  /**
   * Compute a diff between this HTML cache and the specified HTML structure.
   *
   * @param differentParts the list of part elements having different HTML text or
   * substructure, or that have changed on the client side as per change tracking info.
   * @param record the current node record of this HTML cache
   * @param right the HTML Part structure being compared against this cache
   * @param clientChangeTracker the client-side change info
   * @return true if the subtree matched or its differences were covered by parts added to differentParts
   */
  private boolean topDownDiff(List<HtmlPart> differentParts, int record, HtmlPart right, ClientChangeTracker clientChangeTracker)
  {
    // matches() has checked that child counts are equal, so walking the children by NEXT_RECORD
    // stays inside this record's subtree.
    if (matches(record, right) && !clientChangeTracker.hasChangedOnClient(right.getRenderId()))
    {
      // So far, this part matches the cache record
      int preChildDiffCount = differentParts.size();

      // Visit each child of this cache record, compare each with the same indexed child in the "right" structure
      int childRecord = record + RECORD_SIZE;
      List<HtmlPart> children = right.getChildren();
      for (HtmlPart rightChild : children)
      {
        if (!topDownDiff(differentParts, childRecord, rightChild, clientChangeTracker))
        {
          // There was a change in the subtree downward from the current "right" node, so any previous diffs therein that were collected are superfluous
          // Zap 'em!
          int newDiffCount = differentParts.size();
          if (newDiffCount != preChildDiffCount)
          {
            // Smaller diffs already collected for earlier siblings are dropped. Either this whole
            // node is sent, or the failure passes up to an ancestor with a matching ID.
            differentParts.subList(preChildDiffCount, newDiffCount).clear();
          }
          // Note even though our subtree is different our current record could have the same id and this we might set the highest level. 
          if (!Strings.isNullOrEmpty(right.getRenderId()) && idMatches(record, right.getRenderId()))
          {
            differentParts.add(right);
            return true;
          }
          return false;
        }
        childRecord = _records[childRecord + NEXT_RECORD];
      }

      // the subtree is the same, OR had diffs which were replaced by this diff
      return true;
    }
    else
    {
      /*
                          * The current node either does not match the cache record or has changed on the client.
                          * Try to match the id if we have one, replacing the corresponding subtree
                          * of this HTML cache.
                          */
      if (!Strings.isNullOrEmpty(right.getRenderId()) && idMatches(record, right.getRenderId()))
      {
        differentParts.add(right);
        return true;
      }
      return false;
    }
  }

  /**
   * True if this HTML cache record's has the same id, start, end, and number of children as the
   * specified HTML part.
   */
  private boolean matches(int record, HtmlPart part)
  {
    return idMatches(record, part.getRenderId()) &&
                   _records[record + CHILD_COUNT] == part.getChildren().size() &&
                   regionMatches(part.getStart(), _records[record + START_INDEX], _records[record + MID_INDEX]) &&
                   regionMatches(Strings.nullToEmpty(part.getEnd()), _records[record + MID_INDEX], _records[record + END_INDEX]);
  }

  private boolean idMatches(int record, String renderId)
  {
    // Guards reads past the last written record, including the case of an empty cache.
    if (record >= _recordPos)
    {
      return false;
    }

    int idIndex = _records[record + ID_INDEX];
    boolean nullRenderId = renderId == null;

    // A null ID matches only a record stored without one, and a record with no ID matches only a
    // null ID.
    if (nullRenderId != idIndex < 0)
    {
      return false;
    }

    if (nullRenderId)
    {
      return true;
    }

    int len = renderId.length();
    for (int i = 0; i < len; i++)
    {
      if (_renderResult[idIndex + i] != renderId.charAt(i))
      {
        return false;
      }
    }

    // The trailing quote requirement stops "a1" from matching a stored "a12".
    return isQuote(_renderResult[idIndex + len]);
  }

  private boolean regionMatches(String s, int startIndex, int endIndex)
  {
    int len = s.length();
    if (len != endIndex - startIndex)
    {
      return false;
    }
    for (int i = 0; i < len; i++)
    {
      if (_renderResult[startIndex + i] != s.charAt(i))
      {
        return false;
      }
    }
    return true;
  }

  private boolean isQuote(char c)
  {
    return c == '"' || c == '\'';
  }
}
