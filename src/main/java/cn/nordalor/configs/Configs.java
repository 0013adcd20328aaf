package cn.nordalor.configs;

import org.xutils.x;

/**
 * 全局配置. 文件路径在类初始化时由应用目录算出, 所以只能在 Application 初始化 xUtils 之后读取
 * (CjApplication.onCreate 在 x.Ext.init 之后才第一次用到本类).
 */
public class Configs {

    // 本地数据库文件的绝对路径: xUtils 未设置 dbDir 时用 openOrCreateDatabase 打开它, 首次运行从 assets 的 chengjiao.db 解出
    public static final String DB_NAME_FULL = x.app().getDatabasePath("chengjiao.db").getAbsolutePath();

    // 数据更新zip包的下载位置
    public static final String UPDATEZIP_NAME_FULL = x.app().getFilesDir().getAbsolutePath() + "/update.zip";

    // 更新包里的SQL脚本(zip 条目 update.sql)解压后的位置
    public static final String UPDATE_NAME_FULL = x.app().getFilesDir().getAbsolutePath() + "/update.sql";

    // 首页JSON(assets 或 zip 条目 home.json)解压后的位置
    public static final String UPDATEJSON_NAME_FULL = x.app().getFilesDir().getAbsolutePath() + "/home.json";

    // 线下支付可选银行, 读取首页JSON的 banks 后被替换
    public static String[] bankType = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行"};

    // 支付方式: 下标0为线下支付, 其余为微信支付
    public static final String[] payType = {"线下支付", "微信支付"};

    // 我的订单的5个标签, 顺序同 MyOrdersFragment 的状态筛选
    public static final String[] informationState = {"全部", "未确认", "已确认", "生产中", "已完成"};

    // 下单可选的加工类型, 与首页按钮文字和数据里的 process_type 一致
    public static final String[] orderBuyerType = {"打版", "报工报料", "来料加工", "特殊工艺", "围蒸", "车缝", "裁剪"};

    // 商家的采购需求
    public static final String[] CLAIM_NAME = {"小单快反", "大货生产", "打版打样", "贴牌加工", "面辅料采购"};
}
