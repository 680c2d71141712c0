/*
 * Logcat wrapper whose settings are kept per calling source file, found at run time from the stack
 * trace. Each public d/i/w/e/v call looks up the caller's file name, checks the global
 * Constant.DEBUG switch, the file's enabled flag and its level bitmask, then hands the arguments
 * to the private log. That method joins them into one string, prefixes the first line with the
 * caller's file and line number, and splits long text into chunks of s_nMaxLenth characters. The
 * setters store per-file tag, prefix, level and function-name flags in static maps that every
 * caller shares.
 */
package com.elravex.linkmng.util;

import android.util.Log;

import com.elravex.linkmng.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Debugging Class
 * 
 */
public class TDebug {
	/** log 종류 */
	static final int LOG_D = 0;
	static final int LOG_I = 1;
	static final int LOG_W = 2;
	static final int LOG_E = 3;
	static final int LOG_V = 4;

	/** log 레벨 */
	public static int LOG_LEVEL_DEBUG = 1;
	public static int LOG_LEVEL_INFO = 2;
	public static int LOG_LEVEL_WARNING = 4;
	public static int LOG_LEVEL_ERROR = 8;
	public static int LOG_LEVEL_VERVOS = 0x10;
	/**
	 * Equals 1|2|4|8 = 15, so verbose (0x10) is off unless a file's level is set to include it.
	 */
	static final int DEFAULT_LOG_LEVEL = LOG_LEVEL_DEBUG | LOG_LEVEL_INFO
			| LOG_LEVEL_WARNING | LOG_LEVEL_ERROR;

	static final String DEFAULT_TAG = "debug";
	static final String DEFAULT_PREFIX = "";
	static final int DEFAULT_MAX_LENGTH = 2048;
	/**
	 * Master switch: when false, every output method returns at once and enable() can only store
	 * false.
	 */
	static final boolean DEFAULT_ENABLE = Constant.DEBUG;
	static final boolean DEFAULT_PRINT_FUNCTION = false;

	public static int LOG_LEVEL_ALL = DEFAULT_LOG_LEVEL;
	/**
	 * The maps are keyed by source file name without ".java"; a file with no entry falls back to
	 * the DEFAULT_ constants.
	 */
	private static Map<String, String> s_arPreFix = new HashMap<String, String>();
	private static Map<String, Boolean> s_arEnabled = new HashMap<String, Boolean>();
	private static Map<String, Boolean> s_arPrintFunction = new HashMap<String, Boolean>();
	private static Map<String, String> s_arTagList = new HashMap<String, String>();
	private static Map<String, Integer> s_arLevel = new HashMap<String, Integer>();
	/**
	 * One chunk length shared by all files, not stored per file.
	 */
	private static int s_nMaxLenth = DEFAULT_MAX_LENGTH;

	/**
	 * Stack index of the code that called a public TDebug method: index 0 is getFileName(int)
	 * itself, index 1 is the TDebug method, index 2 is its caller.
	 */
	public static int DEFAULT_CALLER_DEPTH = 2;

	/** 디버깅 로그 출력 */
	public static void d(Object... obj) {
		if (DEFAULT_ENABLE == true) {
			final String strFilename = getFileName(DEFAULT_CALLER_DEPTH);
			if (isEnable(strFilename)) {
				// The level check is a bitmask test, e.g. level 15 & 1 = 1, so debug output
				// passes.
				if ((getLogLevel(strFilename) & LOG_LEVEL_DEBUG) == LOG_LEVEL_DEBUG)
					log(LOG_D, obj);
			}
		}
	}

	/** 에러 로그 출력 */
	public static void e(Object... obj) {
		if (DEFAULT_ENABLE == true) {
			final String strFilename = getFileName(DEFAULT_CALLER_DEPTH);
			if (isEnable(strFilename)) {
				if ((getLogLevel(strFilename) & LOG_LEVEL_ERROR) == LOG_LEVEL_ERROR) {
					log(LOG_E, obj);
				}
			}
		}
	}

	/** class별로 debug을 동작할 것인가 */
	public static void enable(Boolean isEnable) {
		// Records the flag for the calling file only; other files keep their own setting or the
		// default.
		if (DEFAULT_ENABLE == true && isEnable) {
			s_arEnabled.put(getFileName(DEFAULT_CALLER_DEPTH), true);
		} else {
			s_arEnabled.put(getFileName(DEFAULT_CALLER_DEPTH), false);
		}
	}

