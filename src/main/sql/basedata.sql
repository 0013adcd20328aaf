-- 橙蕉 打包基础数据: 建表 + 基础行. 构建时执行 sqlite3 chengjiao.db < basedata.sql 生成 assets/chengjiao.db.
-- 列名与 bean 的 @Column 及代码里的原生 SQL 一致. 评分/坐标/排序用数值列, 以便排序和距离计算.
-- user_version 必须等于 CjApplication.daoConfig 的 dbVersion(默认 1), 否则 xUtils 会删表.
PRAGMA user_version = 1;
BEGIN TRANSACTION;

-- 地区树: id 1 为根, 省的 parent_id = 1, 其下为市, 市下为区县
CREATE TABLE wks_region (id INTEGER PRIMARY KEY AUTOINCREMENT, center_lat TEXT, center_lng TEXT, name TEXT, parent_id TEXT, order_index TEXT);
-- 标签: CategoryTag(加工类型 process_type + 品类 category), BuyerTag(商家经营品类, tagkey), MpuTag(专家技能, category)
CREATE TABLE wks_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, tagclass TEXT, tagkey TEXT, category TEXT, process_type TEXT);
-- 工厂
CREATE TABLE wks_supplier (id TEXT PRIMARY KEY, address TEXT, header_img TEXT, name TEXT, site_name TEXT, site_url TEXT, summary TEXT, summary_img TEXT, mpu_id TEXT, region_id INTEGER, card_img TEXT, business_age TEXT, employees TEXT, notes TEXT, QQ TEXT, certificate TEXT, certified_time TEXT, created_time TEXT, delivery_score REAL NOT NULL DEFAULT 0, email TEXT, latitude REAL, linkman TEXT, longitude REAL, mobile TEXT, mr TEXT, other_stuff TEXT, phone TEXT, quality_score REAL NOT NULL DEFAULT 0, status TEXT NOT NULL DEFAULT 'Uncertified', title TEXT, updated_time TEXT, code TEXT, note TEXT, mr_id TEXT, validate TEXT, process_type TEXT, comment_num TEXT, sort_content INTEGER NOT NULL DEFAULT 0);
CREATE TABLE wks_supplier_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, wks_supplier_id TEXT, tags_id TEXT);
-- 工厂产能: 工厂 -> CategoryTag id
CREATE TABLE wks_capacity (id INTEGER PRIMARY KEY AUTOINCREMENT, supplier_id TEXT, tag_id TEXT);
-- 专家(团队)及其技能/成员/成功案例
CREATE TABLE wks_mpu (id TEXT PRIMARY KEY, name TEXT, customer_score REAL NOT NULL DEFAULT 0, business_age TEXT, server_num INTEGER NOT NULL DEFAULT 0, header_img TEXT, summary TEXT, summary_img TEXT, process_type TEXT, status TEXT NOT NULL DEFAULT 'Uncertified', factory_score REAL NOT NULL DEFAULT 0);
CREATE TABLE wks_mpu_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, wks_mpu_id TEXT, tags_id TEXT);
CREATE TABLE wks_mpuuser (id INTEGER PRIMARY KEY AUTOINCREMENT, mpu_id TEXT, username TEXT, header_img TEXT, summary TEXT, mobile TEXT, qrcode_img TEXT);
CREATE TABLE wks_mpucustomerlogo (id INTEGER PRIMARY KEY AUTOINCREMENT, mpu_id TEXT, name TEXT, logo_img TEXT);
-- 基础数据版本(id 1), 作为 data/updateData 的 etag
CREATE TABLE wks_updatetime (id INTEGER PRIMARY KEY, update_time TEXT NOT NULL);
-- 以下为用户数据, 由 app 写入, 打包时为空
CREATE TABLE wks_myinfo (id INTEGER PRIMARY KEY, login_name TEXT, name TEXT, headerImg TEXT, siteUrl TEXT, region_id INTEGER, address TEXT, summary TEXT, summary_img TEXT, card_img TEXT, type TEXT, buyer_id INTEGER, buyer_linkman TEXT, buyer_title TEXT, buyer_phone TEXT, buyer_phone_validate INTEGER, buyer_status TEXT, supplier_id INTEGER, businessAge INTEGER, employees TEXT, notes TEXT, claim TEXT, supplier_linkman TEXT, supplier_title TEXT, supplier_phone TEXT, supplier_phone_validate INTEGER, supplier_status TEXT);
CREATE TABLE wks_buyer_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, wks_buyer_id TEXT, managetypes_id TEXT);
CREATE TABLE wks_favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, faviclass TEXT, favi_id TEXT, created_time TEXT);
-- 推送消息(PushMessageReceiver 写入), type 为 ACTIVITY / SERVICE / ORDER
CREATE TABLE wks_message (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, title TEXT, content TEXT, custom_param TEXT, created_time TEXT, type TEXT NOT NULL DEFAULT 'SERVICE');

