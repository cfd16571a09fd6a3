/*
 * Base for each node of the menu tree parsed from XML. It reads element attributes into an id, an
 * image and per-language maps for title, description and price, and subclasses extend
 * parseAttribute to read their own attributes. parseElements scans a document and returns an
 * operator, group or list root, which then parses its own children. Text lookups fall back to the
 * default language, search checks the text of every language, and getParents and getGAPath follow
 * parent links up to the root.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evsario.sa.alt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MenuItem
{
  public static final String DEFAULT_LANGUAGE = "default";
  /**
   * Set when the item is added to a ParentItem; null marks a root.
   */
  private ParentItem parent = null;
  private int id;
  private CharSequence image;
  /**
   * Keyed by language code; attributes without a language suffix are stored under
   * DEFAULT_LANGUAGE.
   */
  private HashMap<CharSequence, CharSequence> title = new HashMap<CharSequence, CharSequence> ();
  private HashMap<CharSequence, CharSequence> description = new HashMap<CharSequence, CharSequence> ();
  private HashMap<CharSequence, CharSequence> price = new HashMap<CharSequence, CharSequence> ();

  private static final String TAG = MenuItem.class.getName ();

  /**
   * Subclasses call this first: it reads every attribute and then advances one event, so their
   * loops start on the first child event, or on the end tag of an empty element.
   */
  public MenuItem parse (XmlPullParser parser) throws XmlPullParserException, IOException
  {
    int count = parser.getAttributeCount ();
    for (int attrs = 0; attrs < count; attrs++)
    {
      String tag = parser.getAttributeName (attrs);
      String attribute = parser.getAttributeValue (attrs);

      // attribute names like "title.en" carry the language after the last dot
      CharSequence lang = MenuItem.DEFAULT_LANGUAGE;
      // Example: "title.en" gives tag "title" and lang "en"; "a.b.c" splits at the last dot into
      // "a.b" and "c".
      if (tag.contains ("."))
      {
        int h = tag.lastIndexOf ('.');
        lang = tag.substring (h + 1);
        tag = tag.substring (0, h);
      }

      parseAttribute (tag, lang, attribute);
    }

    parser.next ();
    return this;
  }

  protected void parseAttribute (CharSequence tag, CharSequence lang, CharSequence attribute)
  {
    if ("id".contentEquals (tag))
    {
      try
      {
        // A non-numeric id is stored as 0.
        id = Integer.parseInt (attribute.toString ());
      } catch (Exception e)
      {
        id = 0;
      }
    } else if ("image".contentEquals (tag))
    {
      image = attribute;
    } else if ("title".contentEquals (tag))
    {
      // A repeated attribute for the same language replaces the earlier value.
      title.put (lang, attribute);
    } else if ("description".contentEquals (tag))
    {
      description.put (lang, attribute);
    } else if ("price".contentEquals (tag))
    {
      price.put (lang, attribute);
    }
  }

  public int getId ()
  {
    return id;
  }

  public CharSequence getImage ()
  {
    return image;
  }

  public CharSequence getTitle (CharSequence lang)
  {
    // Falls back to the default-language title, and returns null if that is missing too.
    return title.containsKey (lang) ? title.get (lang) : title.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public CharSequence getTitle ()
  {
    return title.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public CharSequence getDescription (CharSequence lang)
  {
    return description.containsKey (lang) ? description.get (lang) : description.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public CharSequence getDescription ()
  {
    return description.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public CharSequence getPrice (CharSequence lang)
  {
    return price.containsKey (lang) ? price.get (lang) : price.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public CharSequence getPrice ()
  {
    return price.get (MenuItem.DEFAULT_LANGUAGE);
  }

  public ParentItem getParent ()
  {
    return parent;
  }

  public void setParent (ParentItem parent)
  {
    this.parent = parent;
  }

  abstract public Intent getIntent (Context context);

  /**
   * Each matching start tag replaces result, so in a document with several roots the last one is
   * returned; null is returned when none is found.
   */
  public static ParentItem parseElements (XmlPullParser parser) throws XmlPullParserException, IOException
  {
    int eventType = parser.getEventType ();
    ParentItem result = null;
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      if (eventType == XmlPullParser.START_TAG)
      {
        String tag = parser.getName ();

        if ("operator".equalsIgnoreCase (tag))
        {
          result = (ParentItem) new OperatorItem ().parse (parser);
        } else if (GroupItem.XML_TAG.equalsIgnoreCase (tag))
        {
          result = (ParentItem) new GroupItem ().parse (parser);
        } else if (ListItem.XML_TAG.equalsIgnoreCase (tag))
        {
          result = (ParentItem) new ListItem ().parse (parser);
        }
      }

      eventType = parser.next ();
    }

    return result;
  }

  /**
   * Maps XmlPullParser event constants to names for debug logging; unknown codes give "Unknown".
   */
  static protected String getEventName (int eventType)
  {
    String s;
    switch (eventType)
    {
      case XmlPullParser.START_DOCUMENT:
        s = "START_DOCUMENT";
        break;
      case XmlPullParser.END_DOCUMENT:
        s = "END_DOCUMENT";
        break;
      case XmlPullParser.START_TAG:
        s = "START_TAG";
        break;
      case XmlPullParser.END_TAG:
        s = "END_TAG";
        break;
      case XmlPullParser.TEXT:
        s = "TEXT";
        break;
      case XmlPullParser.CDSECT:
        s = "CDSECT";
        break;
      case XmlPullParser.ENTITY_REF:
        s = "ENTITY_REF";
        break;
      case XmlPullParser.COMMENT:
        s = "COMMENT";
        break;
      case XmlPullParser.DOCDECL:
        s = "DOCDECL";
        break;
      default:
        s = "Unknown";
        break;
    }
    return s;
  }

  protected static void logPosition (String tag, XmlPullParser parser, String prefix)
  {
    try
    {
      // Exceptions from the parser while logging are printed, not rethrown.
      Log.d (tag, String.format ("%s: %s %s", prefix, parser.getName (), getEventName (parser.getEventType ())));
    } catch (Exception e)
    {
      e.printStackTrace ();
    }
  }

  /**
   * Default icons for branch items; subclasses such as ActivityItem return their own.
   */
  public int getIconResource ()
  {
    return R.drawable.ic_group;
  }

  public int getWidgetIconResource ()
  {
    return R.drawable.ic_wt_group;
  }

  public boolean isLeaf ()
  {
    return false;
  }

  /**
   * Case-insensitive substring match over the titles of every language; an empty lookup matches
   * any item that has at least one title.
   */
  public boolean isMatchTitle (CharSequence lookup)
  {
    boolean result = false;
    for (CharSequence titleValue : title.values())
    {
      if (titleValue.toString().toLowerCase().contains(lookup.toString().toLowerCase()))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  public boolean isMatchDescription (CharSequence lookup)
  {
    boolean result = false;
    for (CharSequence descriptionValue : description.values())
    {
      if (descriptionValue.toString().toLowerCase().contains(lookup.toString().toLowerCase()))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Example: item C in group B under root A gives [A, B, C].
   */
  public MenuItem[] getParents ()
  {
    // root first, this item last
    ArrayList<MenuItem> result = new ArrayList<MenuItem> ();
    ParentItem parent = getParent();
    while (parent != null)
    {
      result.add(0, parent);
      parent = parent.getParent();
    }
    result.add(this);

    return result.toArray(new MenuItem[result.size()]);
  }

  /**
   * Joins the default-language titles along that path with '/', for example "A/B/C".
   */
  public String getGAPath ()
  {
    StringBuilder sb = new StringBuilder ();
    MenuItem[] parents = getParents();
    for (MenuItem parent : parents)
    {
      sb.append (parent.getTitle()).append('/');
    }
    // Drops the trailing separator added after the last title.
    if (sb.length() > 0)
      sb.deleteCharAt (sb.length () - 1);

    return sb.toString ();
  }
}
