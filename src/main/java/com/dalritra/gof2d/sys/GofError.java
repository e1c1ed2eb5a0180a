/*
 * Keeps at most one pending message per error category, guarded by a single lock. SetError passes
 * every error to native OnError but stores only the first message until it is read. GetLastError
 * returns and removes that message, or "" when there is none.
 */
package com.dalritra.gof2d.sys;

import java.util.HashMap;
import java.util.Iterator;

public class GofError {
	public static final int GRAPHIC = 0;
	public static final int DEVICE = 1;	
	public static final int NETWORK = 2;
	public static final int INPUT = 3;
	public static final int FILE = 4;
	public static final int FONT = 5;
	public static final int ETC = 6;
	public static final int HTTP = 7;
	
	private static HashMap<Integer, String> errorMap = new HashMap<Integer, String>();
	
	private static Object errorLock = new Object();
	
	public static void SetError(int type, String message) {
		synchronized (errorLock) {
			OnError(type, message);
			// Later messages for a type that is already stored are dropped until GetLastError
			// removes the entry.
			if (!errorMap.containsKey(type)) {
				errorMap.put(type, message);
			}
		}
	}
	
	public static String GetLastError(int type) {
		String result = "";
		synchronized (errorLock) {
			if (errorMap.containsKey(type)) {
				result = errorMap.get(type);
				errorMap.remove(type);			
			}
		}
		return result;
	}
	
	public static String GetErrorAny() {
		String result = "";
		synchronized (errorLock) {
			// -1 stands for "no key" because every category value is non-negative; which key comes
			// first depends on HashMap order.
			int targetKey = -1;
			if (!errorMap.isEmpty()) {
				Iterator<Integer> iterator = errorMap.keySet().iterator();
				if (iterator.hasNext())
					targetKey = iterator.next();
			}
			
			if (targetKey < 0)
				result = "";
			else
				result = GofError.GetLastError(targetKey);
		}
		return result;
	}
	
	private native static void OnError(int type, String message);
}