-- 地区: 省 2..4, 市 = 省*10+n, 区县 = 市*100+n
INSERT INTO wks_region (id, center_lat, center_lng, name, parent_id, order_index) VALUES
(1, NULL, NULL, '中国', '0', '1'),
(2, '23.132', '113.266', '广东省', '1', '1'),
(3, '30.267', '120.153', '浙江省', '1', '2'),
(4, '32.061', '118.763', '江苏省', '1', '3'),
(21, '23.129', '113.264', '广州市', '2', '1'),
(22, '22.543', '114.058', '深圳市', '2', '2'),
(23, '23.022', '113.122', '佛山市', '2', '3'),
(31, '30.274', '120.155', '杭州市', '3', '1'),
(32, '29.868', '121.544', '宁波市', '3', '2'),
(41, '31.299', '120.585', '苏州市', '4', '1'),
(2101, '23.404', '113.220', '花都区', '21', '1'),
(2102, '23.126', '113.244', '荔湾区', '21', '2'),
(2103, '23.084', '113.318', '海珠区', '21', '3'),
(2104, '23.158', '113.273', '白云区', '21', '4'),
(2105, '23.291', '113.811', '增城市', '21', '5'),
(2106, '23.106', '113.459', '黄浦区', '21', '6'),
(2107, '22.801', '113.525', '南沙区', '21', '7'),
(2108, '23.125', '113.361', '天河区', '21', '8'),
(2109, '22.938', '113.384', '番禺区', '21', '9'),
(2110, '23.548', '113.586', '从化市', '21', '10'),
(2111, '23.129', '113.267', '越秀区', '21', '11'),
(2112, '23.173', '113.481', '萝岗区', '21', '12'),
(2201, '22.523', '114.055', '福田区', '22', '1'),
(2202, '22.548', '114.131', '罗湖区', '22', '2'),
(2203, '22.533', '113.930', '南山区', '22', '3'),
(2204, '22.555', '113.883', '宝安区', '22', '4'),
(2205, '22.720', '114.247', '龙岗区', '22', '5'),
(2301, '23.009', '113.122', '禅城区', '23', '1'),
(2302, '23.029', '113.143', '南海区', '23', '2'),
(2303, '22.805', '113.293', '顺德区', '23', '3'),
(3101, '29.793', '119.691', '桐庐县', '31', '1'),
(3102, '29.474', '119.281', '建德市', '31', '2'),
(3103, '30.419', '120.300', '余杭区', '31', '3'),
(3104, '30.162', '120.264', '萧山区', '31', '4'),
(3105, '29.609', '119.042', '淳安县', '31', '5'),
(3106, '30.281', '120.171', '下城区', '31', '6'),
(3107, '30.049', '119.960', '富阳市', '31', '7'),
(3108, '30.208', '120.211', '滨江区', '31', '8'),
(3109, '30.320', '120.142', '拱墅区', '31', '9'),
(3110, '30.233', '119.725', '临安市', '31', '10'),
(3111, '30.266', '120.203', '江干区', '31', '11'),
(3112, '30.259', '120.130', '西湖区', '31', '12'),
(3113, '30.243', '120.170', '上城区', '31', '13'),
(3201, '29.860', '121.551', '海曙区', '32', '1'),
(3202, '29.817', '121.547', '鄞州区', '32', '2'),
(3203, '29.899', '121.844', '北仑区', '32', '3'),
(4101, '31.311', '120.617', '姑苏区', '41', '1'),
(4102, '31.270', '120.632', '吴中区', '41', '2'),
(4103, '31.139', '120.645', '吴江区', '41', '3'),
(4104, '31.654', '120.752', '常熟市', '41', '4');

