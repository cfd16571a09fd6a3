/*
 * Describes a leaf menu action that can send a USSD code, send an SMS, place a call or open a
 * link, filled from attributes during menu parsing. USSD and SMS text may hold placeholders of the
 * form |field~name|, which getFieldNames lists and the format methods replace with current values
 * of fields from the application's current operator. Call numbers and links are stored per locale
 * with a default-language fallback. The available actions decide the icon, and the intent launches
 * SendCommandActivity with the item's id.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evsario.sa.alt.R;
import com.evsario.sa.alt.SendCommandActivity;
import com.evsario.ussdmenu.UssdMenuApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class UssdSmsItem extends MenuItem {
	private static final String TAG = UssdSmsItem.class.getName();

	public static final String XML_TAG_ITEM = "item";
	public static final String XML_TAG_COMMAND = "command";
	public static final String XML_TAG_PHONE = "phone";
	public static final String XML_TAG_LINK = "link";

	/**
	 * Opening marker of a placeholder; the name runs to the next pipe, so |field~amount| names the
	 * field amount.
	 */
	public static final String FIELD_PREFIX = "|field~";
	
	private CharSequence smsAddress;
	private CharSequence smsText;
	private CharSequence ussd;
    /**
     * Keyed by the locale attribute so each language can have its own value; the getters fall back
     * to DEFAULT_LANGUAGE.
     */
    private HashMap<CharSequence, CharSequence> callNumber = new HashMap<CharSequence, CharSequence>();
	private HashMap<CharSequence, CharSequence> url = new HashMap<CharSequence, CharSequence>();

	@Override
    protected void parseAttribute(CharSequence name, CharSequence locale, CharSequence value) {
		// The base class handles its attributes first; the aliases below map two attribute names
		// onto one field, and a repeated attribute overwrites the previous value.
		super.parseAttribute(name, locale, value);
		if ("smsnum".contentEquals(name) || "smsaddress".contentEquals(name))
			smsAddress = value;
		else if ("sms".contentEquals(name) || "smstext".contentEquals(name))
			smsText = value;
		else if ("ussd".contentEquals(name))
			ussd = value;
		else if ("number".contentEquals(name))
			callNumber.put(locale, value);
		else if ("link".contentEquals(name))
			url.put(locale, value);
		
	}

	public CharSequence getUssd(){
		return ussd;
	}
	
	public boolean hasUssd(){
		return !TextUtils.isEmpty(ussd);
	}

	public boolean hasSms(){
		return !TextUtils.isEmpty(smsAddress);
	}

	public boolean hasCall(){
		return !callNumber.isEmpty();
	}
	
	public CharSequence getSmsAddress(){
		return smsAddress;
	}
	
	public CharSequence getSmsText(){
		return smsText;
	}
	
	public boolean isUssdHasParameters(){
		return (getUssd() != null && getUssd().toString().contains(FIELD_PREFIX));
	}
	
	public boolean isSMSHasParameters(){
		return (getSmsText() != null && getSmsText().toString().contains(FIELD_PREFIX));
	}
	
	public CharSequence getCallNumber(){
		return callNumber.get(DEFAULT_LANGUAGE);
	}
	
	public CharSequence getCallNumber(CharSequence locale){
		// A locale without its own number falls back to the default-language entry, which may
		// itself be absent and give null.
		return callNumber.containsKey(locale) ? callNumber.get(locale) : callNumber.get(DEFAULT_LANGUAGE);
	}
	
	public ArrayList<String> getFieldNames(){
		ArrayList<String> names = new ArrayList<String>();
		// USSD names come before SMS names, and a name used in both is listed once, in order of
		// first appearance.
		if (isUssdHasParameters()) addFieldNames(names, getUssd().toString());
		if (isSMSHasParameters()) addFieldNames(names, getSmsText().toString());
		return names;
	}
	
	private void addFieldNames(ArrayList<String> names, String commandItem){
		int start = -1, end;
		int extraLength = FIELD_PREFIX.length();
		// Each search starts one past the last placeholder, and the name ends at the first pipe
		// after the prefix, so *100*|field~amount|# yields amount.
		while ((start = commandItem.indexOf(FIELD_PREFIX, start+1)) != -1){
			end = commandItem.indexOf('|', start+extraLength);
			String fieldName = commandItem.substring(start + extraLength, end);
			
			if (!names.contains(fieldName))
				names.add(fieldName);
		}
	}
	
	public CharSequence getFormattedUssd(){
		if (isUssdHasParameters()){
			OperatorItem appCurrentOperator = UssdMenuApplication.getInstance().getOperator();
			
			StringBuffer command = new StringBuffer(getUssd());
			int start = -1, end;
			int extraLength = FIELD_PREFIX.length();
			// With field amount at 50, *100*|field~amount|# becomes *100*50#; an unknown field
			// leaves its placeholder in place and the search moves on from start+1.
			while ((start = command.indexOf(FIELD_PREFIX, start + 1) ) != -1){
				end = command.indexOf("|", start + extraLength);
				String fieldName = command.substring(start + extraLength, end);
				
				// replace the placeholder with the field's current value, if such a field exists
				FieldItem field = appCurrentOperator.getFieldByName(fieldName);
				if (field != null){
					command.replace(start, end+1, field.getCurrentValue().toString());
				}
			}
			return command;
		} else
			return getUssd();
	}
	
	public CharSequence getFormattedSms(){
		if (isSMSHasParameters()){
			OperatorItem appCurrentOperator = UssdMenuApplication.getInstance().getOperator();
			
			StringBuffer sms = new StringBuffer(getSmsText());
			int start = -1, end;
			int extraLength = FIELD_PREFIX.length();
			while ((start = sms.indexOf(FIELD_PREFIX, start+1)) != -1){
				end = sms.indexOf("|", start+extraLength);
				String fieldName = sms.substring(start + extraLength, end);
				
				FieldItem field = appCurrentOperator.getFieldByName(fieldName);
				if (field != null){
					sms.replace(start, end+1, field.getCurrentValue().toString());
				}
			}
			// Returns address and text joined by a pipe, unlike getFormattedSmsText, which returns
			// only the text.
			return String.format("%s|%s", getSmsAddress(), sms);
		} else 
			return String.format("%s|%s", getSmsAddress(), getSmsText());
	}
	
	public CharSequence getFormattedSmsText(){
		if (isSMSHasParameters()){
			OperatorItem appCurrentOperator = UssdMenuApplication.getInstance().getOperator();
			
			StringBuffer sms = new StringBuffer(getSmsText());
			int start = -1, end;
			int extraLength = FIELD_PREFIX.length();
			while ((start = sms.indexOf(FIELD_PREFIX, start+1)) != -1){
				end = sms.indexOf("|", start+extraLength);
				String fieldName = sms.substring(start + extraLength, end);
				
				FieldItem field = appCurrentOperator.getFieldByName(fieldName);
				if (field != null){
					sms.replace(start, end+1, field.getCurrentValue().toString());
				}
			}
			return sms;
		} else
			return getSmsText();
	}	
	
	public boolean hasUrl() {
		return !url.isEmpty();
	}
	
	public CharSequence getUrl(){
		return url.get(DEFAULT_LANGUAGE);
	}
	
	public CharSequence getUrl(CharSequence locale){
		return url.containsKey(locale) ? url.get(locale) : url.get(DEFAULT_LANGUAGE);
	}

    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, SendCommandActivity.class);
        // Only the item's id is passed, under the extra key id.
        intent.putExtra("id", getId());
        return intent;
    }

    @Override
    public int getIconResource() {
        // Priority order: a call beats a link, a link beats SMS plus USSD, then SMS alone;
        // anything else, including an item with no action, gets the USSD icon.
        return hasCall() ? R.drawable.ic_call :
                hasUrl() ? R.drawable.ic_link :
                        hasSms() && hasUssd() ?  R.drawable.ic_ussd_sms :
                                hasSms() ?  R.drawable.ic_sms : R.drawable.ic_ussd;

    }

    @Override
    public int getWidgetIconResource() {
        return hasCall() ? R.drawable.ic_wt_call :
                hasUrl() ? R.drawable.ic_wt_link :
                        hasSms() && hasUssd() ?  R.drawable.ic_wt_ussd_sms :
                                hasSms() ?  R.drawable.ic_wt_sms : R.drawable.ic_wt_ussd;
    }

    @Override
    public boolean isLeaf() {
        // Reports true for every instance, whatever its attributes.
        return true;
    }
}