	/** return FileName */
	public static String getFileName() {
		return getFileName(DEFAULT_CALLER_DEPTH).replace(".java", "");
	}

	/** return FileName */
	public static String getFileName(int nDepth) {
		// Builds a throwaway Exception just to read the current stack; a depth beyond the stack
		// length throws.
		return new Exception().getStackTrace()[nDepth].getFileName().replace(
				".java", "");
	}

	/** return FunctionName */
	public static String getFunctionName() {
		return getFunctionName(DEFAULT_CALLER_DEPTH);
	}

	/** return FunctionName */
	public static String getFunctionName(int nDepth) {
		return new Exception().getStackTrace()[nDepth].getMethodName();
	}

	/** return Line Number */
	public static String getLineNumber() {
		return getLineNumber(DEFAULT_CALLER_DEPTH);
	}

	/** return Line Number */
	public static String getLineNumber(int nDepth) {
		return "" + new Exception().getStackTrace()[nDepth].getLineNumber();
	}

	/**
	 * Files with no stored level use DEFAULT_LOG_LEVEL.
	 */
	private static int getLogLevel(String strFilename) {
		Integer nLevel = s_arLevel.get(strFilename);
		if (nLevel == null) {
			return DEFAULT_LOG_LEVEL;
		}
		return nLevel.intValue();
	}

	/** 호출 위치 문자열 반환 */
	public static String getPosition() {
		return getPosition(DEFAULT_CALLER_DEPTH);
	}

	/** 호출 위치 문자열 반환 */
	public static String getPosition(int nDepth) {
		Exception exception = new Exception();
		StackTraceElement ste = exception.getStackTrace()[nDepth];
		return "[ " + ste.getFileName().replace(".java", "") + " : "
				+ ste.getLineNumber() + " ] ";
	}

	private static String getPreFix(String strFilename) {
		String strPreFix = s_arPreFix.get(strFilename);
		if (strPreFix == null) {
			strPreFix = DEFAULT_PREFIX;
		}
		return strPreFix;
	}

	private static boolean getPrintFunction(String strFilename) {
		Boolean bFunc = s_arPrintFunction.get(strFilename);
		if (bFunc == null) {
			return DEFAULT_PRINT_FUNCTION;
		}
		return bFunc.booleanValue();
	}

	private static String getTag(String strFilename) {
		String strTag = s_arTagList.get(strFilename);
		if (strTag == null) {
			strTag = DEFAULT_TAG;
		}
		return strTag;
	}

	/** 정보 로그 출력 */
	public static void i(Object... obj) {
		if (DEFAULT_ENABLE == true) {
			final String strFilename = getFileName(DEFAULT_CALLER_DEPTH);
			if (isEnable(strFilename)) {
				if ((getLogLevel(strFilename) & LOG_LEVEL_INFO) == LOG_LEVEL_INFO) {
					log(LOG_I, obj);
				}
			}
		}
	}

	/** class별로 debug을 동작할 것인가 */
	public static boolean isEnable(String strFilename) {
		Boolean bEnable = s_arEnabled.get(strFilename);
		if (bEnable == null) {
			return DEFAULT_ENABLE;
		}
		return bEnable;
	}

	/** logcat에 log를 출력한다. */
	private static void log(int nType, Object... obj) {
		// Depth 3 here because there is one more frame: getFileName, this log, the public
		// d/i/w/e/v method, then its caller.
		final String strFilename = getFileName(3);
		final boolean bPrintFunction = getPrintFunction(strFilename);
		final String strTag = getTag(strFilename);
		final String strPreFix = getPreFix(strFilename);
		final Exception exception = new Exception();
		String strString = objToString(obj);
		// Index 2 of a trace made in this method is the caller of the public logging method, whose
		// file and line form the header.
		StackTraceElement callerElement = exception.getStackTrace()[2];

		boolean bFirst = true;
		String strCurrent;
		// The loop ends when strString is set to null. An empty message still prints once, as a
		// header with no text.
		while (strString != null && strString.length() >= 0) {
			strCurrent = strString;
			if (strString.length() > s_nMaxLenth) {
				strCurrent = strString.substring(0, s_nMaxLenth);
			}

			if (bFirst) {
				// Only the first chunk gets the prefix and the "[File:line]" or
				// "[File:method:line]" header. For a 5000-character message with max 2048, the
				// chunks are 2048, 2048 and 904 characters.
				log(nType, strTag, strPreFix + "["
						+ callerElement.getFileName().replace(".java", "") + ":"
						+ (bPrintFunction ? callerElement.getMethodName() + ":"
								: "") + callerElement.getLineNumber() + "]"
						+ strCurrent);

			} else {
				log(nType, strTag, strCurrent);
			}

			// The remainder goes into the next pass; once the text fits, null ends the loop.
			if (strString.length() > s_nMaxLenth) {
				strString = strString
						.substring(s_nMaxLenth, strString.length());
			} else {
				strString = null;
			}

			bFirst = false;
		}
	}