-- 加工类型与品类(顺序同 Configs.orderBuyerType 和首页按钮): ids 1..24
INSERT INTO wks_tag (id, tagclass, tagkey, category, process_type) VALUES
(1, 'CategoryTag', '女装', '女装', '打版'),
(2, 'CategoryTag', '男装', '男装', '打版'),
(3, 'CategoryTag', '童装', '童装', '打版'),
(4, 'CategoryTag', '女装', '女装', '报工报料'),
(5, 'CategoryTag', '男装', '男装', '报工报料'),
(6, 'CategoryTag', '针织衫', '针织衫', '报工报料'),
(7, 'CategoryTag', '女装', '女装', '来料加工'),
(8, 'CategoryTag', '男装', '男装', '来料加工'),
(9, 'CategoryTag', '童装', '童装', '来料加工'),
(10, 'CategoryTag', '牛仔', '牛仔', '来料加工'),
(11, 'CategoryTag', '绣花', '绣花', '特殊工艺'),
(12, 'CategoryTag', '印花', '印花', '特殊工艺'),
(13, 'CategoryTag', '钉珠', '钉珠', '特殊工艺'),
(14, 'CategoryTag', '洗水', '洗水', '特殊工艺'),
(15, 'CategoryTag', '整烫', '整烫', '围蒸'),
(16, 'CategoryTag', '包装', '包装', '围蒸'),
(17, 'CategoryTag', '查货', '查货', '围蒸'),
(18, 'CategoryTag', '女装', '女装', '车缝'),
(19, 'CategoryTag', '男装', '男装', '车缝'),
(20, 'CategoryTag', '童装', '童装', '车缝'),
(21, 'CategoryTag', '牛仔', '牛仔', '车缝'),
(22, 'CategoryTag', '梭织', '梭织', '裁剪'),
(23, 'CategoryTag', '针织', '针织', '裁剪'),
(24, 'CategoryTag', '牛仔', '牛仔', '裁剪');
-- 商家经营品类: ids 101..106
INSERT INTO wks_tag (id, tagclass, tagkey, category, process_type) VALUES
(101, 'BuyerTag', '女装', '女装', NULL),
(102, 'BuyerTag', '男装', '男装', NULL),
(103, 'BuyerTag', '童装', '童装', NULL),
(104, 'BuyerTag', '内衣', '内衣', NULL),
(105, 'BuyerTag', '运动服', '运动服', NULL),
(106, 'BuyerTag', '牛仔', '牛仔', NULL);
-- 专家技能: ids 201..205
INSERT INTO wks_tag (id, tagclass, tagkey, category, process_type) VALUES
(201, 'MpuTag', '版型设计', '版型设计', NULL),
(202, 'MpuTag', '工艺指导', '工艺指导', NULL),
(203, 'MpuTag', '质量管控', '质量管控', NULL),
(204, 'MpuTag', '面料开发', '面料开发', NULL),
(205, 'MpuTag', '成本核算', '成本核算', NULL);

