/*
 * A menu leaf that opens a fixed Android activity, with a name, description and icon given to its
 * constructor instead of parsed from XML. isLeaf is always true, and getTitle and getDescription
 * ignore the requested language and return the constructor values.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class ActivityItem extends MenuItem
{
  private String name;
  private String description;

  private Class<?> activity;

  private int iconResource;

  public ActivityItem (String name, String description, Class<?> activity, int iconResource)
  {
    this.name = name;
    this.description = description;
    this.activity = activity;
    this.iconResource = iconResource;
  }

  @Override
  public Intent getIntent (Context context)
  {
    // The intent targets the stored activity class within the given context.
    return new Intent (context, activity);
  }

  @Override
  public boolean isLeaf ()
  {
    return true;
  }

  @Override
  public CharSequence getTitle (CharSequence lang)
  {
    return name;
  }

  @Override
  public CharSequence getDescription (CharSequence lang)
  {
    return description;
  }

  @Override
  public int getIconResource ()
  {
    return iconResource;
  }
}
