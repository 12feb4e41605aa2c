/*
 * Collects the fixed names used for analytics reporting as public string constants: user property
 * keys, event names and the property keys sent with each event, plus a double-typed cooldown
 * value. The only behaviour is getChannel, which fetches the channel string once from native code
 * through jniGetChannel and caches it in a static field for later calls.
 */
package Analysis.ThinkingAnalytics;

/**
 * Has only static members, so it is used without creating an instance; renaming a constant is
 * harmless, while changing its string value changes the name under which reports are sent.
 */
public class TAConstant {
    //冷却间隔
    public static final double TA_APP_LAUNCH_COOL_TIME = 5 * 60 * 1000;

    /// 用户属性
    //渠道
    public static final String TA_USER_PROPERTY_CHANNEL = "mk_channel";
    //第一次玩游戏时间
    public static final String TA_USER_PROPERTY_FIRST_GAME_TIME = "mk_first_game_time";
    //最后一次玩游戏时间
    public static final String TA_USER_PROPERTY_LAST_GAME_TIME = "mk_last_game_time";
    //累计储值
    public static final String TA_USER_PROPERTY_PAY_TOTAL = "mk_pay_total";
    //储值次数
    public static final String TA_USER_PROPERTY_PAY_TIMES = "mk_pay_times";
    //第一次储值时间
    public static final String TA_USER_PROPERTY_FIRST_PAY_TIME = "mk_first_pay_time";
    //第一次储值商品（ID）
    public static final String TA_USER_PROPERTY_FIRST_PAY_PRODUCT = "mk_first_pay_product";
    //第一次储值关卡 ID
    public static final String TA_USER_PROPERTY_FIRST_PAY_LEVEL = "mk_first_pay_level";
    //最后一次购买时间
    public static final String TA_USER_PROPERTY_LAST_PAY_TIME = "mk_last_pay_time";
    //最后一次购买关卡 id
    public static final String TA_USER_PROPERTY_LAST_PAY_LEVEL = "mk_last_pay_level";
    //是否已观看视频
    public static final String TA_USER_PROPERTY_IS_VIDEO_COMPLETED = "mk_is_video_completed";
    //金币余量
    public static final String TA_USER_PROPERTY_COINS = "mk_coins";
    //解锁到哪一关
    public static final String TA_USER_PROPERTY_UNLOCK_LEVEL = "mk_unlock_level";
    //语言
    public static final String TA_USER_PROPERTY_LANGUAGE = "mk_language";
    //是否为老用户
    public static final String TA_USER_PROPERTY_IS_PREVIOUS = "mk_is_previous";


    /// 视频事件
    //事件名
    public static final String TA_EVENT_VIDEO_COMPLETED = "mk_video_completed";
    //视频场景
    public static final String TA_EVENT_PROPERTY_VIDEO_SCENE = "video_scene";

    //Coins and booster video
    public static final String TA_EVENT_PROPERTY_COINS = "coins";
    /**
     * Listed with the coins key in the video event group; unlike the mk_ prefixed event and user
     * property names, property keys such as this one carry no prefix.
     */
    public static final String TA_EVENT_PROPERTY_BOOSTER_VIDEO = "booster_video";


    /// 消耗金币事件
    //事件名
    public static final String TA_EVENT_COINS_CHANGED = "mk_coins_changed";
    //消耗场景
    public static final String TA_EVENT_PROPERTY_CONSUME_SCENE = "consume_scene";
    //消耗量
    public static final String TA_EVENT_PROPERTY_USE_COINS = "use_coins";
    //剩余量
    public static final String TA_EVENT_PROPERTY_USER_COINS = "user_coins";