-- 已验厂工厂 ids 1..6
INSERT INTO wks_supplier (id, address, header_img, name, site_name, site_url, summary, summary_img, mpu_id, region_id, card_img, business_age, employees, notes, QQ, certificate, certified_time, created_time, delivery_score, email, latitude, linkman, longitude, mobile, mr, other_stuff, phone, quality_score, status, title, updated_time, code, note, mr_id, validate, process_type, comment_num, sort_content) VALUES
('1', '广州市花都区新华街工业大道18号', 'http://testworkers.example/img/factory/1/header.jpg', '花都锦华制衣厂', '锦华制衣', 'http://testworkers.example/site/factory/1', '专注女装、男装车缝与裁剪, 拥有自动裁床两台、平车流水线六条, 月产能约五万件.', 'http://testworkers.example/img/factory/1/summary1.jpg|http://testworkers.example/img/factory/1/summary2.jpg', '1', 2101, NULL, '12', '150', '可接小单, 七天出货', '10000001', 'GZ-2026-0001', '2026-03-01 10:00:00', '2026-01-10 09:00:00', 4.6, 'jinhua@testworkers.example', 23.404, '张建华', 113.220, '13800000001', NULL, NULL, '020-86000001', 4.8, 'Certified', '厂长', '2026-07-20 12:00:00', 'F0001', NULL, NULL, 'true', '车缝,裁剪', '2', 10),
('2', '广州市番禺区市桥街环城路66号', 'http://testworkers.example/img/factory/2/header.jpg', '番禺丽影服装厂', '丽影服装', 'http://testworkers.example/site/factory/2', '二十年打版经验, 提供女装、童装打版及车缝加工, 版师团队八人.', 'http://testworkers.example/img/factory/2/summary1.jpg', NULL, 2109, NULL, '20', '80', '打版三天交样', '10000002', 'GZ-2026-0002', '2026-03-05 10:00:00', '2026-01-12 09:00:00', 4.7, 'liying@testworkers.example', 22.938, '李丽', 113.384, '13800000002', NULL, NULL, '020-86000002', 4.5, 'Certified', '经理', '2026-07-20 12:00:00', 'F0002', NULL, NULL, 'true', '打版,车缝', '0', 8),
('3', '广州市白云区太和镇工艺路9号', 'http://testworkers.example/img/factory/3/header.jpg', '白云织艺工艺厂', '织艺工艺', 'http://testworkers.example/site/factory/3', '电脑绣花、数码印花、手工钉珠, 可做样衣及大货.', 'http://testworkers.example/img/factory/3/summary1.jpg|http://testworkers.example/img/factory/3/summary2.jpg', NULL, 2104, NULL, '8', '60', NULL, '10000003', 'GZ-2026-0003', '2026-03-08 10:00:00', '2026-01-15 09:00:00', 4.4, 'zhiyi@testworkers.example', 23.158, '王志', 113.273, '13800000003', NULL, NULL, '020-86000003', 4.2, 'Certified', '厂长', '2026-07-20 12:00:00', 'F0003', NULL, NULL, 'true', '特殊工艺', '0', 5),
('4', '广州市海珠区南洲路128号', 'http://testworkers.example/img/factory/4/header.jpg', '海珠尚品制衣厂', '尚品制衣', 'http://testworkers.example/site/factory/4', '承接来料加工与车缝, 擅长牛仔和男装, 质检严格.', 'http://testworkers.example/img/factory/4/summary1.jpg', NULL, 2103, NULL, '15', '200', '牛仔洗水可协调', '10000004', 'GZ-2026-0004', '2026-03-10 10:00:00', '2026-01-18 09:00:00', 4.3, 'shangpin@testworkers.example', 23.084, '陈尚', 113.318, '13800000004', NULL, NULL, '020-86000004', 4.6, 'Certified', '经理', '2026-07-20 12:00:00', 'F0004', NULL, NULL, 'true', '来料加工,车缝', '0', 5),
('5', '广州市增城市新塘镇牛仔城3号', 'http://testworkers.example/img/factory/5/header.jpg', '增城恒达服饰厂', '恒达服饰', 'http://testworkers.example/site/factory/5', '包工包料一条龙, 含整烫包装与查货, 适合中大批量订单.', 'http://testworkers.example/img/factory/5/summary1.jpg', NULL, 2105, NULL, '10', '300', NULL, '10000005', 'GZ-2026-0005', '2026-03-12 10:00:00', '2026-01-20 09:00:00', 4.1, 'hengda@testworkers.example', 23.291, '刘恒', 113.811, '13800000005', NULL, NULL, '020-86000005', 3.9, 'Certified', '厂长', '2026-07-20 12:00:00', 'F0005', NULL, NULL, 'true', '报工报料,围蒸', '0', 0),
('6', '杭州市余杭区临平街道兴国路55号', 'http://testworkers.example/img/factory/6/header.jpg', '余杭美织服装厂', '美织服装', 'http://testworkers.example/site/factory/6', '针织衫、女装包工包料及来料加工, 长三角快速发货.', 'http://testworkers.example/img/factory/6/summary1.jpg|http://testworkers.example/img/factory/6/summary2.jpg', NULL, 3103, NULL, '9', '120', NULL, '10000006', 'HZ-2026-0006', '2026-03-15 10:00:00', '2026-01-25 09:00:00', 4.5, 'meizhi@testworkers.example', 30.419, '赵美', 120.300, '13800000006', NULL, NULL, '0571-86000006', 4.4, 'Certified', '经理', '2026-07-20 12:00:00', 'F0006', NULL, NULL, 'true', '报工报料,来料加工', '0', 0);

