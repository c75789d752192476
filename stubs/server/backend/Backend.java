/**
 * Stand-in for the app's backend server (/api/..., the help pages and uploaded files), its waiter
 * system (/WaiterSystem/waiter/...) and the card BIN service (/traderapi/bankcardquery.htm): one JDK
 * HttpServer on 127.0.0.1 doing their work in memory. The SMS gateway is outside: codes are printed
 * and kept for tests (smsCode). Seed data comes from backend/seed.properties on the classpath.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sydelix.yilai.entity.Order;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend implements HttpHandler {
	/** Callers that judge by the HTTP status: their error answers also get status 400.
	 *  (sendFindPaswdSms is not one: ForgetPwdActivity shows the message of a code other than "200".) */
	private static final List<String> STATUS_CALLERS = Arrays.asList("/api/user/sendRegisterSms",
			"/api/user/register", "/api/info/resetPayPassword",
			"/api/order/updateOrderType");
	/** Callers that read "code" with getInt. */
	private static final List<String> INT_CODE = Arrays.asList("/api/bind/saveBindBank",
			"/api/address/addaddress", "/api/address/updatedddress");
	/** The user fields the app reads from appInfo / userinfo / getInfo. */
	private static final List<String> USER_FIELDS = Arrays.asList("accountId", "payPassword", "phone",
			"email", "photo", "createTime", "nickName", "userName", "userType", "sex", "age", "idCard",
			"homeAddress", "companyAddress");

	private static Backend instance;

	private final String url;
	private final Properties seed = new Properties();
	private final Random random = new Random();
	private int seq = 10000;
	private int waiterTurn;
	private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>(); // by phone
	private final Map<String, String> lastSms = new HashMap<>();   // phone -> last code sent
	private final Map<String, String> openSms = new HashMap<>();   // phone -> code not used yet
	private final Map<String, String> thirdIds = new HashMap<>();  // "type:appid" -> appkey
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> comments = new HashMap<>();
	private final Map<String, Map<String, Object>> coupons = new LinkedHashMap<>(); // by account_coupon_id
	private final Map<String, Map<String, Object>> addresses = new LinkedHashMap<>(); // by addressid
	private final List<Map<String, String>> cards = new ArrayList<>();
	private final List<Map<String, String>> issues = new ArrayList<>();
	private final List<Map<String, String>> waiterMessages = new ArrayList<>();
	private final Map<String, String> groupWaiter = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>(); // raw path -> content
	private final List<String> errorsWith200 = new ArrayList<>(); // paths whose next error answer has status 200
	private final Set<String> failNext = ConcurrentHashMap.newKeySet(); // paths whose next request answers HTTP 500

	private Backend() throws IOException {
		InputStream in = Backend.class.getResourceAsStream("seed.properties");
		seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts the stand-in once per classloader and points the app's settings at it. */
	public static synchronized Backend start() {
		if (instance == null) {
			try {
				instance = new Backend();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yilai.api.url", instance.url);
			System.setProperty("yilai.waiter.url", instance.url + "/WaiterSystem");
			System.setProperty("yilai.bin.url", instance.url + "/traderapi/bankcardquery.htm");
		}
		return instance;
	}

	public static void main(String[] args) {
		System.out.println(start().url());
	}

	// ---------------------------------------------------------------- calls for tests and the start

	public String url() {
		return url;
	}

	/** Test hook: the next request to the path answers HTTP 500. */
	public void failNext(String path) {
		failNext.add(path);
	}

	/** The last SMS code sent to the phone (null if none). */
	public synchronized String smsCode(String phone) {
		return lastSms.get(phone);
	}

	/** Registers an account as /api/user/register does, without the SMS code; returns its accountId. */
	public synchronized String addAccount(String phone, String passwordMd5) {
		if (accounts.containsKey(phone)) {
			throw bad("该手机号已注册");
		}
		Map<String, Object> acc = new LinkedHashMap<>();
		acc.put("accountId", id());
		acc.put("phone", phone);
		acc.put("password", passwordMd5);
		acc.put("payPassword", "");
		for (String f : Arrays.asList("email", "photo", "nickName", "userName", "sex", "age", "idCard",
				"homeAddress", "companyAddress")) {
			acc.put(f, "");
		}
		acc.put("userType", 0);
		acc.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		acc.put("score", 0);
		acc.put("levedl_score", 0);
		accounts.put(phone, acc);
		long now = System.currentTimeMillis();
		for (String key : new TreeSet<>(seed.stringPropertyNames())) {
			if (key.startsWith("coupon.")) {
				String[] c = seed.getProperty(key).split(",");
				Map<String, Object> coupon = new LinkedHashMap<>();
				coupon.put("coupon_id", key.substring(7));
				coupon.put("account_coupon_id", id());
				coupon.put("shop_id", c[3]);
				coupon.put("photo", url + c[5]);
				coupon.put("face_value", Double.parseDouble(c[0]));
				coupon.put("start_time", now);
				coupon.put("end_time", now + Long.parseLong(c[2]) * 24 * 3600 * 1000);
				coupon.put("usage_conditions", Double.parseDouble(c[1]));
				coupon.put("origin", Integer.parseInt(c[4]));
				coupon.put("accountid", acc.get("accountId"));
				coupon.put("used", false);
				coupons.put((String) coupon.get("account_coupon_id"), coupon);
			}
		}
		return (String) acc.get("accountId");
	}

	/** The stored fields of the account (live map), or null. */
	public synchronized Map<String, Object> account(String phone) {
		return accounts.get(phone);
	}

	/** The waiter makes an order for the user, unpaid (orderPayStatus 1); getOrders then returns it. */
	public synchronized Order createOrder(String accountId, String name, String price, String type, String remark) {
		Map<String, Object> acc = byId(accountId);
		Order o = new Order();
		o.orderId = id();
		o.share_url = url + "/help/web-orderShare.html";
		o.orderContent = name;
		o.goodsServiceType = type;
		o.orderAddress = "";
		o.orderPhone = (String) acc.get("phone");
		o.orderNum = "1";
		o.accountid = accountId;
		o.shopId = "0";
		o.shopName = "易来";
		o.goodsPrice = price;
		o.goodsId = "";
		o.orderValue = remark;
		o.orderPayStatus = 1;
		o.orderTotalPrice = price;
		o.orderType = Integer.parseInt(type);
		o.orderDate = System.currentTimeMillis();
		o.orderConfirmTime = "";
		o.orderRemake = remark;
		o.picUrl = url + "/help/logo.png";
		o.goodsIdNumPairs = "";
		o.businessLogogram = "易来";
		o.chanel = name; // the order list shows chanel as the row's name
		o.orderPipelineNum = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.orderId;
		orders.put(o.orderId, o);
		return o;
	}

	/** The waiter posts the order card into the chat group (attributes as ProductDetailActivity's extras). */
	public EMMessage sendOrderCard(String groupId, String waiter, Order order) {
		Map<String, String> attrs = new HashMap<>();
		attrs.put("Order_Id", order.orderId);
		attrs.put("order_total_price", order.orderTotalPrice);
		attrs.put("Order_Remake", order.orderRemake);
		attrs.put("Order_name", order.orderContent);
		attrs.put("order_Date", String.valueOf(order.orderDate));
		attrs.put("Order_Type", String.valueOf(order.orderType));
		return ChatServer.get().postText(groupId, waiter,
				"订单：" + order.orderContent + "，" + order.orderTotalPrice + "元", attrs);
	}

	/** The group's waiter (given by getWaiter, else the first one) posts a text. */
	public EMMessage postWaiterText(String groupId, String text) {
		return ChatServer.get().postText(groupId, waiterOf(groupId), text, null);
	}

	/** Stores the file so that it is served and the group's waiter posts a file message with its URL. */
	public EMMessage postWaiterFile(String groupId, String fileName, byte[] content) {
		return ChatServer.get().postFile(groupId, waiterOf(groupId), fileName, store(fileName, content));
	}

	/** Makes the WeChat, Alipay and bank-card stand-ins answer paid (true) or unpaid (false). */
	public void setPaid(boolean paid) {
		com.tencent.mm.sdk.openapi.WXAPIFactory.setPaidForTest(paid);
		com.alipay.sdk.app.PayTask.setPaidForTest(paid);
		com.zenbevio.pay.CardPayTask.setPaidForTest(paid);
	}

	/** The path's next error answer comes with HTTP status 200, the error only in its code (as a real server may). */
	public synchronized void nextErrorWith200(String path) {
		errorsWith200.add(path);
	}

	private synchronized boolean takeErrorWith200(String path) {
		return errorsWith200.remove(path);
	}

	/** The payment provider's notice that the order is paid (orderPayStatus 2). */
	public synchronized void orderPaid(String orderId) {
		order(orderId).orderPayStatus = 2;
	}

	/** The stored order (live object). */
	public synchronized Order order(String orderId) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw bad("订单不存在");
		}
		return o;
	}

	/** The rating stored by /api/order/commentOrder (star, content, accountId), or null. */
	public synchronized Map<String, String> comment(String orderId) {
		return comments.get(orderId);
	}

	/** Feedback stored by /api/issue/addIssue. */
	public synchronized List<Map<String, String>> issues() {
		return new ArrayList<>(issues);
	}

	/** Messages recorded by /WaiterSystem/waiter/sendMessage (its form fields). */
	public synchronized List<Map<String, String>> waiterMessages() {
		return new ArrayList<>(waiterMessages);
	}

	/** Bank cards saved for the account by /api/bind/saveBindBank. */
	public synchronized List<Map<String, String>> cards(String accountId) {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> card : cards) {
			if (card.get("accountId").equals(accountId)) {
				mine.add(card);
			}
		}
		return mine;
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (failNext.remove(path)) {
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/help/") || path.startsWith("/upload/")) {
			byte[] file;
			if (path.startsWith("/help/")) {
				InputStream in = Backend.class.getResourceAsStream(path.substring(1));
				file = in == null ? null : in.readAllBytes();
			} else {
				synchronized (this) {
					file = files.get(ex.getRequestURI().getRawPath());
				}
			}
			if (file == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream"
						: type.startsWith("text/") ? type + "; charset=utf-8" : type, file);
			}
			return;
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String text = new String(body, StandardCharsets.UTF_8);
		if (!text.startsWith("{") && (contentType == null || !contentType.startsWith("multipart/"))) {
			decode(text, p);
		}
		JSONObject answer;
		int status = 200;
		try {
			synchronized (this) {
				answer = answer(path, p, text, contentType, body);
			}
		} catch (RuntimeException e) {
			answer = new JSONObject();
			answer.put("code", "400");
			answer.put("message", e.getMessage());
			status = STATUS_CALLERS.contains(path) && !takeErrorWith200(path) ? 400 : 200;
		}
		if (answer == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (INT_CODE.contains(path)) {
			answer.put("code", Integer.parseInt(answer.getString("code")));
		}
		send(ex, status, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer to one call, or null for an unknown path. Wrong input throws (an error answer). */
	private JSONObject answer(String path, Map<String, String> p, String text, String contentType, byte[] body) {
		JSONObject a = new JSONObject();
		a.put("code", "200");
		a.put("message", "成功");
		Map<String, Object> acc;
		switch (path) {
		// ---- accounts
		case "/api/user/appLogin":
			acc = accounts.get(p.get("accountName"));
			if (acc == null || !same(acc.get("password"), p.get("password"))) {
				throw bad("用户名或密码错误");
			}
			JSONObject data = new JSONObject();
			data.put("appInfo", user(acc));
			a.put("data", data);
			a.put("message", "登录成功");
			break;
		case "/api/user/sendRegisterSms":
			if (accounts.containsKey(phone(p))) {
				throw bad("该手机号已注册");
			}
			sms(p.get("phone"));
			a.put("message", "验证码已发送");
			break;
		case "/api/user/sendFindPaswdSms":
			if (!accounts.containsKey(phone(p))) {
				throw bad("该手机号未注册");
			}
			sms(p.get("phone"));
			a.put("message", "验证码已发送");
			break;
		case "/api/user/register":
			if (accounts.containsKey(phone(p))) {
				throw bad("该手机号已注册");
			}
			addAccount(p.get("phone"), useSms(p, newPassword(p, "password")));
			a.put("message", "注册成功");
			break;
		case "/api/user/resetPaswd":
			acc = byPhone(p);
			acc.put("password", useSms(p, newPassword(p, "password")));
			a.put("message", "密码重置成功");
			break;
		case "/api/info/resetPayPassword":
			acc = byPhone(p);
			acc.put("payPassword", useSms(p, newPassword(p, "password")));
			a.put("message", "支付密码重置成功");
			break;
		case "/api/info/updatePaswd":
			acc = byId(p.get("accountId"));
			if (!same(acc.get("password"), p.get("password"))) {
				throw bad("原密码错误");
			}
			acc.put("password", newPassword(p, "newPassword"));
			a.put("message", "密码修改成功");
			break;
		case "/api/info/updatePayPwd":
			acc = byId(p.get("accountId"));
			if (!same(acc.get("payPassword"), p.get("password"))) {
				throw bad("原支付密码错误");
			}
			acc.put("payPassword", newPassword(p, "newPassword"));
			a.put("message", "支付密码修改成功");
			break;
		case "/api/info/setAccountPayPassword":
			byId(p.get("accountId")).put("payPassword", need(p, "payPassword"));
			a.put("message", "支付密码设置成功");
			break;
		case "/api/info/updateThreePaswd": // the app sends this one in plain text
			byId(p.get("accountId")).put("password", md5(need(p, "password")));
			a.put("message", "密码设置成功");
			break;
		case "/api/info/updateAccountEmail":
			byId(p.get("accountId")).put("email", need(p, "email"));
			a.put("message", "邮箱修改成功");
			break;
		case "/api/info/updateAccountNickName":
			byId(p.get("accountId")).put("nickName", need(p, "nickName"));
			a.put("message", "昵称修改成功");
			break;
		case "/api/info/updateAccountCompanyAddress":
			byId(p.get("accountId")).put("companyAddress", need(p, "companyAddress"));
			a.put("message", "公司地址修改成功");
			break;
		case "/api/info/isAccountReg": // registered with a login password
			acc = accounts.get(p.get("phone"));
			a.put("data", acc != null && !"".equals(acc.get("password")));
			break;
		case "/api/user/threeregister":
			thirdIds.put(p.get("type") + ":" + need(p, "appid"), need(p, "appkey"));
			break;
		case "/api/user/inserthreeregister": {
			String appkey = thirdIds.get(p.get("type") + ":" + p.get("appid"));
			if (appkey == null || !appkey.equals(p.get("appkey"))) {
				throw bad("第三方授权无效，请重新登录");
			}
			if (!accounts.containsKey(phone(p))) {
				addAccount(p.get("phone"), "");
			}
			acc = accounts.get(p.get("phone"));
			boolean qq = "1".equals(p.get("type"));
			acc.put(qq ? "qqappid" : "wecahtid", p.get("appid"));
			acc.put(qq ? "qqappkey" : "wecahtkey", appkey);
			JSONObject info = new JSONObject();
			info.put("userinfo", user(acc));
			a.put("data", info);
			break;
		}
		case "/api/info/getInfo": {
			acc = byId(p.get("accountId"));
			JSONObject info = user(acc);
			info.put("levedl", level((Integer) acc.get("levedl_score")));
			info.put("levedl_score", String.valueOf(acc.get("levedl_score")));
			info.put("score", String.valueOf(acc.get("score")));
			info.put("share_url", url + "/help/web-orderShare.html");
			a.put("data", info);
			break;
		}
		case "/api/info/updateScore": {
			acc = byId(p.get("accountId"));
			String points = seed.getProperty("score." + p.get("type"));
			if (points == null) {
				throw bad("未知的积分类型");
			}
			int add = Integer.parseInt(points);
			acc.put("score", (Integer) acc.get("score") + add);
			acc.put("levedl_score", (Integer) acc.get("levedl_score") + add);
			a.put("message", "积分+" + add);
			break;
		}
		case "/api/info/welcomeMsg":
			a.put("data", Arrays.asList(seed.getProperty("welcome").split("\\|")));
			break;
		case "/api/info/uploadeImage": {
			Map<String, byte[]> parts = multipart(contentType, body);
			byte[] id = parts.get("accountId");
			acc = byId(id == null ? "" : new String(id, StandardCharsets.UTF_8));
			byte[] image = parts.get("imageFile");
			if (image == null || image.length == 0) {
				throw bad("请选择图片");
			}
			acc.put("photo", store("photo.jpg", image));
			a.put("data", acc.get("photo"));
			a.put("message", "上传成功");
			break;
		}
		case "/api/issue/addIssue": {
			byId(p.get("accountid"));
			Map<String, String> issue = new LinkedHashMap<>();
			issue.put("accountid", p.get("accountid"));
			issue.put("issue_desc", need(p, "issue_desc"));
			issue.put("email", opt(p, "email"));
			issues.add(issue);
			a.put("message", "提交成功");
			break;
		}
		// ---- coupons
		case "/api/coupon/getCouponByAccountId": {
			String id = (String) byId(p.get("accountid")).get("accountId");
			JSONArray list = new JSONArray();
			for (Map<String, Object> c : coupons.values()) {
				if (id.equals(c.get("accountid")) && !(Boolean) c.get("used")) {
					JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(c));
					out.remove("accountid");
					out.remove("used");
					list.add(out);
				}
			}
			a.put("data", list);
			break;
		}
		case "/api/coupon/updateAccountCoupontype": {
			Map<String, Object> c = coupons.get(p.get("account_coupon_id"));
			if (c == null || (Boolean) c.get("used")) {
				throw bad("优惠券不可用");
			}
			c.put("used", true);
			a.put("message", "优惠券已使用");
			break;
		}
		// ---- orders
		case "/api/order/getOrders": {
			String id = (String) byId(p.get("accountId")).get("accountId");
			List<Order> mine = new ArrayList<>();
			for (Order o : orders.values()) {
				if (id.equals(o.accountid)) {
					mine.add(0, o); // newest first
				}
			}
			int size = p.containsKey("pageNO") ? Integer.parseInt(p.get("pageNO")) : mine.size();
			int from = p.containsKey("pageid") ? Integer.parseInt(p.get("pageid")) * size : 0;
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(from + size, mine.size()); i++) {
				list.add(fields(mine.get(i)));
			}
			a.put("data", list);
			break;
		}
		case "/api/order/updateOrderType": // booking an order of type 3/4 confirms it
			order(p.get("orderId")).orderPayStatus = 0;
			a.put("message", "预约成功");
			break;
		case "/api/order/commentOrder": {
			Order o = order(p.get("orderId"));
			if (!o.accountid.equals(p.get("accountId"))) {
				throw bad("订单不存在");
			}
			if (o.mark == 1) {
				throw bad("该订单已评价");
			}
			int star = Integer.parseInt(need(p, "star"));
			if (star < 1 || star > 5) {
				throw bad("请选择1到5星");
			}
			Map<String, String> comment = new LinkedHashMap<>();
			comment.put("accountId", o.accountid);
			comment.put("star", String.valueOf(star));
			comment.put("content", opt(p, "content"));
			comments.put(o.orderId, comment);
			o.mark = 1;
			a.put("message", "评价成功");
			break;
		}
		// ---- bank cards
		case "/api/bind/saveBindBank": {
			String id = (String) byId(p.get("accountId")).get("accountId");
			String cardNum = need(p, "cardNum");
			if (findCard(id, cardNum) != null) {
				throw bad("该银行卡已绑定");
			}
			Map<String, String> card = new LinkedHashMap<>();
			for (String f : Arrays.asList("accountId", "bankBindPhone", "bandType", "bankName", "cardNum",
					"cardPsw", "userName", "idCard", "cardType")) {
				card.put(f, opt(p, f));
			}
			card.put("bindBankCardId", id());
			card.put("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			cards.add(card);
			a.put("message", "添加银行卡成功");
			break;
		}
		case "/api/bind/deleteBindBank": {
			Map<String, String> card = findCard(p.get("accountId"), p.get("bankCardNum"));
			if (card == null) {
				throw bad("银行卡不存在");
			}
			cards.remove(card);
			a.put("message", "银行卡已解绑");
			break;
		}
		// ---- addresses
		case "/api/address/getaddress": {
			String id = (String) byId(p.get("accountid")).get("accountId");
			JSONArray list = new JSONArray();
			for (Map<String, Object> ad : addresses.values()) {
				if (id.equals(ad.get("accountid"))) {
					JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(ad));
					out.remove("accountid");
					list.add(out);
				}
			}
			a.put("data", list);
			break;
		}
		case "/api/address/addaddress":
		case "/api/address/updatedddress": {
			Map<String, Object> ad;
			if (path.endsWith("addaddress")) {
				ad = new LinkedHashMap<>();
				ad.put("addressid", id());
				ad.put("accountid", byId(p.get("accountid")).get("accountId"));
			} else {
				ad = address(p);
			}
			ad.put("phone", need(p, "phone"));
			ad.put("flag", Integer.parseInt(need(p, "flag")));
			ad.put("user_name", need(p, "user_name"));
			ad.put("sex", Integer.parseInt(need(p, "sex")));
			ad.put("specific_address", need(p, "specific_address"));
			ad.put("abstract_address", need(p, "abstract_address"));
			addresses.put((String) ad.get("addressid"), ad);
			a.put("message", "地址已保存");
			break;
		}
		case "/api/address/deleteaddress":
			addresses.remove(address(p).get("addressid"));
			a.put("message", "地址已删除");
			break;
		// ---- waiter system
		case "/WaiterSystem/waiter/getWaiter": {
			String group = need(p, "group_id");
			if (ChatServer.get().getGroup(group) == null) {
				throw bad("群组不存在");
			}
			String[] waiters = seed.getProperty("waiters").split(",");
			String waiter = waiters[waiterTurn++ % waiters.length];
			ChatServer.get().addMember(group, waiter);
			groupWaiter.put(group, waiter);
			JSONObject w = new JSONObject();
			w.put("waiter", waiter);
			a.put("data", w);
			a.put("message", "ok");
			break;
		}
		case "/WaiterSystem/waiter/sendMessage":
			need(p, "groupId");
			waiterMessages.add(new LinkedHashMap<>(p));
			a.put("message", "ok");
			break;
		// ---- card BIN service (its own answer format)
		case "/traderapi/bankcardquery.htm": {
			String card = text.startsWith("{") ? JSON.parseObject(text).getString("card_no") : p.get("card_no");
			String bin = null;
			for (String key : seed.stringPropertyNames()) {
				if (key.startsWith("bin.") && card != null && card.startsWith(key.substring(4))
						&& (bin == null || key.length() > bin.length())) {
					bin = key;
				}
			}
			JSONObject r = new JSONObject();
			if (bin == null) {
				r.put("ret_code", "1002");
				r.put("ret_msg", "不支持该银行卡，请换一张卡");
			} else {
				String[] b = seed.getProperty(bin).split(",");
				r.put("ret_code", "0000");
				r.put("ret_msg", "交易成功");
				r.put("bank_name", b[0]);
				r.put("card_type", b[1]);
			}
			return r;
		}
		default:
			return null;
		}
		return a;
	}

	// ---------------------------------------------------------------- helpers

	private String id() {
		return String.valueOf(++seq);
	}

	private static RuntimeException bad(String message) {
		return new IllegalArgumentException(message);
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw bad("缺少参数" + name);
		}
		return v;
	}

	private static String opt(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static String phone(Map<String, String> p) {
		String phone = opt(p, "phone");
		if (!phone.matches("1\\d{10}")) {
			throw bad("请输入有效的手机号码");
		}
		return phone;
	}

	/** The new password (MD5 as the app sends it), which must equal confirmPassword. */
	private static String newPassword(Map<String, String> p, String name) {
		String pwd = need(p, name);
		if (!pwd.equals(p.get("confirmPassword"))) {
			throw bad("两次密码输入不一致");
		}
		return pwd;
	}

	/** Stored MD5 hex against the one sent (the app's two MD5 helpers may differ in hex case). */
	private static boolean same(Object stored, String sent) {
		return stored != null && !"".equals(stored) && ((String) stored).equalsIgnoreCase(sent);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Star level 1..7: it goes up one when the total score reaches 300 + 2500 x the current level. */
	private static int level(int total) {
		int level = 1;
		while (level < 7 && total >= 300 + 2500 * level) {
			level++;
		}
		return level;
	}

	private Map<String, Object> byId(String accountId) {
		for (Map<String, Object> acc : accounts.values()) {
			if (acc.get("accountId").equals(accountId)) {
				return acc;
			}
		}
		throw bad("账户不存在");
	}

	private Map<String, Object> byPhone(Map<String, String> p) {
		Map<String, Object> acc = accounts.get(phone(p));
		if (acc == null) {
			throw bad("该手机号未注册");
		}
		return acc;
	}

	private Map<String, Object> address(Map<String, String> p) {
		Map<String, Object> ad = addresses.get(p.get("addressId"));
		if (ad == null) {
			throw bad("地址不存在");
		}
		return ad;
	}

	private Map<String, String> findCard(String accountId, String cardNum) {
		for (Map<String, String> card : cards) {
			if (card.get("accountId").equals(accountId) && card.get("cardNum").equals(cardNum)) {
				return card;
			}
		}
		return null;
	}

	/** The user fields as the app reads them; the login password is never sent back. */
	private static JSONObject user(Map<String, Object> acc) {
		JSONObject u = new JSONObject(new LinkedHashMap<String, Object>());
		for (String f : USER_FIELDS) {
			u.put(f, acc.get(f));
		}
		u.put("password", "");
		u.put("levedl", String.valueOf(level((Integer) acc.get("levedl_score"))));
		return u;
	}

	/** The order's fields under entity/Order's names. */
	private static JSONObject fields(Order o) {
		JSONObject out = new JSONObject(new LinkedHashMap<String, Object>());
		try {
			for (Field f : Order.class.getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					out.put(f.getName(), f.get(o));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private void sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		lastSms.put(phone, code);
		openSms.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": 您的验证码是 " + code);
	}

	/** Checks verifiCode against the phone's open code and uses it up; answers the value. */
	private String useSms(Map<String, String> p, String value) {
		String code = openSms.get(p.get("phone"));
		if (code == null || !code.equals(p.get("verifiCode"))) {
			throw bad("验证码错误");
		}
		openSms.remove(p.get("phone"));
		return value;
	}

	private synchronized String waiterOf(String groupId) {
		String waiter = groupWaiter.get(groupId);
		return waiter != null ? waiter : seed.getProperty("waiters").split(",")[0];
	}

	/** Keeps the content so that it is served; answers its URL. */
	private synchronized String store(String fileName, byte[] content) {
		String path = "/upload/" + id() + "/" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		files.put(path, content);
		return url + path;
	}

	private static void decode(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = ex.getResponseBody();
		out.write(content);
		out.close();
	}
}
