// 替身：资源服务器（/res/）与支付服务器（/payment/weixinself/payorder），真服务器不在此。
// start() 在本机起服务，并用 JVM 的 http.proxyHost/http.proxyPort 设置把应用的请求引到这里。
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synelia.guanx.WeiXing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HostServer {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/res/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/res/".length());
				Path file = Paths.get("stubs/res", name);
				if (Files.isRegularFile(file)) {
					reply(exchange, 200, Files.readAllBytes(file));
				} else {
					reply(exchange, 404, new byte[0]);
				}
			}
		});
		server.createContext("/payment/weixinself/payorder", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				try {
					reply(exchange, 200, payOrder(query.get("appid"), query.get("order")).toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	// 预支付单：sign 是其余字段按名排序后 MD5
	private static JSONObject payOrder(String appid, String order) throws JSONException {
		JSONObject json = new JSONObject();
		if (order == null || order.isEmpty()) {
			return json.put("retcode", -1).put("retmsg", "订单号为空");
		}
		String prepayid = "wx" + WeiXing.getMD5(order);
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = WeiXing.getMD5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
				+ prepayid + "&timestamp=" + timestamp);
		return json.put("appid", appid).put("partnerid", "1900000109").put("prepayid", prepayid).put("noncestr", noncestr)
				.put("timestamp", timestamp).put("package", "Sign=WXPay").put("sign", sign);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