-- 工厂产能(只取其加工类型下的品类)
INSERT INTO wks_capacity (supplier_id, tag_id) VALUES
('1', '18'), ('1', '19'), ('1', '22'), ('1', '23'),
('2', '1'), ('2', '3'), ('2', '18'), ('2', '20'),
('3', '11'), ('3', '12'), ('3', '13'),
('4', '7'), ('4', '8'), ('4', '10'), ('4', '19'), ('4', '21'),
('5', '4'), ('5', '5'), ('5', '15'), ('5', '16'), ('5', '17'),
('6', '4'), ('6', '6'), ('6', '7');

-- 已认证专家 ids 1..3
INSERT INTO wks_mpu (id, name, customer_score, business_age, server_num, header_img, summary, summary_img, process_type, status, factory_score) VALUES
('1', '陈立华版型工作室', 4.9, '15', 36, 'http://testworkers.example/img/expert/1/header.jpg', '资深版师带队, 擅长女装版型设计与车缝工艺指导, 帮助工厂解决版型和做工问题.', 'http://testworkers.example/img/expert/1/summary.jpg', '打版,车缝', 'Certified', 4.8),
('2', '王敏工艺团队', 4.6, '10', 22, 'http://testworkers.example/img/expert/2/header.jpg', '专注绣花、印花等特殊工艺及面料开发, 提供从打样到量产的工艺方案.', 'http://testworkers.example/img/expert/2/summary.jpg', '特殊工艺,围蒸', 'Certified', 4.5),
('3', '李强质量管控团队', 4.3, '8', 15, 'http://testworkers.example/img/expert/3/header.jpg', '驻厂质量管控与成本核算, 覆盖裁剪、车缝到出货全流程.', 'http://testworkers.example/img/expert/3/summary.jpg', '裁剪,车缝', 'Certified', 4.2);

INSERT INTO wks_mpu_tag (wks_mpu_id, tags_id) VALUES
('1', '201'), ('1', '202'),
('2', '202'), ('2', '204'),
('3', '203'), ('3', '205');

INSERT INTO wks_mpuuser (mpu_id, username, header_img, summary, mobile, qrcode_img) VALUES
('1', '陈立华', 'http://testworkers.example/img/expert/1/member1.jpg', '首席版师, 从业十五年', '13900000011', 'http://testworkers.example/img/expert/1/member1_qr.png'),
('1', '周婷', 'http://testworkers.example/img/expert/1/member2.jpg', '车缝工艺指导', '13900000012', NULL),
('2', '王敏', 'http://testworkers.example/img/expert/2/member1.jpg', '工艺总监, 绣花印花方向', '13900000021', 'http://testworkers.example/img/expert/2/member1_qr.png'),
('2', '孙磊', 'http://testworkers.example/img/expert/2/member2.jpg', '面料开发工程师', '13900000022', NULL),
('3', '李强', 'http://testworkers.example/img/expert/3/member1.jpg', '质量经理, 驻厂管控', '13900000031', 'http://testworkers.example/img/expert/3/member1_qr.png'),
('3', '吴芳', 'http://testworkers.example/img/expert/3/member2.jpg', '成本核算师', '13900000032', NULL);

INSERT INTO wks_mpucustomerlogo (mpu_id, name, logo_img) VALUES
('1', '示例服饰', 'http://testworkers.example/img/expert/1/customer1.png'),
('1', '蓝湾女装', 'http://testworkers.example/img/expert/1/customer2.png'),
('2', '橙果童装', 'http://testworkers.example/img/expert/2/customer1.png'),
('2', '木棉家居服', 'http://testworkers.example/img/expert/2/customer2.png'),
('3', '北辰男装', 'http://testworkers.example/img/expert/3/customer1.png'),
('3', '青禾运动', 'http://testworkers.example/img/expert/3/customer2.png');

INSERT INTO wks_updatetime (id, update_time) VALUES (1, '2026-08-01 00:00:00');

COMMIT;
