/*
 * Collects the app's fixed strings and codes: server addresses built by concatenating ROMATE_NAME
 * with paths, request codes for login flows, external storage paths, action names, order state
 * codes and broadcast action strings. Every field is public static final, so those initialized
 * from literals or other constants are compile-time constants copied into callers. The storage
 * paths instead depend on AppConfig when this class is initialized. Order states are the strings
 * "1" through "11", so compare them with equals.
 */
package com.zentafen.carsmile.config;

/**
 * Only static members are declared, so callers read the fields directly through the class name.
 */
public class Constant {
	/**
	 * 正式地址
	 */
	public static final String ROMATE_NAME = "http://api.service.example/";
	/**
	 * 上传图片地址
	 */
	public static final String ROMATEURL_UPDATEIMG = Constant.ROMATE_NAME + "tools/upload_ajax.ashx?action=image";
	/**
	 * 服务器地址
	 */
	public static final String ROMATEURL = Constant.ROMATE_NAME + "user/v1_1/service.asmx/";
	/**
	 * 头像图片地址
	 */
	public static final String NEW_IMG_URL = "";
	
	/**
	 * 规则接口地址
	 */
	public static final String ROMATE_RELE_URL = Constant.ROMATE_NAME+"pages/rules.html";
	
	/** 需要注册用户登录  */
	public static final int INTENTREGIST = 1;
	/** 需要忘记密码  */
	public static final int INTENTFORGET = 2;
	/** 需要快速登录  */
	public static final int INTENT_QUICK_LOGIN = 3;
	
	/** 微信 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * Evaluated once, when Constant is first initialized. If AppConfig.sdcardDataDir is still null
	 * then, string concatenation gives paths starting with "null", and later changes to
	 * sdcardDataDir are not picked up.
	 */
	public static final String cachePath = AppConfig.sdcardDataDir+"/carsmile_cache";
	public static final String downLoadPath = AppConfig.sdcardDataDir+"/carsmile_download";
	public static final String errorLogPath = AppConfig.sdcardDataDir+"/carsmile_log";
	
	/**
	 * The query part is kept percent-encoded as written in the literal.
	 */
	public static final String APP_DOWNLOAD_URL = "http://zhushou.360.cn/detail/index/soft_id/3277700?recrefer=SE_D_%E8%BD%A6%E4%B8%BB%E7%AC%91%E4%BA%86";

	// 注册
	public static final String REGISTUSER = "register";
	// 忘记密码
	public static final String FORGOTPWD = "forgotPwd";
	
	// 获取消息列表
	public static final String GET_MESSAGE = "messages";
	/**
	 * FAVORITES and FAVORITES_DEL hold "favorites" and "favorite_delete", which differ from
	 * FAVORITE's "favorite" further down.
	 */
	public static final String SET_MESSAGE_READ = "message_read";
	public static final String MESSAGE_DELETE = "message_delete";
	public static final String FAVORITES = "favorites";
	public static final String FAVORITES_DEL = "favorite_delete";
	// 提交建议
	public static final String ADVISE = "advise";
	
