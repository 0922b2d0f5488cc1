package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class.
 */
public abstract class BaseResp {
	/** errCode 的取值 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	/** ConstantsAPI 中的命令类型 */
	public abstract int getType();
}
