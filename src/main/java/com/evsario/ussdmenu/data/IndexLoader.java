/*
 * A thread that downloads the index XML from the application's index URL with the shared HTTP
 * client and parses it into a menu tree through MenuItem.parseElements. Network and parse errors
 * are logged and not rethrown.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import com.evsario.ussdmenu.UssdMenuApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IndexLoader extends Thread
{
  private static final String TAG = IndexLoader.class.getName ();

  UssdMenuApplication application = UssdMenuApplication.getInstance ();

  public void run ()
  {
    try
    {
      HttpRequestBase req = new HttpGet (application.getIndexFileUrl ());
      HttpResponse response = application.getHttpClient ().execute (req);
      HttpEntity entity = response.getEntity ();
      if (entity != null)
      {
        XmlPullParser parser = XmlPullParserFactory.newInstance ().newPullParser ();
        // A null encoding lets the pull parser detect the encoding from the document.
        parser.setInput (entity.getContent (), null);
        // The cast expects a list at the root; a null result casts without error, but an operator
        // or group root throws ClassCastException, which the catch below logs.
        ListItem item = (ListItem) MenuItem.parseElements (parser);
        entity.consumeContent ();
      }
    } catch (Exception e)
    {
      Log.e (TAG, Log.getStackTraceString (e));
    }
  }

}
