/*
 * Wraps a string-keyed map of mixed values with typed getters that return the stored value only on
 * an exact runtime class match, otherwise false, 0 or null.
 */
package com.solrofen.im.generic;

import java.util.HashMap;

public class GenericMap extends HashMap<String, Object>{

	public boolean getBoolean(String key){
		Object object = this.get(key);
		boolean value = false;
		// A non-Boolean value under the key yields false rather than a cast exception.
		if(object != null && object.getClass() == Boolean.class){
			value = (Boolean)object;
		}
		return value;
	}
	
	
	public void setBoolean(String key, boolean param){
		this.put(key, param);
	}
	
	public int getInt(String key){
		Object object = this.get(key);
		int value = 0;
		// Because the class must match exactly, a Long or Short stored here gives 0.
		if(null != object && object.getClass() == Integer.class){
			value = (Integer)object;
		}
		return value;
	}
	
	public void setInt(String key, int param){
		this.put(key, param);
	}
	public String getString(String key){
		Object object = this.get(key);
		String param = null;
		if(object != null && object.getClass() == String.class){
			param = (String)object;
		}
		return param;
	}
	
	public void setString(String key, String param){
		// A null leaves any earlier value for the key in place instead of removing it.
		if(param != null){
			this.put(key, param);
		}
		
	}
	public byte [] getBytes(String key){
		Object object = this.get(key);
		byte [] param = null;
		if(object != null && object.getClass() == byte[].class){
			// The stored array itself is returned, so changes by the caller show up in the map.
			param = (byte[])object;
		}
		return param;
	}
	
	public void setBytes(String key, byte[] param){
		// Empty arrays are skipped too, so the getter then returns null or an older value.
		if(null != param && param.length>0){
			this.put(key, param);
		}
	}
}
