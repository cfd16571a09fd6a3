/*
 * A background thread that sends one HTTP GET to a URL supplied by the subclass, using the given
 * client and user agent, and reads the whole response body. The body is gunzipped when the content
 * type says gzip. The listener is called from the finally block on this thread, so it runs after
 * success, after a non-200 status and after an exception. Any UI work it does must be moved to the
 * main thread by the listener itself.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import com.evsario.sa.alt.SAAltApplication;

import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpDownloader extends Thread
{
  private static final String TAG = HttpDownloader.class.getName();

  private HttpClient client;
  private String userAgent;
  private byte[] data;
  private OnDownloadCompleteListener listener = null;

  public interface OnDownloadCompleteListener
  {
    void OnDownloadComplete (byte[] data);
  }

  public HttpDownloader (HttpClient client, String userAgent, OnDownloadCompleteListener listener)
  {
    this.client = client;
    this.userAgent = userAgent;
    this.listener = listener;
  }

  public void run ()
  {
    try
    {
      SAAltApplication.GAdispatch();
      HttpRequestBase req = new HttpGet (getRequestUrl());
      Log.v (TAG, String.format ("Url: %s", req.getURI().toASCIIString()));
      req.setHeader ("User-Agent", userAgent);

      HttpResponse rs = client.execute (req);
      HttpEntity entity = rs.getEntity ();

      Log.d (TAG, String.format ("Status: %s", rs.getStatusLine().toString()));
      // A body is kept only when there is an entity and the status is 200; any other status gives
      // null.
      if (entity != null && rs.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
      {
        data = isGzipped(entity) ? FileCache.readFull(new GZIPInputStream(entity.getContent())) : FileCache.readFull(entity.getContent ());
      } else
      {
        data = null;
      }
      if (entity != null)
        entity.consumeContent();
    } catch (Exception e)
    {
      Log.e (TAG, Log.getStackTraceString(e));
    } finally
    {
      if (listener != null)
      {
        listener.OnDownloadComplete(data);
      }
    }
  }

  private boolean isGzipped(HttpEntity entity)
  {
    // Only the exact content type "application/x-gzip" (any case) triggers decompression;
    // Content-Encoding is not checked.
    return entity.getContentType() != null && "application/x-gzip".equalsIgnoreCase(entity.getContentType().getValue());
  }

  protected abstract String getRequestUrl ();

}
