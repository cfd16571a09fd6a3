/*
 * A menu entry that names a language through its "lang" attribute and has the usual titles read
 * from XML. getDefaultLocale builds one in code for DEFAULT_LANGUAGE, titled with the
 * application's default language name.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.ussdmenu.UssdMenuApplication;

public class LocaleItem extends MenuItem
{
  public static final String XML_TAG = "locale";
  private static final String TAG = LocaleItem.class.getName();

  private CharSequence lang;

  @Override
  protected void parseAttribute (CharSequence tag, CharSequence lang, CharSequence attribute)
  {
    super.parseAttribute (tag, lang, attribute);
    if ("lang".contentEquals (tag))
    {
      this.lang = attribute;
    }
  }

  public CharSequence getLang()
  {
    return lang;
  }

  public static LocaleItem getDefaultLocale ()
  {
    LocaleItem result = new LocaleItem ();
    result.lang = DEFAULT_LANGUAGE;
    // Goes through parseAttribute so the name is stored in the base title map under the default
    // language.
    result.parseAttribute ("title", DEFAULT_LANGUAGE, UssdMenuApplication.getDefaultLanguageName());

    return result;
  }

  @Override
  public Intent getIntent (Context context)
  {
    return null;
  }
}
