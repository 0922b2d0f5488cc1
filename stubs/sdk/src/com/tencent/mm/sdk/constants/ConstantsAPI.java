package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's constants: the command type of a pay request/response.
 */
public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
