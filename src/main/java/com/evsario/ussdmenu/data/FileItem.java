/*
 * A menu entry read from a "file" element inside a list, holding its path and code attributes for
 * other code to use; getIntent returns null.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class FileItem extends MenuItem
{
  public static final String XML_TAG = "file";
  private static final String TAG = FileItem.class.getName();

  private CharSequence path;
  private CharSequence code;

  @Override
  protected void parseAttribute (CharSequence tag, CharSequence lang, CharSequence attribute)
  {
    // Base attributes are parsed first, so id, title and image work for file entries too.
    super.parseAttribute (tag, lang, attribute);
    if ("path".contentEquals (tag))
    {
      path = attribute;
    } else if ("code".contentEquals (tag))
    {
      code = attribute;
    }
  }

  public CharSequence getPath()
  {
    return path;
  }

  public CharSequence getCode()
  {
    return code;
  }

  @Override
  public Intent getIntent (Context context)
  {
    return null;
  }
}