    /// 关卡开始事件
    //事件名
    public static final String TA_EVENT_LEVEL_START = "mk_level_start";
    //星数
    public static final String TA_EVENT_PROPERTY_STARS = "stars";
    //是否为续关
    public static final String TA_EVENT_PROPERTY_IS_RESUME = "is_resume";
    //是否第一次游戏关卡
    public static final String TA_EVENT_PROPERTY_IS_FIRST_TIME = "is_first_time";
    //当前关卡类型
    public static final String TA_EVENT_PROPERTY_LEVEL_TYPE = "level_type";
    //当前关卡
    public static final String TA_EVENT_PROPERTY_LEVEL_ID = "level_id";

    /// 关卡结束事件
    //事件名
    public static final String TA_EVENT_LEVEL_END = "mk_level_end";
    //是否完成（成功or失败）
    public static final String TA_EVENT_PROPERTY_END_STATUS = "end_status";
    //关闭游戏或中断游戏
    public static final String TA_EVENT_PROPERTY_FAIL_CLOSE = "fail_close";
    //是否已经通过
    public static final String TA_EVENT_PROPERTY_IS_ALREADY_PASSED = "is_already_passed";

    //消耗道具1数量
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_1 = "use_booster_1";
    //消耗免费道具1数量
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_FREE = "use_prop_1_free";
    //消耗道具2数量
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_2 = "use_booster_2";
    //消耗免费道具2数量
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_FREE = "use_prop_2_free";
    //消耗道具3数量
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_3 = "use_booster_3";
    //消耗免费道具3数量
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_FREE = "use_prop_3_free";
    //消耗总道具数量
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_NUM = "use_prop_1_num";
    /**
     * The second and third per-prop totals continue the numbering of use_prop_1_num, matching the
     * 1 to 3 suffixes of the booster and free-prop keys above, so a fourth prop would need all
     * three kinds of key added.
     */
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_NUM = "use_prop_2_num";
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_NUM = "use_prop_3_num";

    //重新开始
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE = "playon_free";
    //继续
    public static final String TA_EVENT_PROPERTY_PLAYON_NUM = "playon_num";
    //重新开始展示
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE_DISPLAY = "playon_free_display";
    //继续展示
    public static final String TA_EVENT_PROPERTY_PLAYON_DISPLAY = "playon_display";

    //今天通过的关卡
    public static final String TA_EVENT_PROPERTY_TODAY_COMPLETED = "today_completed";


    //付费
    public static final String TA_EVENT_PAY = "mk_pay";
    //商品 ID
    public static final String TA_EVENT_PROPERTY_PRODUCT_ID = "product_id";
    //商品名称
    public static final String TA_EVENT_PROPERTY_PRODUCT_NAME = "product_name";
    //获得的金币数
    public static final String TA_EVENT_PROPERTY_PAY_COINS = "pay_coins";
    //商品价格
    public static final String TA_EVENT_PROPERTY_PAY_MONEY = "pay_money";
    //付费场景
    public static final String TA_EVENT_PROPERTY_PAY_SCENE = "pay_scene";
    //是否第一次付
    public static final String TA_EVENT_PROPERTY_IS_FIRST_PAY = "is_first_pay";
    //当前关卡
    public static final String TA_EVENT_PROPERTY_USER_LEVEL = "user_level";


    //奖励场景
    public static final String TA_EVENT_PROPERTY_BONUS_SCENE = "bonus_scene";

    //APP 启动事件
    public static final String TA_EVENT_APP_START = "mk_app_start";


    /**
     * Cache for the channel, where null means not yet fetched; if the native call itself returns
     * null, nothing is cached and each later getChannel call asks native code again.
     */
    private static String kChannel = null;

    /**
     * Crosses JNI only while the cache is empty: the first call runs jniGetChannel, and the second
     * returns the same string without a native call.
     */
    public static String getChannel() {
        if (kChannel == null) {
            // The native library that provides jniGetChannel must be loaded before this runs, or
            // the JVM throws UnsatisfiedLinkError, which this method does not catch.
            kChannel = TAConstant.jniGetChannel();
        }
        return kChannel;
    }

    /**
     * Implemented in native code; calling it directly skips the kChannel cache and crosses JNI on
     * every call.
     */
    public static native String jniGetChannel();
}
