/*
 * Static file, text, network, parsing and zip helpers with no shared state beyond one empty array;
 * the string overloads of file and resource reading decode the byte overloads' output, and errors
 * mostly turn into null, "", false or partial results. The two URL readers return null for a URL
 * shorter than 8 characters but "" when the request or read fails, so callers can tell the two
 * cases apart. readZip and writeZip convert between a zip archive in memory and a name-to-bytes
 * map.
 */
package com.fennenex.comm.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers. Most methods swallow exceptions and report failure as null, "", false or an
 * empty result instead of throwing.
 */
public class Util {
	/**
	 * Only static members, so no instances are made.
	 */
	private Util() {}
	
	/**
	 * Sizes the buffer from the file length and issues a single read; null means the file could
	 * not be opened or read.
	 */
	public static byte[] loadFromFile(File f) {
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(f);
			byte[] result = new byte[(int)f.length()];
			fis.read(result);
			return result;
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * A null charset decodes with the platform default; an unknown charset name returns null.
	 */
	public static String loadFromFile(String charset, File f) {
		byte[] data = loadFromFile(f);
		
		if (data == null) {
			return null;
		}
		
		try {
			if (charset == null) {
				return new String(data);
			} else {
				return new String(data, charset);
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A null charset encodes with the platform default; an unknown charset or null data returns
	 * false instead of throwing.
	 */
	public static boolean saveToFile(String data, String charset, File f) {
		try {
			byte[] d = charset == null ? data.getBytes() : data.getBytes(charset);
			return saveToFile(d, f);
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean saveToFile(byte[] data, File f) {
		FileOutputStream fos = null;
		// A close failure also counts as failure, since buffered bytes may not have reached the
		// file.
		boolean saved = false;
		
		try {
			fos = new FileOutputStream(f);
			fos.write(data);
			saved = true;
		} catch (Exception ex) {
			
		}

		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				saved = false;
			}
		}
		return saved;
	}
	
	/**
	 * Shared empty result for null or empty input, and the type hint for toArray.
	 */
	static String[] EMPTY_STR = new String[0];
	/**
	 * <p>将字符串 src 以 gap 分割</p>
	 */
	public static String[] splitString(String src, char gap, int ns) {
		// Null or empty input returns the empty array, not ns blank strings.
		if (src == null || src.length() <= 0) {
			return EMPTY_STR;
		}
		
		// The result always has exactly ns slots: with ns = 2, "x;y;z" and ';' gives [x, y], and
		// with ns = 4 it gives [x, y, z, ""].
		final String[] result = new String[ns];
		
		int idx = 0;
		for (int i = 0; i < src.length() && idx < ns; i++) {
			int e = src.indexOf(gap, i);
			if (e < 0) {
				e = src.length();
			}
			
			result[idx ++] = src.substring(i, e); 
			// Jumps to the gap; the loop's i++ then steps past it.
			i = e;
		}
		
		while (idx < ns) {
			result[idx ++] = "";
		}
		
		return result;
	}
	
	/**
	 * <p>将字符串 src 以 gap 分割</p>
	 */
	public static String[] splitString(String src, char gap) {
		if (src == null || src.length() <= 0) {
			return EMPTY_STR;
		}
		
		final ArrayList<String> list = new ArrayList<>();
		
		// Adjacent gaps give empty pieces, but a trailing gap adds none: "a,b,,c" gives [a, b, "",
		// c] while "a," gives [a].
		for (int i = 0; i < src.length(); i++) {
			int e = src.indexOf(gap, i);
			if (e < 0) {
				e = src.length();
			}
			
			list.add(src.substring(i, e));
			i = e;
		}
		
		return list.toArray(EMPTY_STR);
	}
	
	public static String[] splitString(String src, String gap) {
		if (src == null || src.length() <= 0) {
			return EMPTY_STR;
		}
		
		final ArrayList<String> list = new ArrayList<>();
		final int gl = gap.length();
		
		// i += gl moves past the whole gap after i is set to its start: "a::b" with "::" gives [a,
		// b].
		for (int i = 0; i < src.length(); i += gl) {
			int e = src.indexOf(gap, i);
			if (e < 0) {
				e = src.length();
			}
			
			list.add(src.substring(i, e));
			i = e;
		}
		
		return list.toArray(EMPTY_STR);
	}
	
	/**
	 * <p>根据 URL 取得对应文本数据</p>
	 * 
	 * @param url URL 字符串
	 * @return 读取到的文本
	 */
	public static String getStringByURL(String url) {
		return getStringByURL(url, null);
	}

	/**
	 * <p>根据 POST 方式提交数据到 URL 并取得对应文本数据</p>
	 * 
	 * @param url URL 字符串
	 * @param data 提交的数据
	 * @return 读取到的文本
	 */
	public static String getStringByURLPost(String url, byte[] data) {
		return getStringByURLPost(url, data, null);
	}
	
	/**
	 * <p>根据 POST 方式提交数据到 URL 并取得对应文本数据</p>
	 * 
	 * @param url URL 字符串
	 * @param data 提交的数据
	 * @param defCharset 默认使用的字符集
	 * @return 读取到的文本
	 */
	public static String getStringByURLPost(String url, byte[] data, String defCharset) {
		// The data is written to the request body before the response is read, and the response is
		// collected in 16 KB chunks.
		if (url == null || url.length() < 8) {
			return null;
		}
		
		InputStream is = null;
		OutputStream os = null;
		
		try {
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			uc.setDoOutput(true);
			os = uc.getOutputStream();
			os.write(data);
			
			is = uc.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n = 0;
			
			while ((n = is.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
				
			// A null defCharset decodes with the platform default.
			if (defCharset != null) {
				return new String(baos.toByteArray(), defCharset);
			} else {
				return new String(baos.toByteArray());
			}
			
		} catch (Exception e) {
			return "";
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * <p>根据 URL 取得对应文本数据</p>
	 * 
	 * @param url URL 字符串
	 * @param defCharset 默认使用的字符集
	 * @return 读取到的文本
	 */
	public static String getStringByURL(String url, String defCharset) {
		if (url == null || url.length() < 8) {
			return null;
		}
		
		InputStream is = null;
		
		try {
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			// 20-second limits on both connecting and reading, so a stalled server yields ""
			// rather than blocking.
			uc.setConnectTimeout(20000);
			uc.setReadTimeout(20000);
			is = uc.getInputStream();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n = 0;
			
			while ((n = is.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
				
			if (defCharset != null) {
				return new String(baos.toByteArray(), defCharset);
			} else {
				return new String(baos.toByteArray());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * <p>将字符串中开始的 Int 提取出来</p>
	 * 
	 * @param s 待转换字符串
	 * @param i 起始位置指针
	 * @return 转换得数
	 */
	public static int getInt(String s, int i) {
		// Skips leading spaces, takes one optional '-', then reads digits until the first
		// non-digit: getInt("  -42px", 0) gives -42, and no digits gives 0. Digits beyond the int
		// range wrap with no error.
		if (s == null || s.length() <= i) return 0;
		int r = 0;
		int flag = 1;
		while (i < s.length() && s.charAt(i) == ' ')
			i ++;
		if (i < s.length() && s.charAt(i) == '-') {
			flag = -1;
			i ++;
		}
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return r * flag;
			} else {
				r *= 10;
				r += c - '0';
			}
			i ++;
		}
		return r * flag;
	}
	
	/**
	 * <p>将字符串中开始的 Long 提取出来</p>
	 * 
	 * @param s 待转换字符串
	 * @param i 起始位置指针
	 * @return 转换得数
	 */
	public static long getLong(String s, int i) {
		// Same parse as getInt but into a long; s must not be null, and an index past the end
		// gives 0.
		long r = 0;
		int flag = 1;
		while (i < s.length() && s.charAt(i) == ' ')
			i ++;
		if (i < s.length() && s.charAt(i) == '-') {
			flag = -1;
			i ++;
		}
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return r * flag;
			} else {
				r *= 10;
				r += c - '0';
			}
			i ++;
		}
		return r * flag;
	}
	
	/**
	 * <p>根据 Properties 文件读取配置信息</p>
	 */
	public static Properties getPropertiesByFile(File f) {
		// On any failure the Properties is returned anyway, empty or holding whatever loaded
		// before the error.
		Properties p = new Properties();
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(f);
			p.load(fis);
		} catch(Exception e){
			
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		
		return p;
	}
	
	/**
	 * <p>去除文本中的 HTML 标记信息</p>
	 */
	public static String html2Str(String html) {
		final StringBuilder sb = new StringBuilder();
		boolean lastSpace = false;
		
		// Text from '<' through the next '>' is dropped, and any run of control or space
		// characters becomes one space: "<b>Hi</b>\n\n there" gives "Hi there". A '<' with no
		// closing '>' drops the rest of the input.
		for (int i = 0; i < html.length() && i >= 0; i ++) {
			char c = html.charAt(i);
			if (c == '<') {
				i = html.indexOf(">", i);
				if (i < 0) {
					break;
				}
			} else if (c <= 32) {
				if (!lastSpace) {
					lastSpace = true;
					sb.append(' ');
				}
			} else {
				sb.append(c);
				lastSpace = false;
			}
		}
		
		return sb.toString();
	}
	
	public static byte[] getData(Class cls, String name) {
		InputStream ins = null;
		try {
			// A missing resource gives a null stream, so the read fails and null is returned.
			ins = cls.getResourceAsStream(name);
			ByteArrayOutputStream  baos = new ByteArrayOutputStream();
			int n = 0;
			while ((n = ins.read()) >= 0) {
				baos.write(n);
			}
			return baos.toByteArray();
			
		} catch (Exception e) {
			return null;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getString(Class cls, String name) {
		byte[] data = getData(cls, name);
		if (data == null) {
			return null;
		}
		try {
			// Resource bytes are always decoded as UTF-8.
			return new String(data, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static HashMap<String, byte[]> readZip(byte[] data) {
		HashMap<String, byte[]> r = new HashMap<String, byte[]>();
		// Null input returns null, and so does an archive with no readable entries.
		if (data == null) return null;
		
		byte[] buf = new byte[32768];
		
		ByteArrayInputStream ins = new ByteArrayInputStream(data);
		ZipInputStream zis = new ZipInputStream(ins);
		ZipEntry ze = null;
		ByteArrayOutputStream faos = new ByteArrayOutputStream();
		try {
			while ((ze = zis.getNextEntry()) != null) {
				final String name = ze.getName();
				
				int n = 0;
				// One buffer is reused for every entry; toByteArray copies its contents, so each
				// map value is separate. A repeated entry name keeps the last entry's bytes.
				faos.reset();
				while ((n = zis.read(buf)) > 0) {
					faos.write(buf, 0, n);
				}
				
				r.put(name, faos.toByteArray());
			}
		} catch(IOException e) {
			
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
			}
		}
		return r.size() > 0 ? r : null;
	}
	
	public static byte[] writeZip(HashMap<String, byte[]> map) {
		ZipOutputStream zos = null;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			zos = new ZipOutputStream(baos);
			final String[] ns = map.keySet().toArray(new String[0]);
			// Entries are written in sorted name order, so the same map always gives the same
			// entry order.
			Arrays.sort(ns);
			
			for (String n : ns) {
				final ZipEntry zp = new ZipEntry(n);
				zos.putNextEntry(zp);
				zos.write(map.get(n));
			}
			
		} catch (Exception e) {
			
		} finally {
			try {
				if (zos != null) {
					// Closing the zip stream writes the archive's closing directory, so the bytes
					// must be taken only after this; on an earlier failure the result may be an
					// incomplete archive.
					zos.close();
				}
			} catch (IOException e) {
				
			}
		}
		
		return baos.toByteArray();
	}
}
