/*
 * Static helpers for Android UI code: masking parts of strings; checking phone numbers, passwords,
 * numbers, IP addresses and URL shapes; formatting money, thousands separators and byte sizes; and
 * reading query strings, JSON and map values with fallbacks. The helpers share no mutable state;
 * the only field is the constant alphabet. A few build on one another: addThousandsSeparator uses
 * removeCommas and isNumeric, and formatEditTextThousands rewrites an EditText through
 * addThousandsSeparator. Many return the input, or a default, on empty or unparseable input
 * instead of throwing.
 */
package com.nd.base.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
	/**
	 * 以星号替换字符串中间部分
	 * @param value 待替换的字符串，长度不超过8时不替换
	 * @param startIndex 从第几个开始替换
	 * @param maskLength 末尾保留不替换的字符数
	 * @return 替换之后的字符串
	 */
	public static String maskSegment(String value, int startIndex, int maskLength) {
		if( TextUtils.isEmpty(value) || value.length() <= 8 ) return value;
		try {
			StringBuilder sb = new StringBuilder(value);
			// The text from startIndex up to length minus maskLength becomes four stars, so
			// "1234567890" with 3 and 4 gives "123****7890". Indices that StringBuilder.replace
			// rejects throw, and the catch returns the value unchanged.
			sb.replace(startIndex, value.length() - maskLength, "****");
			return sb.toString();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 判断字符内容是否相同
	 */
	public static boolean isSameString(String src, String dest) {
		if( src == null ) return dest == null;
		return src.equals(dest);
	}

	private static boolean containsMatch(String inputStr, String regStr) {
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.find();
	}

	public static boolean isStringEqual(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		} else {
			return str1.equals(str2);
		}
	}
	
	public static String defaultIfEmpty(String value, String defaultValue) {
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}
	
	/**
	 * 保留首尾字符，中间以星号替换
	 */
	public static String maskMiddleChars(String value) {
		if (TextUtils.isEmpty(value)) return "";
		int len = value.length();
		if (len < 2) return value;
		StringBuilder sb = new StringBuilder();
		// Short values keep one char at each end and longer ones keep three, so "abcd" becomes
		// "a****d" and "13812345678" becomes "138****678".
		if (len <= 5) {
			sb.append(value.substring(0, 1));
			sb.append("****");
			sb.append(value.substring(len - 1, len));
		} else {
			sb.append(value.substring(0, 3));
			sb.append("****");
			sb.append(value.substring(len - 3, len));
		}
		return sb.toString();
	}
	
	/**
	 * 去除字符串中的逗号
	 */
	public static String removeCommas(String value) {
		if( TextUtils.isEmpty(value) ) return value;
		return value.replace(",", "");
	}
	
	/**
	 * 判断字符串是否为手机号码
	 */
	public static boolean isMobileNumber(String value) {
		if (TextUtils.isEmpty(value)) return false;
		// Only the length and the leading '1' are checked; the other characters are not required
		// to be digits.
		return (value.length() == 11) && value.substring(0, 1).equals("1");
	}
	
	/** 获取一个url中的host */
	public static String getHost(String url) {
		String host = null;
		try {
			// getHost returns null when the URI has no host, so the result is null both then and
			// when parsing fails.
			host = new URI(url).getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return host;
	}
	
	/**
	 * Is given string JSON Object?
	 */
	public static boolean isJsonObject(String text) {
		if( TextUtils.isEmpty(text) ) return false;
		// Only the outer shape is checked: optional spaces, then '{', anything, '}', and optional
		// spaces. The content is never parsed as JSON.
		Pattern pattern = Pattern.compile("^ *\\{[\\s\\S]*\\} *$");
		return pattern.matcher(text).matches();
	}
	
	public static String validatePassword(String password) {
		if (TextUtils.isEmpty(password)) return "请输入密码";
		else {
			if (password.length() < 6 || password.length() > 16) {
				return "请输入6到16位密码";
			} else {
				// The two lookaheads reject strings that are all digits or all letters, and the
				// class allows only ASCII letters and digits. The caller must compare the result
				// with "SUCC" to detect success.
				if (containsMatch(password, "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
					return "SUCC";
				} else {
					return "密码必须为数字和字母的组合";
				}
			}
		}
	}
	
	/** is string all digits */
	public static boolean isDigitsOnly(String str){
		if (TextUtils.isEmpty(str)) return false;
		Pattern pattern = Pattern.compile("[0-9]*");
		if( !pattern.matcher(str).matches() ) return false;
		return true;
	}
	
	/** is string digits form, including decimal and negative with '-' in prefix */
	public static boolean isNumeric(String value){
		if (TextUtils.isEmpty(value)) return false;
		if (value.startsWith("-")) {
			if( value.length() == 1 ) return false;
			value = value.substring(1);
		}
		int len = value.length();
		for (int i = 0; i < len; i++) {
			String c = String.valueOf(value.charAt(i));
			// After an optional leading '-' is stripped, each char must be a digit or '.'. Only
			// the character set is checked here.
			if ("0123456789.".indexOf(c) == -1) return false;
		}
		return true;
	}
	
	/** 判断是否为手机号码 */
	public static boolean isValidMobile(String value) {
		if (TextUtils.isEmpty(value)) return false;
		if (value.startsWith("1") && value.length() == 11) return true;
		return false;
	}
	
	/**
	 * mask mobile phone number with * chars
	 * @param value 手机号码
	 * @return 替换指定位置字符之后的手机号码
	 */
	public static String maskMobile(String value){
		if (TextUtils.isEmpty(value)) return value;
		try{
			StringBuffer mobile = new StringBuffer(value);
			// Chars 3 to 6 become stars, so "13812345678" becomes "138****5678". A value of 3 or
			// fewer chars makes replace throw, and it is returned unchanged.
			mobile.replace(3,7,"****");
			return mobile.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 分析url查询字段
	 */
	public static HashMap<String, String> parseQuery(String inputStr) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if( inputStr == null ) return paramMap;
		
		String[] entries = inputStr.split("[&]");
		for( String entry : entries  ) {
			// For "a=b=c" the value is "b=c"; "a=" yields "". Nothing is decoded and a repeated key
			// keeps its last value.
			String[] pair = entry.split("[=]", 2);
			if(pair.length > 1 ) paramMap.put(pair[0], pair[1]);
			else if( !TextUtils.isEmpty(pair[0]) ) paramMap.put(pair[0], "");
		}
		return paramMap;
	}
	
	/**
	 * Is url string an local file url ?
	 */
	public static boolean isFileUrl(String url){
		if( TextUtils.isEmpty(url) ) return false;
		url = url.toLowerCase();
		return url.startsWith("file:///");
	}
	
	/**
	 * Is url string an http url ?
	 */
	public static boolean isHttpUrl(String url){
		if( TextUtils.isEmpty(url) ) return false;
		url = url.toLowerCase();
		return url.startsWith("http://") || url.startsWith("https://");
	}
	
	/**
	 * is url like index.html?
	 */
	public static boolean isIndexHtml(String url){
		if( TextUtils.isEmpty(url) ) return false;
		url = url.toLowerCase();
		return url.startsWith("index.html");
	}
	
	/**
	 * is string a IP address ?
	 */
	public static boolean isIpAddress(String url){
		if( TextUtils.isEmpty(url) ) return false;
		return containsMatch(url, "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)");
	}
	
	/**
	 * 去除字符串中所有空格
	 */
	public static String removeWhitespace(String str){
		if(TextUtils.isEmpty(str)) return str;
		return str.replaceAll("\\s", "");
	}
	
	public static String urlEncodeIfNeeded(String str){
		if (TextUtils.isEmpty(str)) return str;

		// The byte length from the platform default charset differs from the char count only when
		// some char encodes to more than one byte. In that case the whole string is
		// percent-encoded as UTF-8.
		if (str.getBytes().length != str.length()) {
			try {
				return URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
			}
		} else {
			return str;
		}
	}
	
	/**
	 * mask string with *, only left tailCount unmasked
	 */
	public static String maskAllButLast(String str, int tailCount) {
		String tail = "";
		try {
			// "12345678" with tailCount 4 gives "****5678". If tailCount exceeds the length, or
			// str is null, the exception leaves tail as "" and the method returns "".
			tail = str.substring(str.length() - tailCount);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length() - tailCount; i++) sb.append("*");
			tail = sb.toString() + tail;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tail;
	}
	
	public static String formatMoney(String money){
		if (TextUtils.isEmpty(money)) return money;
		if ("--".equals(money)) return money;
		
		try{
			// "1234.5" formats as "1,234.50". A value that Double.valueOf rejects is caught, and
			// the original text is returned.
			DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
			double dmoney = Double.valueOf(money);
			return df.format(dmoney);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return money;
	}
	
	/**
	 * 给一个数字加上千位分隔符，并返回；非数字时原样返回
	 * @param numStr 原有数字字符串
	 */
	public static String addThousandsSeparator(String numStr) {
		String original = numStr;
		// Commas are removed first so existing separators are regrouped: "12,34" becomes "1,234".
		numStr = removeCommas(numStr);
		if (TextUtils.isEmpty(numStr) || !isNumeric(numStr)) return original;
		boolean isNegative = false;
		if (numStr.startsWith("-")) {
			numStr = numStr.substring(1);
			isNegative = true;
		}
		
		String fractionalPart = null;
		int indexPoint = numStr.indexOf('.');
		if (indexPoint >= 0) {
			fractionalPart = numStr.substring(indexPoint);
			numStr = numStr.substring(0, indexPoint);
		}

		StringBuilder result = new StringBuilder();
		int count = 0;
		int len = numStr.length();
		// The loop walks the integer digits from the right and adds a comma before every third
		// one. For "-1234567.89", the digits "1234567" give "1,234,567"; then the sign and ".89"
		// are put back, giving "-1,234,567.89".
		for (int i = len - 1; i >= 0; i--) {
			if (count > 0 && count % 3 == 0) result.insert(0, ",");
			result.insert(0, numStr.charAt(i));
			count++;
		}

		// 判断是否为负数
		if (isNegative) {
			result.insert(0, '-');
		}

		// 判断是否带小数点
		if (fractionalPart != null) {
			result.append(fractionalPart);
		}

		return result.toString();
	}
	
	/**
	 * 去掉字符串中不可见的控制字符，只保留空白字符和可打印的ASCII字符
	 */
	public static String removeControlChars(String str){
		if( TextUtils.isEmpty(str)) return str;
		
		int len = str.length();
		StringBuilder sb = new StringBuilder();
		char c ;
		for( int i = 0;i < len;i++){
			c = str.charAt(i);
			// Character.isSpaceChar covers Unicode space separators but not tab or newline. Those,
			// along with every char outside ASCII 0x20 to 0x7E, are dropped.
			if( Character.isSpaceChar(c) || ( c >= ' ' && c <= '~') ){
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 文件尺寸的标示
	 */
	public static String humanReadableSize(double bytes){
		String[] unit = new String[] {"B", "KB", "MB", "GB", "TB", "PB"};       
		int index = 0;    
		// Each division by 1024 moves one unit up: 1536 becomes 1.5 with index 1, which formats as
		// "1.5KB".
		while (bytes >= 1024) {
			bytes = bytes / 1024;
			index++;       
		}    
		
		DecimalFormat formatter = new DecimalFormat("0.##");       
		return formatter.format(bytes) + unit[index];   	
	}
	
	public static boolean isStringListEqual(List<String> leftValue, List<String> rightValue){
		if( leftValue == rightValue) return true;
		if( leftValue == null  || rightValue == null  ) return false;
		if( leftValue.size() != rightValue.size() ) return false;
		
		for( int i = 0, len = leftValue.size(); i < len; i++ ){
			if( !isStringEqual(leftValue.get(i), rightValue.get(i)) ){
				return false;
			}
		}
		
		return true;
	}
	
	public static String replaceSubstring(int minLength, int startIndex,
			int endIndex, String rawValue, String replacement) {
		if (rawValue == null) return "";
		if (rawValue.length() < minLength) return rawValue;
		// Every occurrence of the text found between startIndex and endIndex is replaced, not only
		// that position. For "121212" with 0, 2 and "x", the result is "xxx".
		String target = rawValue.substring(startIndex, endIndex);
		return rawValue.replace(target, replacement);
	}
	
	public static String maskCharRange(int minLength, int startIndex,
			int endIndex, String rawValue, char maskChar) {
		if (rawValue == null) return "";
		if (rawValue.length() < minLength) return rawValue;
		char[] values = rawValue.toCharArray();
		for (int index = 0; index < values.length; index++) {
			// Indices outside the string are simply never reached, so an endIndex past the end
			// masks through the last char without throwing.
			if (index >= startIndex && index < endIndex) {
				values[index] = maskChar;
			}
		}
		return String.valueOf(values);
	}
	
	public static String appendQueryParam(String url, String name, String value) {
		if( TextUtils.isEmpty(url) ) return url;
		if( TextUtils.isEmpty(name) ) return url;
		
		if( url.contains("?") ){
			if( url.endsWith("?")){
				// The name and value are appended as given, with no URL encoding. For
				// "a.html?x=1", adding y=2 gives "a.html?x=1&y=2".
				url += name + "=" + value;
			}else{
				url += "&" + name + "=" + value;
			}
		}else{
			url += "?" + name + "=" + value;
		}
		
		return url;
	}
	
	public static String formatDecimal(double value, boolean useRounding) {
		DecimalFormat decimalFormat = new DecimalFormat();
		//设置最多保留两位小数
		decimalFormat.setMaximumFractionDigits(2);
		//3位数一组，如如：123,456,789
		decimalFormat.setGroupingSize(3);
		//设置舍入模式,舍入模式不能为空，有默认值是RoundingMode.HALF_EVEN
		//RoundingMode.HALF_UP=四舍五入  RoundingMode.FLOOR= 直接舍去 
		RoundingMode roundingMode = useRounding ? RoundingMode.HALF_UP : RoundingMode.FLOOR;
		// With 2 fraction digits, 1234.567 gives "1,234.57" under HALF_UP and "1,234.56" under
		// FLOOR.
		decimalFormat.setRoundingMode(roundingMode);
		//格式化，格式化后格式后的结果是字符串了
		return decimalFormat.format(value);
	}
	
	public static String formatFixedTwo(double value, boolean useRounding) {
		// The pattern always prints two decimals, and the setGroupingSize call sets groups of
		// three, so 1234.5 gives "1,234.50".
		DecimalFormat decimalFormat = new DecimalFormat("###,###0.00");
		//3位数一组，如如：123,456,789
		decimalFormat.setGroupingSize(3);
		//设置舍入模式,舍入模式不能为空，有默认值是RoundingMode.HALF_EVEN
		//RoundingMode.HALF_UP=四舍五入  RoundingMode.FLOOR= 直接舍去 
		RoundingMode roundingMode = useRounding ? RoundingMode.HALF_UP : RoundingMode.FLOOR;
		decimalFormat.setRoundingMode(roundingMode);
		//格式化，格式化后格式后的结果是字符串了
		return decimalFormat.format(value);
	}
	
	/** append string with a word/unit, return '--' if src is empty */
	public static String appendSuffix(String src, String unit) {
		if( TextUtils.isEmpty(src) ) return "--";
		if( "--".equals(src) ) return src;
		return src + unit;
	}
	
	public static String wrapBookTitle(String title) {
		if( TextUtils.isEmpty(title) ) return title;
		return "《" + title + "》";
	}
	
	/**
	 * 全角转半角（idx=12288）
	 * @param QJStr 全角字符串
	 * @return 半角字符串
	 */
	public static String toHalfWidth(String QJStr) {
		char[] chars = QJStr.toCharArray();
		boolean modified = false;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 12288) {
				chars[i] = ' ';
				modified = true;
			} else if (chars[i] > 65280 && chars[i] < 65375) {
				// Full-width chars 65281 to 65374 map onto ASCII 33 to 126 by subtracting 65248,
				// for example 65313 to 65 ('A'). The original string is returned when nothing
				// changed.
				chars[i] -= 65248;
				modified = true;
			}
		}
		if (modified) return new String(chars);
		return QJStr;
	}
	
	/**
	 * 连接字符串数组；数组为空时返回 emptyResult
	 */
	public static String concatAll(String emptyResult, String[] strs) {
		// Only an empty array returns emptyResult; otherwise emptyResult is not used.
		if (strs.length == 0) {
			return emptyResult;
		}
		
		String joined = "";
		for (int i = 0; i < strs.length; i++) {
			joined += strs[i];
		}
		return joined;
	}
	
	/** format a edit text to thousands format */
	public static void formatEditTextThousands(EditText editText) {
		String string = editText.getText().toString();
		String tempStr = StringUtils.addThousandsSeparator(string);
		if (!tempStr.equals(string)) {
			// The cursor is kept at the same distance from the end of the text. "1234" with the
			// cursor at the end becomes "1,234" with the cursor after the "4". setText runs only
			// when the formatting changes something, so text that is already formatted is left
			// alone.
			int charsAfterCursor = Math.max(string.length() - editText.getSelectionEnd(), 0);
			editText.setText(tempStr);
			editText.setSelection(
					Math.max(0, tempStr.length() - charsAfterCursor));
		}
	}
	
	public static boolean inArray(final String needle, final String[] haystack,
			final boolean ignoreCase) {
		if (needle == null || haystack == null) return false;

		for (final String s : haystack) {
			if ((needle.equals(s)) || (ignoreCase && needle.equalsIgnoreCase(s)))
				return true;
		}

		return false;
	}
	
	public static boolean isListEmpty(List list){
		return list == null || list.size() == 0;
	}
	
	// 生成随机字符串
	private static final String alphabet = "0123456789" +
		      "abcdefghijklmnopqrstuvwxyz" +
		      "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * 62 is the length of alphabet: 10 digits plus 26 lowercase and 26 uppercase letters.
	 */
	public static String randomAlphanumeric(int size) {
		StringBuilder sb = new StringBuilder(size);
		SecureRandom random = new SecureRandom();
		for( int i = 0; i< size; i++ ) {
			sb.append(alphabet.charAt(random.nextInt(62)));
		}
		return sb.toString();
	}
	
	/**
	 * 添加uri中的查询参数
	 */
	public static String addUriQueryParam(String uriStr, String name, String value) {
		if( TextUtils.isEmpty( uriStr ) ) return uriStr;
		if( TextUtils.isEmpty( name ) ) return uriStr;
		
		try {
			// add query
			URI src = new URI(uriStr);
			String query = src.getRawQuery();
			// The multi-argument URI constructor quotes characters illegal in a query; on a syntax
			// error the input is returned unchanged. The existing query stays as encoded.
			String param = new URI(null, null, null, name + "=" + value, null).getRawQuery();
			if( TextUtils.isEmpty(query) ) {
				query = param;
			} else {
				query += "&" + param;
			}
			URI result = new URI(src.getScheme(), src.getAuthority(), src.getPath(),
						null, null);
			return result + "?" + query + (src.getRawFragment() == null ? "" : "#" + src.getRawFragment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uriStr;
	}
	
	/** insert srcStr to targetStr from position index */
	public static String insertAt(String srcStr, String targetStr, int index) {
		if (srcStr == null) srcStr = "       ";
		// An index past the end appends targetStr. Otherwise it is inserted before that index, so
		// "abcdef", "X" and 2 give "abXcdef".
		if (srcStr.length() < index) return srcStr + targetStr;
		String pre = srcStr.substring(0, index);
		String post = srcStr.substring(index, srcStr.length());
		return pre + targetStr + post;
	}

	public static String truncate(String str, int len) {
		if (TextUtils.isEmpty(str) || str.length() < len)	return str;
		return str.substring(0, len);
	}

	/** get string from json object, if not exist, return null. */
	public static String getJsonString(JSONObject json, String key) {
		return getJsonStringOrDefault(json, key, null);
	}

	/**
	 * get string from json object, if not exist, return given default value.
	 */
	public static String getJsonStringOrDefault(JSONObject json, String key,
			String defValue) {
		try {
			// JSONException is thrown when the key is absent, and defValue is returned then. A
			// present non-string value comes back in its string form.
			return json.getString(key);
		} catch (JSONException e) {
			// no-op
		}
		return defValue;
	}

	public static String getMapString(HashMap map, String key) {
		return getMapStringOrDefault(map, key, null);
	}

	/**
	 * get String from a map or return default
	 * 
	 * @param map
	 *          a hash map
	 * @param key
	 *          the key to get
	 * @param defValue
	 *          the default return value
	 * @return the String
	 */
	public static String getMapStringOrDefault(HashMap map, String key,
			String defValue) {
		if (map == null) return defValue;
		// The value's toString is returned for any type, so a stored Integer 5 gives "5".
		return map.get(key) != null ? map.get(key).toString() : defValue;
	}

	public static Boolean toBoolean(Object obj) {
		return toBooleanOrDefault(obj, false);
	}

	public static Boolean toBooleanOrDefault(Object obj, Boolean defValue) {
		if (obj == null) return false;
		try {
			// A non-Boolean object makes the cast throw ClassCastException, and defValue is
			// returned.
			return (Boolean) obj;
		} catch (Exception ex) {
		}
		return defValue;
	}
	
	public static <T> boolean listEquals(List<T> list1, List<T> list2) {
		if (list1 == list2) {
			return true;
		} else if (list1 == null || list2 == null) {
			return false;
		}

		int count = list1.size();
		if (count != list2.size()) return false;
		
		for (int i = 0; i < count; i++) {
			T obj1 = list1.get(i);
			T obj2 = list2.get(i);
			
			// Two nulls at the same position count as equal, and a null paired with a non-null
			// does not.
			if (obj1 == null || obj2 == null) {
				if (obj1 != obj2) {
					return false;
				}
			} else if (!obj1.equals(obj2)) {
				return false;
			}
		}

		return true;
	}

	/** return empty string if str is null */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
	
}
