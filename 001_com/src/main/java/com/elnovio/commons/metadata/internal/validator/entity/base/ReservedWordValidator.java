/*
 * Base for validators that report entity names and column names found in a set of reserved words.
 * The constructor loads the words once from resource files the subclass names. validate then
 * checks each persistent entity against that set, with the subclass choosing which fields count
 * and whether entity names are checked.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.io.BufferedClassResourceReaderFactory;
import com.elnovio.commons.io.IOUtil;
import com.elnovio.commons.io.LineBlock;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.util.CaseInsensitiveSet;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public abstract class ReservedWordValidator implements EntityValidator
{
  private final Set<String> _wordSet;

  protected ReservedWordValidator( boolean caseSensitiveLanguage )
  {
    // When the language is not case sensitive, lookups ignore case, so a listed word matches in
    // any case.
    _wordSet = caseSensitiveLanguage ? new HashSet<String>() : new CaseInsensitiveSet();

    // getReservedWordsFiles runs inside this constructor, before subclass field initializers, so
    // implementations must not depend on subclass instance fields.
    for ( String fileName : getReservedWordsFiles() )
    {
      // Uses the runtime class's package, so a subclass's files resolve beside the subclass
      // itself.
      String resourceName = getClass().getPackage().getName().replace('.', '/') + '/' + fileName;
      BufferedClassResourceReaderFactory streamFactory =
        new BufferedClassResourceReaderFactory(getClass(), resourceName);

      try
      {
        IOUtil.readLines(streamFactory, new LineBlock(){
          public void run(String line)
          {
            _wordSet.add(line.trim());
          }
        });
      }
      catch (IOException e)
      {
        // A missing or unreadable file makes construction fail instead of leaving a partial word
        // set.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Return the reserved words files, relative to this class's package.
   * Each line of a file holds one reserved word.
   */
  protected abstract String[] getReservedWordsFiles();


  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    if (!entity.isPersistent())
    {
      return;
    }

    if ( shouldCheckEntityNames() && _wordSet.contains(entity.getEntityName()))
    {
      errors.addError( getErrorMessage(entity.getEntityName()));
    }

    // Only fields declared on this entity are checked, and each field passing validateFieldData is
    // checked by its column name, not its field name.
    for (FieldNodeBase fd : entity.getDeclaredFields())
    {
      if (validateFieldData(fd))
      {
        if (_wordSet.contains(fd.getColumnName()))
        {
          errors.addError(getErrorMessage(fd.getColumnName()));
        }

      }
    }
  }


  protected abstract boolean validateFieldData(FieldNodeBase datas);

  protected abstract boolean shouldCheckEntityNames();


  public static String getErrorMessage(String columnName)
  {
    return columnName + " is a reserved word";
  }
}
