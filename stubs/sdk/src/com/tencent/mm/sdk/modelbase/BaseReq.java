package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class.
 */
public abstract class BaseReq {
	/** ConstantsAPI 中的命令类型 */
	public abstract int getType();
}
