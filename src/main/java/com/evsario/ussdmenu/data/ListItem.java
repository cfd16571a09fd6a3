/*
 * Parses a "list" element, adding an OperatorItem child for each operator element and a FileItem
 * child for each file element and skipping other tags. The loop ends at the list's closing tag or
 * at the end of the document, with the parser left on that event.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListItem extends ParentItem
{
  public static final String XML_TAG = "list";
  private static final String TAG = ListItem.class.getName();

  @Override
  public MenuItem parse (XmlPullParser parser) throws XmlPullParserException, IOException
  {
    super.parse (parser);
    int eventType = parser.getEventType ();
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      // The end-tag name match is case-sensitive, while the start-tag checks below ignore case.
      if (eventType == XmlPullParser.END_TAG && parser.getName ().equals ("list"))
      {
        break;
      }
      if (eventType == XmlPullParser.START_TAG)
      {
        String tag = parser.getName ();
        if ("operator".equalsIgnoreCase (tag))
        {
          add (new OperatorItem ().parse (parser));
        } else if (FileItem.XML_TAG.equalsIgnoreCase (tag))
        {
          add (new FileItem ().parse (parser));
        }
      }

      eventType = parser.next ();
      // Tested again right after advancing so the closing tag stops the loop before the next pass.
      if (eventType == XmlPullParser.END_TAG && parser.getName ().equals ("list"))
      {
        break;
      }
    }

    return this;
  }
}