	/** logcat에 실제 로그를 출력한다. */
	public static void log(int nType, String strTag, String strLog) {
		switch (nType) {
		case LOG_D:
			Log.d(strTag, strLog);
			break;
		case LOG_I:
			Log.i(strTag, strLog);
			break;
		case LOG_W:
			Log.w(strTag, strLog);
			break;
		case LOG_E:
			Log.e(strTag, strLog);
			break;
		case LOG_V:
			Log.v(strTag, strLog);
			break;
		// Unknown type values are printed at verbose priority.
		default:
			Log.v(strTag, strLog);
			break;

		}
	}

	/** Object를 String으로 변환한다. */
	private static String objToString(Object... obj) {
		String strString = "";
		for (Object item : obj) {
			// A Throwable adds its full stack trace text, null adds nothing, and all items are
			// joined without separators.
			if (item instanceof Throwable) {
				strString += Log.getStackTraceString((Throwable) item);
			} else if (item == null) {
				strString += "";
			} else {
				strString += item.toString();
			}
		}
		return strString;
	}

	/** 스택 트레이스 표시 */
	public static void printStackTrace() {
		// Because e() is called from here, the file and line in the header are TDebug's, and the
		// settings checked are TDebug's; the printed trace itself continues down to the real
		// caller.
		e(new Exception());
	}

	public static void setTag(String strTag) {
		s_arTagList.put(getFileName(DEFAULT_CALLER_DEPTH), strTag);
	}

	/** 상세 로그 출력 */
	public static void v(Object... obj) {
		if (DEFAULT_ENABLE == true) {
			final String strFilename = getFileName(DEFAULT_CALLER_DEPTH);
			if (isEnable(strFilename)) {
				// With the default level of 15 this test fails, so v() prints nothing until
				// setLogLevel includes 0x10.
				if ((getLogLevel(strFilename) & LOG_LEVEL_VERVOS) == LOG_LEVEL_VERVOS) {
					log(LOG_V, obj);
				}
			}
		}
	}

	/** 경고 로그 출력 */
	public static void w(Object... obj) {
		if (DEFAULT_ENABLE == true) {
			final String strFilename = getFileName(DEFAULT_CALLER_DEPTH);
			if (isEnable(strFilename)) {
				if ((getLogLevel(strFilename) & LOG_LEVEL_WARNING) == LOG_LEVEL_WARNING) {
					log(LOG_W, obj);
				}
			}
		}
	}

	/** return Max length */
	public int getMaxLength() {
		return s_nMaxLenth;
	}

	/** 함수명을 출력할 것인가 */
	public void printFunction(boolean bPrintFunction) {
		// Like the other setters, this keys the setting by the file that calls it, though it is an
		// instance method.
		s_arPrintFunction.put(getFileName(DEFAULT_CALLER_DEPTH), bPrintFunction);
	}

	/** 로그 레벨 */
	public void setLogLevel(int nLevel) {
		s_arLevel.put(getFileName(DEFAULT_CALLER_DEPTH), nLevel);
	}

	/** 최대 길이 변경 */
	public void setMaxLength(int nMaxLenth) {
		// Changes chunking for every file at once. A value of zero or less breaks the split, since
		// substring would not shrink the text.
		s_nMaxLenth = nMaxLenth;
	}

	/** 접두사 설정 */
	public void setPrefix(String strPreFix) {
		s_arPreFix.put(getFileName(DEFAULT_CALLER_DEPTH), strPreFix);
	}
}
