package com.Ixmetia.i7_MVSHD.codeconfigure;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * UTF-8 conversions for the ability XML exchanged with the device.
 */
public class StringByteUtils {

	public static String byteTOString(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "UTF-8");
	}

	public static InputStream StringTOInputStream(String str) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(str.getBytes("UTF-8"));
	}
}