	// 获取商户列表
	public static final String GET_SHOPS = "shops";
	// 获取门店广告列表
	public static final String SHOPS_ADVERT = "shops_advert";
	// 获取商户详情
	public static final String SHOP_DETAIL = "shop_detail";
	// 获取4s服务中心前筛选项
	public static final String GET_FOURS = "fours";
	/**
	 * ADVERT_SHOPS and SHOPS_ADVERT hold different strings, "advert_shops" and "shops_advert", so
	 * the two names are not interchangeable.
	 */
	public static final String ADVERT_SHOPS = "advert_shops";
	// 获取养车产品列表
	public static final String GET_INDEX = "index";
	// 获取搜索列表
	public static final String SEARCH = "search";
	/**
	 * Most action names are lowercase with underscores, but GET_AREAS holds camel-case "getAreas",
	 * as FORGOTPWD holds "forgotPwd", so copy values exactly.
	 */
	public static final String ACTION_GET_INDEX_SLIDES = "get_index_slides";
	public static final String GET_AREAS = "getAreas";
	public static final String GOODS_DETAIL = "goods_detail";
	/**
	 * ORDER_TICKETS and USER_TICKETS are separate names with distinct values.
	 */
	public static final String ORDER_TICKETS = "order_tickets";
	/** 用户注册  */
	public static final String USER_REGISTER = "user_register";
	/** 获取验证码  */
	public static final String SMS_VERFY_CODE_GET = "sms_verify_code_get";
	/** 验证验证码  */
	public static final String CHECK_VERIFY_CODE = "check_verify_code";
	/** 短信验证码登陆  */
	public static final String USER_LOGIN_BY_VERIFYCODE = "user_login_by_verifycode";
	/** 密码登陆  */
	public static final String USER_LOGIN_BY_PASSWORD = "user_login_by_password";
	/** 找回密码  */
	public static final String USER_FIND_PWD = "user_find_pwd";
	/** 编辑个人信息  */
	public static final String USER_EDIT = "user_edit";
	/** 密码修改  */
	public static final String USER_MODIFY_PWD = "user_modify_pwd";
	/** 用户登出  */
	public static final String USER_LOGOUT = "user_logout";
	/** 用户中心*/
	public static final String USER_CENTER = "user_center";
	/** 商户广告 */
	public static final String ADVERT_FOURS = "advert_fours";
	/** 商分类目 */
	public static final String CATEGORYS = "categorys";
	/** 商分类目 */
	public static final String CATEGORYS_LAYER_1 = "categorys_layer_1";
	/** 服务类目 */
	public static final String FILTERS = "filters";
	/** 收藏*/
	public static final String FAVORITE = "favorite";
	/** 订单列表*/
	public static final String ORDER_LIST = "order_list";
	/** 用户评论列表*/
	public static final String USER_COMMENT_LIST = "user_comment_list";
	/** 用户修改资料*/
	public static final String USER_EDIT_CAR_OWNER = "car_owner";
	/** 用户修改资料*/
	public static final String USER_EDIT_CAR_BRAND = "car_brand";
	/** 用户修改资料*/
	public static final String USER_EDIT_CAR_PRICE = "car_price";
	/** 用户修改资料*/
	public static final String USER_EDIT_ADDRESS = "address";
	/** 用户修改资料*/
	public static final String USER_EDIT_BIRTHDAY = "birthday";
	/** 用户修改资料*/
	public static final String USER_EDIT_NICK = "nick_name";
	/** 用户修改资料*/
	public static final String USER_EDIT_EMALI = "email";
	/** 用户修改资料*/
	public static final String USER_EDIT_USER_SEX = "sex";
	/** 用户修改资料*/
	public static final String USER_EDIT_USER_HEADER_PIC = "img_url";
	/** 用户修改资料*/
	public static final String USER_EDIT_PCA = "pca";
	/** 用户门票列表*/
	public static final String USER_TICKETS = "user_tickets";
	/** 订单评价*/
	public static final String ORDER_COMMENT = "order_comment";
	public static final String INDEX_LIKE = "index_like";
	/** 订单详情*/
	public static final String ORDER_DETAIL = "order_detail";
	/** 订单删除*/
	public static final String ORDER_DELETE = "order_delete";
	/** 商品评论列表*/
	public static final String COMMENT_LIST_GOODS = "goods_comment_list";
	/** 商户评论列表*/
	public static final String COMMENT_LIST_SHOP = "shop_comment_list";
	/** 获取搜索流行元素*/
	public static final String SEARCH_HOT = "search_hot";
	/** 订单提交*/
	public static final String ORDER_SUBMIT = "order_submit";
	/** 获取搜索元素选框*/
	public static final String ACTION_CATEGORY_SEARCH = "search";
	/**
	 * ACTION_CATEGORY_SEARCH just above has the same value as SEARCH, so the two cannot be told
	 * apart at runtime. ACTION_CATEGORY_4S holds Chinese text rather than a lowercase name.
	 */
	public static final String ACTION_CATEGORY_4S = "4S店专场";
	/**
	 * A numeric value kept as a String, so it matches only through string comparison.
	 */
	public static final String ACTION_CATEGORY_4S_ID = "83";
	/** 订单支付*/
	public static final String ORDER_PAY = "order_pay";
	/**
	 * FAVORITE_CONFIRM is likewise a number held as a String.
	 */
	public static final String FAVORITE_CONFIRM = "1021";
	/** 订单取消*/
	public static final String ORDER_CANCEL = "order_cancel";
	/** 商品广告*/
	public static final String GOODS_ADVERT = "goods_advert";
	public static final String APK_UPDATE = "apk_update";
	/** 修改城市*/
	public static final String CHANGE_AREA = "change_area";
	/** 用户退款详情*/
	public static final String ORDER_REFUND_INFO = "order_refund_info";
	/** 用户退款*/
	public static final String ORDER_REFUND = "order_refund";
	/** 用户退款进程*/
	public static final String ORDER_REFUND_PROGRESS = "order_refund_progress";
	/** 用户红包列表*/
	public static final String HB_LIST = "hb_list";
	/** 用户拆红包*/
	public static final String HB_OPEN = "hb_open";
	/** 红包详情**/
	public static final String HB_DETAIL = "hb_detail";
	/** 用户删除红包**/
	public static final String HB_DELETE = "hb_delete";
	/** 编辑订单信息**/
	public static final String ORDER_EDIT = "order_edit";
	/** 系统日志**/
	public static final String USER_LOGS = "user_logs";
	// 等待支付
	public static final String ORDER_STATE_PAY_WAIT = "1";
	// 待使用
	public static final String ORDER_STATE_USE_WAIT = "2";
	// 待评价
	public static final String ORDER_STATE_EVALUTE_WAIT = "3";
	// 已评价
	public static final String ORDER_STATE_EVALUTE_ALREAD = "4";
	// 追评
	public static final String ORDER_STATE_EVALUTE_ADD = "5";
	// 取消订单
	public static final String ORDER_STATE_CANCEL = "6";
	// 失败订单
	public static final String ORDER_STATE_DISABLE = "7";
	// 待退款(8是待退款)
	public static final String ORDER_STATE_REFUNDING = "8";
	// 已退款
	public static final String ORDER_STATE_REFUNDED = "9";
	// 订单退货
	public static final String ORDER_STATE_RETURNING = "10";
	// 完成退货
	public static final String ORDER_STATE_RETURNED = "11";
	
