/*
 * Parses a "group" element into a parent item. Nested groups are parsed recursively, and item,
 * phone, command and link elements become UssdSmsItem children; other tags are skipped. Parsing
 * stops at the group's closing tag or at the end of the document, and the parser is left on that
 * event for the caller.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupItem extends ParentItem
{
  public static final String XML_TAG = "group";
  private static final String TAG = GroupItem.class.getName();

  @Override
  public MenuItem parse (XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // The base parse reads the attributes and advances one event, so the loop starts on the
    // group's first child event.
    super.parse (parser);
    int eventType = parser.getEventType ();
    while (true)
    {
      if (eventType == XmlPullParser.START_TAG)
      {
        String tag = parser.getName ().toLowerCase ();
        if (GroupItem.XML_TAG.equalsIgnoreCase (tag))
        {
          // After add, eventType still holds the child's start tag, so the next parser.next()
          // continues from wherever the child's parse left the parser.
          add (new GroupItem ().parse (parser));
        } else if ("item".equalsIgnoreCase (tag) || "phone".equalsIgnoreCase (tag) ||
          "command".equalsIgnoreCase (tag) || "link".equalsIgnoreCase (tag))
        {
          add (new UssdSmsItem ().parse (parser));
        }
      }
      if (eventType == XmlPullParser.END_TAG && GroupItem.XML_TAG.equals (parser.getName ()))
      {
        break;
      }
      eventType = parser.next ();
      // The end tag is tested right after advancing so this group's closing tag ends the loop
      // before another pass.
      if (eventType == XmlPullParser.END_TAG && GroupItem.XML_TAG.equals (parser.getName ()))
      {
        break;
      }
      if (eventType == XmlPullParser.END_DOCUMENT)
      {
        break;
      }
    }
    return this;
  }
}
