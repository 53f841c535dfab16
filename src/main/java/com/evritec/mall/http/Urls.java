/*
 * Collects the server endpoint addresses for account, catalogue, store, order, address, points and
 * upload requests, each built as one base address followed by a path. BASE is read once from the
 * system property mall.base, or the built-in default if it is unset, and every other constant is
 * joined to it during class initialization. BASE comes from a method call, so none of these
 * strings are compile-time constants, and other classes read them at runtime rather than copying
 * them in at compile time. Most paths end in "?" so callers can append a query string directly.
 */
package com.evritec.mall.http;

/**
 * Setting mall.base only takes effect if it is done before this class is first loaded. The value
 * must end with a slash because no separator is added: with the default, LOGIN is the default base
 * followed by appLogin?, but a base ending in .../api would give .../apiappLogin?. UP_LOAD and
 * UP_LOAD2 have no trailing "?". FIND_PWD_CHECK and TEST_CODE resolve to the same checkCode?
 * address. ISSUE_INFO adds a subdirectory path under the base.
 */
public class Urls {

    /**
     * base
     */
    public final static String BASE = System.getProperty("mall.base", "https://mall-api.example/");
    /**
     * 第三方登录
     */
    public final static String THIRD_LOGIN = BASE + "restLogin?";
    /**
     * 查询密码
     */
    public final static String FIND = BASE + "find?";
    /**
     * 修改密码
     */
    public final static String MODIFY_PASSWORD = BASE + "updatePw?";
    /**
     * 注册
     */
    public final static String REGISTER = BASE + "appreg?";
    /**
     * 登录
     */
    public final static String LOGIN = BASE + "appLogin?";
    /**
     * 查询密码得到验证码
     */
    public final static String FIND_PWD_CHECK = BASE + "checkCode?";
    /**
     * 短信检验
     */
    public final static String TEST_CODE = BASE + "checkCode?";
    /**
     * 发送验证码
     */
    public final static String SEND_CODE = BASE + "sendsms?";
    /**
     * 修改密码
     */
    public final static String MODIFY_PWD = BASE + "updateRetPw?";
    /**
     * 快速登录
     */
    public final static String SHORTCUT = BASE + "bjLogin?";
    /**
     * 一级分类
     */
    public final static String MAIN_TITLE = BASE + "main_V3?";
    /**
     * 搜索
     */
    public final static String SEARCH = BASE + "selectKeyWord?";
    /**
     * 二级分类
     */
    public final static String SECOND_LEVEL = BASE + "goodsCategory?";
    /**
     * 三级分类
     */
    public final static String THREE_LEVEL = BASE + "goodsList_V3?";
    /**
     * 我的收藏
     */
    public final static String MY_COLLECT = BASE + "myCollect?";
    /**
     * 添加収藏
     */
    public final static String ADD_COLLECT = BASE + "addLove?";
    /**
     * 分享加积分
     */
    public final static String SHARE = BASE + "addPoint?";
    /**
     * 门店信息
     */
    public final static String STORE_INFO = BASE + "storeMessage?";
    /**
     * 门店商品
     */
    public final static String STORE_LIST = BASE + "storeList_V3?";
    /**
     * 商品详细
     */
    public final static String SHOP_INFO = BASE + "goodsMessage?";
    /**
     * 评论
     */
    public final static String SHOP_COMMENT = BASE + "userComment?";
    /**
     * 检查评论
     */
    public final static String CHECK_COMMENT = BASE + "userCommentCheck?";
    /**
     * 检测订单金额
     */
    public final static String CHECK_MONEY = BASE + "checkOrderMoney?";
    /**
     * 提交订单
     */
    public final static String SUBMIT_ORDER = BASE + "orderSubCheck_V4?";
    /**
     * 提交订单
     */
    public final static String PLACE_ORDER = BASE + "orderSub_V4?";

    /**
     * 商户评论
     */
    public final static String SUBMIT_COMMENT = BASE + "userCommentSend?";
    /**
     * 门店图片
     */
    public final static String SHOP_PHOTO_WALL = BASE + "storeAllImg?";
    /**
     * 意见和反馈
     */
    public final static String OPINION = BASE + "Addqa?";
    /**
     * 发布信息
     */
    public final static String ISSUE_INFO = BASE + "admin_market/info_add2_android.php?";
    /**
     * 头像上传
     */
    public final static String UP_LOAD = BASE + "set_img.php";
    /**
     * 头像上传
     */
    public final static String UP_LOAD2 = BASE + "d_updateImg2";
    /**
     * 用户信息
     */
    public final static String MEMBER_INFO = BASE + "getMemberInfo?";
    /**
     * 设置用户名
     */
    public final static String MODIFY_NAME= BASE + "updateName?";
    /**
     * 设置手机号码
     */
    public final static String MODIFY_PHONE= BASE + "updatePhone?";
    /**
     * 获取订单列表
     */
    public final static String ORDER_LIST= BASE + "orderList_V2?";
    /**
     * 确认订单
     */
    public final static String SURE_ORDER= BASE + "orderOk?";
    /**
     * 取消订单
     */
    public final static String CANCEL_ORDER= BASE + "orderRefund?";
    /**
     * 删除订单
     */
    public final static String DELETE_ORDER= BASE + "orderDelete?";
    /**
     * 管理地址
     */
    public final static String MANAGE_ADD= BASE + "locationList?";
    /**
     * 设置默认地址
     */
    public final static String DEFAULT_ADD= BASE + "locationDef?";
    /**
     * 预约支付
     */
    public final static String BESPEAK_PAY= BASE + "orderYufuSub?";
    /**
     * 商品列表
     */
    public final static String GOODSLIST_NEW= BASE + "goodsListNEW_V2?";
    /**
     * 保存地址
     */
    public final static String SAVE_ADD= BASE + "locationUpdate?";
    /**
     * 添加地址
     */
    public final static String ADD_ADDRESS= BASE + "locationAdd?";
    /**
     * 删除地址
     */
    public final static String DELETE_ADD= BASE + "locationDelete?";
    /**
     * 我的积分
     */
    public final static String MY_INTEGRAL= BASE + "gainUserIntegral?";
    /**
     * 积分明细
     */
    public final static String INTEGRAL_DETAIL= BASE + "userCashLog?";
}