	// 更新消息列表
	public static final String INTENT_BROADCAST_UNMSG_READ = "intent_broadcast_unmsg_read";
	/**
	 * Broadcast actions for the unread message count. Senders and receivers must use these exact
	 * strings, and each value is distinct from the others.
	 */
	public static final String INTENT_BROADCAST_UNMSG_MINUS = "intent_broadcast_unmsg_minus";
	public static final String INTENT_BROADCAST_UNMSG_ADD = "intent_broadcast_unmsg_add";
	
	// 更新验证信息
	public static final String INTENT_BROADCAST_VERIFY_SUCCESS = "intent_broadcast_verify_success";
	// 更新定位信息
	public static final String INTENT_BROADCAST_LOCATION_REQUEST = "intent_broadcast_location_request";
	/**
	 * Location request, success and failure are separate actions, so a receiver must register each
	 * one it needs.
	 */
	public static final String INTENT_BROADCAST_LOCATION_SUCCESS = "intent_broadcast_location_success";
	/**
	 * Most broadcast values mirror their constant names in lowercase, but
	 * INTENT_BROADCAST_ORDER_PAY_SUCCESS below uses an intent_action prefix instead, which matters
	 * when matching by value.
	 */
	public static final String INTENT_BROADCAST_LOCATION_FAIL = "intent_broadcast_location_fail";
	// 打开红包成功
	public static final String INTENT_BROADCAST_OPEN_HB_SUCCESS = "intent_broadcast_open_hb_success";

	// 执行订单付款后的事件
	public static final String INTENT_BROADCAST_ORDER_PAY_SUCCESS = "intent_action_order_pay_success";
	
}
