// 替身后台的自检（不依赖 JUnit）：启动服务器、设为代理，像应用那样用 HttpURLConnection 走一遍主要接口。
// 运行：java -cp <测试类路径> stubserver.SelfCheck ，全部通过时打印 "stub server self check passed"。
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SelfCheck {
    static final String API = "http://api.shopapp.example/api/v1/";
    static int status;
    static String token;
    static String userId;

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        server.useAsProxy();
        try {
            check(new String(get("http://workers.example/app/android/versions.txt", null), "UTF-8").contains("versionCode=1"), "versions");

            // 注册一个新账号
            String code = call("GET", "customer/generateCaptcha/13712345678", null).getString("data");
            check(code.matches("\\d{6}") && code.equals(server.captchaFor("13712345678")), "captcha");
            JSONObject r = call("POST", "customer/register", "phoneNum=13712345678&password=abc123&verifyPassword=abc123&num=000000x");
            check(r.getIntValue("errCode") == Api.CAPTCHA_WRONG, "wrong captcha refused");
            useToken(call("POST", "customer/register", "phoneNum=13712345678&password=abc123&verifyPassword=abc123&num=" + code));
            JSONObject info = call("GET", "customer/auth/myinfo", null).getJSONObject("data");
            check(info.getString("loginName").equals("13712345678") && info.getString("userId").equals(userId), "myinfo");

            // 建工厂资料并上传头像，头像能取回
            byte[] png = StubServer.placeholderPng("/x.png");
            r = call("POST", "customer/auth/saveSupplier", multipart("name", "新工厂", "headerImg", png));
            check(r.getLongValue("data") > 1000, "saveSupplier id");
            info = call("GET", "customer/auth/myinfo", null).getJSONObject("data");
            check(info.getString("name").equals("新工厂") && info.getLong("supplierId") == r.getLongValue("data"), "supplier saved");
            check(java.util.Arrays.equals(get(info.getString("headerImg"), null), png), "upload served");

            // 种子买家：收藏、订单、线下付款、取消、收货、评价
            useToken(call("POST", "customer/login", "userName=13700000001&password=buyer123"));
            JSONObject favor = call("GET", "customer/auth/myfavor", null).getJSONObject("data");
            check(favor.getJSONArray("mpuInfo").size() == 1 && favor.getJSONArray("supplierInfo").size() == 1, "myfavor");
            check(call("GET", "order/auth/myOrder/buyer?page=0&pageSize=20", null).getJSONObject("data").getIntValue("total") == 6, "all orders");
            check(call("GET", "order/auth/myOrder/buyer?status[]=WAIT_CONFIRM&status[]=CONFIRMED&page=0&pageSize=20", null)
                    .getJSONObject("data").getIntValue("total") == 2, "status filter");
            JSONObject detail = call("GET", "order/auth/2/mpu_supplier_status_pay", null).getJSONObject("data");
            check(detail.getJSONArray("pay").size() == 2 && detail.getJSONObject("supplier").getString("name").equals("花都锦华制衣厂"), "detail");
            check(call("POST", "order/auth/offlinePay", multipart("orderId", "2", "orderPayId", "101", "accountBank", "招商银行", "proofImage", png))
                    .getIntValue("errCode") == 0, "offlinePay");
            check(server.order(2).getJSONArray("pay").getJSONObject(0).getString("status").equals("PAID"), "pay paid");
            check(call("GET", "order/auth/wxPay?orderId=2&orderPayId=102", null).getJSONObject("data").getString("sign").length() == 32, "wxPay");
            call("POST", "order/auth/cancel/1", "reason=%E4%B8%8D%E6%83%B3%E8%A6%81%E4%BA%86&reason=");
            check(server.order(1).getString("status").equals("CANCELED"), "cancel");
            call("GET", "order/auth/confirmreceived/3", null);
            r = call("POST", "comment/auth/buyerComment", multipart("orderId", "3", "supplierId", "1", "qualityScore", "4.0", "deliveryScore", "5.0",
                    "comment2Supplier", "很好", "mpuId", "null", "serviceScore", "3.0", "comment2Mpu", ""));
            check(r.getIntValue("errCode") == 0 && server.order(3).getString("status").equals("APPRAISED"), "buyer comment");
            check(call("GET", "comment/commentType/supplier/to/1?page=0&pageSize=20", null).getJSONObject("data").getIntValue("total") == 3, "comments");

            // 种子工厂：接到的订单、工厂评价、客户经理
            useToken(call("POST", "customer/login", "userName=13700000002&password=factory123"));
            check(call("GET", "order/auth/myOrder/supplier?page=0&pageSize=20", null).getJSONObject("data").getIntValue("total") == 5, "supplier orders");
            check(call("GET", "order/auth/5/mr", null).getJSONObject("data").getJSONObject("mr").getString("username") != null, "mr");
            call("POST", "comment/auth/supplierComment", "orderId=5&buyerId=1&creditScore=5.0&comment2Buyer=&mpuId=1&serviceScore=4.0&comment2Mpu=");
            check(server.order(5).getBooleanValue("supplierAlreadyComment"), "supplier comment");
            check(call("GET", "order/auth/1/_order", null).getIntValue("errCode") == 0, "supplier sees order");

            // token 失效
            server.revokeTokens();
            check(call("GET", "customer/auth/myinfo", null).getIntValue("errCode") == 401, "token invalid");

            // 数据更新包
            byte[] zip = get(API + "data/updateData", "2026-08-01 00:00:00");
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            ZipEntry e1 = in.getNextEntry();
            String sql = new String(StubServer.readAll(in), "UTF-8");
            check(e1.getName().equals("update.sql") && sql.endsWith("UPDATE wks_updatetime SET update_time='2026-08-18 12:00:00' WHERE id=1;\n"), "update.sql");
            get(API + "data/updateData", "2026-08-18 12:00:00");
            check(status == 304, "no update");

            // 不服务的主机与 HTTPS 隧道
            get("http://www.example.org/", null);
            check(status == 502, "other host refused");
            try {
                get("https://api.weixin.qq.com/sns/oauth2/access_token", null);
                check(false, "https must fail");
            } catch (IOException expected) {
                // 应用的 onError 分支
            }
            System.out.println("stub server self check passed");
        } finally {
            server.stop();
        }
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError("self check failed: " + what);
        }
    }

    static void useToken(JSONObject login) {
        check(login.getIntValue("errCode") == 0, "login " + login);
        token = login.getJSONObject("data").getString("token");
        userId = login.getJSONObject("data").getString("userId");
    }

    static JSONObject call(String method, String path, Object body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
            c.setRequestProperty("userId", userId);
        }
        if (body != null) {
            c.setDoOutput(true);
            byte[] bytes;
            if (body instanceof String) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                bytes = ((String) body).getBytes("UTF-8");
            } else {
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------7da3d81520810");
                bytes = (byte[]) body;
            }
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.close();
        }
        check(c.getResponseCode() == 200, method + " " + path + " -> " + c.getResponseCode());
        return JSON.parseObject(new String(StubServer.readAll(c.getInputStream()), "UTF-8"));
    }

    static byte[] get(String url, String etag) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (etag != null) {
            c.setRequestProperty("etag", etag);
            c.setRequestProperty("RANGE", "bytes=0-");
        }
        status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? new byte[0] : StubServer.readAll(in);
    }

    /** 名、值交替；值为 byte[] 时作为文件部分，与 xUtils 的 MultipartBody 同样的格式。 */
    static byte[] multipart(Object... nameValues) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < nameValues.length; i += 2) {
            out.write(("----------7da3d81520810\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"").getBytes("UTF-8"));
            if (nameValues[i + 1] instanceof byte[]) {
                out.write("; filename=\"pic-resize.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes("UTF-8"));
                out.write((byte[]) nameValues[i + 1]);
            } else {
                out.write(("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + nameValues[i + 1]).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write("----------7da3d81520810--\r\n".getBytes("UTF-8"));
        return out.toByteArray();
    }
}
