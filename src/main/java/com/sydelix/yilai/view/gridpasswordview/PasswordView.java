package com.sydelix.yilai.view.gridpasswordview;

/**
 * Interface to define the behavior of the different password style components
 */
interface PasswordView
{
	/**
	 * 设置密码框类型。
	 * @param type
	 */
	void setPasswordType(PasswordType type);

	/**
	 * 切换密码显示状态。
	 */
	void togglePasswordVisibility();

	/**
	 * 设置密码是否显示。
	 * @param visible
	 */
	void setPasswordVisibility(boolean visible);

	/**
	 * 设置密码到当前框内。
	 * @param password
	 */
	void setPassword(String password);

	/**
	 * 获取当前输入密码。
	 * @return
	 */
	String getPassWord();

	/**
	 * 清空密码框内容。
	 */
	void clearPassword();

	/**
	 * 设置密码输入结束监听。
	 * @param onPasswordChangedListener
	 */
	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
