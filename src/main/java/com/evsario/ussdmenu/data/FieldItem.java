/*
 * Describes a user-entered input field read from XML attributes: its key, type, bounds, default
 * value and allowed decimals. The type decides the Android input type, the layout that shows the
 * field, and how the bounds are applied: by value for numbers and by length for phone numbers.
 * setCurrentValue keeps a value only when it passes isValid and otherwise stores a sentinel, which
 * isValid() then checks. Values are stored and read back under the field key through the
 * application's field store.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;

import com.evsario.sa.alt.R;
import com.evsario.ussdmenu.UssdMenuApplication;

public class FieldItem extends MenuItem
{
  /**
   * Type codes set by parseAttribute from the "type" attribute; FIELD_TYPE_UNKNOWN gets plain text
   * input and no layout.
   */
  public static final int FIELD_TYPE_NUMBER = 1, FIELD_TYPE_PHONE = 2, FIELD_TYPE_UNKNOWN = -1;
  public static final String XML_TAG = "field";

  private static final String TAG = FieldItem.class.getName();

  private CharSequence key;
  private int fieldType;
  private long min, max;
  private CharSequence def;
  private int decimals;
  /**
   * Starts as the invalid sentinel, so a field is not valid until setCurrentValue accepts a value.
   */
  private CharSequence currentValue = "???";

  private static final String INVALID_CURRENT_VALUE = "???";

  @Override
  protected void parseAttribute (CharSequence tag, CharSequence lang, CharSequence attribute)
  {
    super.parseAttribute (tag, lang, attribute);
    // Base attributes such as id and title are handled first; the names below are compared
    // exactly, so case matters.
    if ("key".contentEquals (tag))
    {
      key = attribute;
    } else if ("min".contentEquals (tag))
    {
      min = getLong (attribute);
    } else if ("max".contentEquals (tag))
    {
      max = getLong (attribute);
    } else if ("default".contentEquals (tag))
    {
      def = attribute;
    } else if ("decimals".contentEquals (tag))
    {
      decimals = (int)getLong (attribute);
    } else if ("type".contentEquals (tag))
    {
      // "N" maps to phone and "I" to number; any other value gives FIELD_TYPE_UNKNOWN, which
      // isValid(CharSequence) accepts for any input.
      fieldType = "N".contentEquals(attribute) ? FieldItem.FIELD_TYPE_PHONE : "I".contentEquals(attribute)
        ? FieldItem.FIELD_TYPE_NUMBER : FieldItem.FIELD_TYPE_UNKNOWN;
    }
  }

  /**
   * Blank, decimal or otherwise unparsable text gives 0 instead of an exception.
   */
  private long getLong (CharSequence sequence)
  {
    long result = 0;

    try
    {
      result = Long.parseLong (sequence.toString());
    } catch (Exception ignored)
    {
    }

    return result;
  }

  public CharSequence getKey ()
  {
    return key;
  }

  public int getType ()
  {
    return fieldType;
  }

  public long getMin ()
  {
    return min;
  }

  public long getMax ()
  {
    return max;
  }

  public CharSequence getDefault ()
  {
    return def;
  }

  public int getDecimals ()
  {
    return decimals;
  }

  public int getInputType ()
  {
    int result = InputType.TYPE_CLASS_TEXT;

    switch (getType())
    {
      case FIELD_TYPE_NUMBER:
        result = InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        break;
      case FIELD_TYPE_PHONE:
        result = InputType.TYPE_CLASS_PHONE;
        break;
    }

    return result;
  }

  public boolean isValid (CharSequence value)
  {
    boolean result = true;

    switch (getType())
    {
      case FIELD_TYPE_NUMBER:
        result = checkNumber(value);
        break;
      case FIELD_TYPE_PHONE:
        result = checkPhone (value);
        break;
    }

    return result;
  }

  /**
   * Example with min 1, max 10 and decimals 2: "10.5" has integer part 10 and a non-zero fraction,
   * so it becomes 11 and fails the max; "9.99" becomes 10 and passes; "1.234" fails because it has
   * three decimals.
   */
  private boolean checkNumber (CharSequence value)
  {
    long number;
    String stringValue = value.toString();

    int dec = stringValue.indexOf('.');
    if (dec > -1)
    {
      number = getLong (value.subSequence(0, dec));
      if (number < getMin ()) return false;
      // The dot plus the digits after it may be at most decimals + 1 characters.
      if (stringValue.length() - dec > getDecimals() + 1)
      {
        return false;
      }

      // a non-zero fraction pushes the value past its integer part
      if (getLong (value.subSequence(dec + 1, value.length())) > 0)
      {
        // Moving one step away from zero means any non-zero fraction above max is rejected, even
        // when the integer part equals max.
        number += number >= 0 ? 1 : -1;
      }
    } else
      number = getLong (value);

    return number >= getMin () && number <= getMax ();
  }

  /**
   * Every character must be dialable according to PhoneNumberUtils, and min and max bound the
   * length, not the value.
   */
  private boolean checkPhone (CharSequence value)
  {
    int length = value.length();

    for (int i = 0; i < length; i ++)
    {
      if (!PhoneNumberUtils.isDialable(value.charAt(i)))
        return false;
    }

    return length >= getMin () && length <= getMax();
  }

  /**
   * Returns -1 for unknown types, so callers must check the result before inflating a layout.
   */
  public int getResourceLayout ()
  {
    int result = -1;

    switch (getType())
    {
      case FIELD_TYPE_NUMBER:
        result = R.layout.field_decimal;
        break;
      case FIELD_TYPE_PHONE:
        result = R.layout.field_select_number;
        break;
    }

    return result;
  }

  public void setCurrentValue (CharSequence currentValue)
  {
    // Rejected input is replaced by the sentinel, so the rejected text itself is not kept.
    this.currentValue = isValid(currentValue) ? currentValue : INVALID_CURRENT_VALUE;
  }

  public boolean isValid ()
  {
    // Compares against the sentinel object that the initializer and setCurrentValue assign.
    return currentValue != INVALID_CURRENT_VALUE;
  }

  public CharSequence getCurrentValue ()
  {
    return currentValue;
  }

  public CharSequence getHint (String language)
  {
    // Example: title "Amount" with min 1 and max 100 gives "Amount (1-100)".
    return String.format ("%s (%d-%d)", getTitle(language), getMin(), getMax());
  }

  public String getLastValue ()
  {
    // Requires a parsed key attribute; a null key throws NullPointerException here and in
    // saveCurrentValue.
    return UssdMenuApplication.getFieldValue (key.toString());
  }

  public void saveCurrentValue ()
  {
    // Writes under the same key that getLastValue reads.
    UssdMenuApplication.setFieldValue (key.toString(), currentValue.toString());
  }

  @Override
  public Intent getIntent (Context context)
  {
    return null;
  }
}
