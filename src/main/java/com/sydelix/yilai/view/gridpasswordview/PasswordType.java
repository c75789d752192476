package com.sydelix.yilai.view.gridpasswordview;

/**
 * Enum to define different password types
 */
public enum PasswordType
{
	/**
	 * NUMBER is the only type listed for digit-only entry; TEXT, TEXTVISIBLE and TEXTWEB take
	 * text.
	 */
	NUMBER,
	TEXT,
	TEXTVISIBLE, //显示的组合密码,数字+字母输入框
	TEXTWEB //网页输入框
}
