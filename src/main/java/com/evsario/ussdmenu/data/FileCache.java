/*
 * Stores and returns byte blobs as files in the app cache directory, one file per key. initCache
 * must run before getContent, getFile or setContent, because they go through the single instance
 * it creates. The key builders join an operator name with the selected language for feed and offer
 * data, and with a fixed suffix for favourites and read offers. readFull reads a whole stream into
 * memory and is also used by the downloader.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.util.Log;

import com.evsario.ussdmenu.UssdMenuApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCache
{
  private static final String TAG = FileCache.class.getName();
  /**
   * volatile so that an instance set by initCache on one thread is seen by other threads; calling
   * initCache again replaces it.
   */
  private static volatile FileCache instance;

  static public final String OPERATOR_LIST_KEY = "list.key";
  static public final String OPERATOR_FILE_KEY = "operator.key";

  public static void initCache (Context context)
  {
    instance = new FileCache (context);
  }

  private File cacheDir;

  private FileCache (Context context)
  {
    cacheDir = context.getCacheDir ();
  }

  /**
   * Returns null both when the file is absent and when reading fails.
   */
  private byte[] getFileData (String key)
  {
    byte[] result = null;
    File f = new File (cacheDir, key);
    if (f.exists())
    {
      try
      {
        FileInputStream is = new FileInputStream (f);
        // readFull catches its own read errors and returns null, so a failed read gives null here
        // without reaching the catch block.
        result = readFull (is);
        is.close ();
      } catch (Exception ex)
      {
        Log.e (TAG, Log.getStackTraceString (ex));
        result = null;
      }
    }
    return result;
  }

  private File getFileHandle (String key)
  {
    File f = new File (cacheDir, key);
    return f.exists () ? f : null;
  }

  /**
   * An existing file with the same key is overwritten; after a write failure the file is deleted
   * and null is returned.
   */
  private File storeFileData (String key, byte[] data)
  {
    File f = new File (cacheDir, key);
    try (FileOutputStream os = new FileOutputStream (f))
    {
      os.write (data);
    } catch (Exception ex)
    {
      Log.e (TAG, Log.getStackTraceString (ex));
      f.delete ();
      f = null;
    }
    return f;
  }

  public static byte[] getContent (String key)
  {
    return instance.getFileData (key);
  }

  public static File getFile (String key)
  {
    return instance.getFileHandle (key);
  }

  public static File setContent (String key, byte[] data)
  {
    return instance.storeFileData (key, data);
  }

  /**
   * Reads until end of stream through a fixed-size buffer and returns null on an I/O error; the
   * stream is left open for the caller.
   */
  public static byte[] readFull (InputStream is)
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream ();
    byte[] b = new byte[0x3fc];
    int n;
    try
    {
      while ((n = is.read (b)) != -1)
        buf.write (b, 0, n);
    } catch (Exception e)
    {
      Log.e (TAG, Log.getStackTraceString (e));
      return null;
    }
    return buf.toByteArray ();
  }

  static public String getRssCacheKey (CharSequence operatorName)
  {
    // Example: operator "X" with selected language "en" gives the key "X.en.rss".
    return String.format ("%s.%s.rss", operatorName, UssdMenuApplication.getInstance().getSelectedLanguage());
  }

  static public String getOfferCacheKey (CharSequence operatorName)
  {
    return String.format ("%s.%s.offer", operatorName, UssdMenuApplication.getInstance().getSelectedLanguage());
  }

  /**
   * Favourites and read-offer keys leave out the language, so they stay the same when the language
   * changes.
   */
  static public String getFavoritesCacheKey (CharSequence operatorName)
  {
    return String.format ("%s.fav", operatorName);
  }

  static public String getReadOffersCacheKey (CharSequence operatorName)
  {
    return String.format ("%s.ofr", operatorName);
  }
}
