/*
 * Wraps a ResourceBundle for lookups of messages, integers and icons, with a static cache so that
 * each bundle name is loaded once. Both constructors resolve a name through _getBundle, which
 * checks the cache, loads with the default locale and caches on success. A failed load leaves
 * m_bundle null and marks the instance as missing. The lookup methods then return fallbacks
 * instead of throwing: getString gives an empty string or placeholder text, getRawString null,
 * getInt a default.
 */
package com.ralnoro.codegen;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class CodegenResource 
{

	/**
	 * Shared by all instances, created lazily in getCachedBundle and never cleared.
	 */
	protected static Hashtable m_bundleCache;
	
	protected boolean m_bResourceFileMissing=false;
	
	protected String m_strResourceFileName;
	
	protected ResourceBundle m_bundle;

	public CodegenResource(String fileName){
		super();
		m_bundle = _getBundle(fileName);

	}
	
	/**
	 * Uses the PropertyBundle in the class's package: com.ralnoro.codegen.ColumnCG gives
	 * com.ralnoro.codegen.PropertyBundle.
	 */
	public CodegenResource(Class object){
		super();
		String objectName = object.getName();
		String packageName = objectName.substring(0, objectName.lastIndexOf('.'));

		m_bundle = _getBundle(packageName + ".PropertyBundle");
	
	}
	
	protected ResourceBundle getCachedBundle(String fileName)
	{
		if (m_bundleCache == null)
		{
			m_bundleCache = new Hashtable();
		}
		return((ResourceBundle)m_bundleCache.get(fileName));
	}
	
	/**
	 * Relies on getCachedBundle having created the map first, which _getBundle ensures by calling
	 * it before any load.
	 */
	protected void cacheBundle(String fileName, ResourceBundle bundle)
	{
		m_bundleCache.put(fileName, bundle);
	}
	
	protected ResourceBundle _getBundle(String fileName)
	{
		ResourceBundle cachedBundle = getCachedBundle(fileName);
		if (cachedBundle != null)
		{
			return(cachedBundle);
		}
		
		Locale defaultLocale = Locale.getDefault();

		ResourceBundle bundle;
		try
		{
			// If this load throws, PropertyResourceBundle is tried next. Only when both fail is
			// null returned, with nothing cached.
			bundle = ResourceBundle.getBundle(fileName, defaultLocale);
		}
		catch (Throwable exc)
		{
			try
			{
				bundle = PropertyResourceBundle.getBundle(fileName, defaultLocale);
			}
			catch (Throwable exc2)
			{
				m_bResourceFileMissing = true;
				return null;
			}
		}
		cacheBundle(fileName, bundle);
		m_strResourceFileName = fileName;
		return(bundle);
	}

	/**
	 * Returns an empty string when no bundle loaded. When the key lookup fails it returns "Missing
	 * resource" plus the key and prints a stack trace to stderr.
	 */
	public String getString(String key){
		String retVal= "";

		if (m_bundle == null) {
				try {
					throw new Throwable();
				}
				catch (Throwable t){
				}
						
		}else{
			if (!m_bResourceFileMissing) {
			
				try	{
					retVal = m_bundle.getString(key);
				}catch (Throwable t){
					retVal = "Missing resource " + key;
					System.err.println(retVal+". Have you copied your resources?");
					System.err.println("Missing resource is called from the following:");
					t.printStackTrace();
					
				}
			}
		}
		return retVal;
	}

  	/**
  	 * Like getString but trims the value, and returns null on any failure without printing.
  	 */
  	public String getRawString(String key){
		String retVal= null;


		if (m_bundle != null) {
			if (!m_bResourceFileMissing) {
				try {
					retVal = m_bundle.getString(key);	
					retVal = retVal.trim();
				} catch (Throwable t){
				}
			}
		}
		return retVal;
	}
	
	public int getInt(String key){
		return getInt(key,0);
	}

	/**
	 * Any failure, such as no bundle, a missing key or a non-numeric value, yields defaultValue.
	 */
	public int getInt(String key, int defaultValue){
		int retVal = 0;
		try {
			String tmp = m_bundle.getString(key);
			Integer I = new Integer(tmp);
			retVal = I.intValue();
		}catch (Throwable e){
			retVal = defaultValue;
		}
		return retVal;

	}

	/**
	 * The key text itself is parsed as hex image bytes, not looked up in the bundle; the literal
	 * "null" or any failure gives null.
	 */
	public ImageIcon getImageIcon(String key){
		ImageIcon retVal = null;
		try {
			String keyValue = key;
			byte[] imageData;
			if ("null".equals(keyValue))
			{
				retVal = null;
			}
			else
			{
				imageData = this.convertHexStringToByteArray(keyValue);
				retVal = new ImageIcon(imageData);
			}
		}catch(Throwable e){
		}
		return retVal;
	}

	/**
	 * Reads two hex digits per byte, so an even-length string is expected; "4F" gives one byte,
	 * 79.
	 */
	public byte[] convertHexStringToByteArray (String key)
	{
		byte[] arr = new byte[key.length()/2];
		
		int i = 0;
		int index = 0;
		int len = key.length();
		byte[] data = key.getBytes();
		
		while (i < len)
		{
			arr[index++] = convertHexCharsToByte(data[i],data[i+1]);
			i += 2;
		} 
	
		return arr;
	}
	
	/**
	 * The two sign flips cancel. With v1 as the first digit's value, ret is -(v1*16) - v2, so the
	 * result is v1*16 + v2. 'F','F' gives 255, which casts to -1. Lower-case letters are
	 * upper-cased first.
	 */
	protected byte convertHexCharsToByte (byte b1, byte b2)
	{
		 int v1 = 0;
		 int v2 = 0;
		 
		 if (b1 >= 'A')
		 	v1 = Character.toUpperCase(b1) - 'A' + 10;
		 else v1 = b1 - '0';
		 v1 = -v1;

		 if (b2 >= 'A')
			v2 = Character.toUpperCase(b2) - 'A' + 10;
		 else v2 = b2 - '0';

		 int ret = (v1*16) - v2;
		 	
		 return (byte)-ret;
	}	
	
	

	public String messageString(String key){

		String retVal = getString(key);

		return retVal;
	}

	/**
	 * Each argument's toString result fills the {n} placeholders through MessageFormat, so null
	 * arguments are not accepted.
	 */
	public String messageString(String key,Object arg0){
		
		Object[] args = { arg0.toString() };
		String msg = MessageFormat.format(getString(key),args);		

		return msg;

	}

	public String messageString(String key,Object arg0,Object arg1){
		Object[] args = { arg0.toString(),arg1.toString() };
		String msg = MessageFormat.format(getString(key),args);		
		return msg;

	}


	public String messageString(String key,Object arg0,Object arg1,Object arg2){
		Object[] args = { arg0.toString(),arg1.toString(),arg2.toString() };
		String msg = MessageFormat.format(getString(key),args);		
		return msg;

	}

	public String messageString(String key,Object arg0,Object arg1,Object arg2,Object arg3){
		Object[] args = { arg0.toString(),arg1.toString(),arg2.toString(),arg3.toString() };
		String msg = MessageFormat.format(getString(key),args);		
		return msg;

	}

	public String messageString(String key,Object arg0,Object arg1,Object arg2,Object arg3,Object arg4){
		Object[] args = { arg0.toString(),arg1.toString(),arg2.toString(),arg3.toString(),arg4.toString() };
		String msg = MessageFormat.format(getString(key),args);		
		return msg;

	}

	public String messageString(String key,Object arg0,Object arg1,Object arg2,Object arg3,Object arg4,Object arg5){
		Object[] args = { arg0.toString(),arg1.toString(),arg2.toString(),arg3.toString(),arg4.toString(),arg5.toString() };
		String msg = MessageFormat.format(getString(key),args);		
		return msg;

	}

	/**
	 * Needs a loaded bundle.
	 */
	public Enumeration getKeys()
	 {
		return m_bundle.getKeys();
	 }

 }
