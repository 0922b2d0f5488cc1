// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import server.Backend.Ans;
import server.Backend.Fail;
import server.Backend.P;
import server.Data.*;

/**
 * The backend's actions for orders, payment, tickets, refunds, reviews and red packets.
 * An order is priced sell_price x count; it is paid from the smile fund (up to the order's amount)
 * and the balance as flagged, and only when they cover it all: then it gets one ticket per unit,
 * valid 90 days from the order. Otherwise order_pay answers the online provider's payload and the
 * order stays unpaid (the provider's notice would complete it; none comes here).
 */
class OrderActions {
	static final String[] TITLES = { "", "待付款", "待使用", "待评价", "已评价", "追评", "已取消", "失败订单", "退款中", "已退款", "退货中", "已退货" };
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	final Backend b;
	final Data d;
	int seq;
	/** What each order paid from the account: {smile fund, balance}. Seeded orders count as paid from the balance. */
	final Map<String, double[]> paid = new HashMap<>();
	final Map<String, Refund> refunds = new HashMap<>();

	record Refund(String reason, String datetime, double amount, double smileFund) {}

	OrderActions(Backend b) { this.b = b; this.d = b.d; }

	static void register(Backend b) {
		OrderActions a = new OrderActions(b);
		b.actions.put("order_submit", a::submit);
		b.actions.put("order_edit", a::edit);
		b.actions.put("order_pay", a::pay);
		b.actions.put("order_tickets", a::tickets);
		b.actions.put("order_detail", a::detail);
		b.actions.put("order_list", a::list);
		b.actions.put("order_cancel", a::cancel);
		b.actions.put("order_delete", a::delete);
		b.actions.put("categorys_layer_1", a::categories);
		b.actions.put("order_comment", a::comment);
		b.actions.put("order_refund_info", a::refundInfo);
		b.actions.put("order_refund", a::refund);
		b.actions.put("order_refund_progress", a::refundProgress);
		b.actions.put("user_tickets", a::userTickets);
		b.actions.put("user_comment_list", a::userComments);
		b.actions.put("hb_list", a::hbList);
		b.actions.put("hb_open", a::hbOpen);
		b.actions.put("hb_detail", a::hbDetail);
		b.actions.put("hb_delete", a::hbDelete);
	}

	// ---- lookups and rules ----

	/** The posted order_no among the user's orders that are not deleted. */
	Order order(P p, User u) {
		for (Order o : d.orders) if (o.order_no.equals(p.get("order_no")) && o.user.equals(u.mobile) && !o.deleted) return o;
		throw new Fail("订单不存在");
	}

	static int count(P p) {
		String c = p.get("count").trim();
		if (!c.matches("\\d{1,5}") || Integer.parseInt(c) < 1 || Integer.parseInt(c) > 10000) throw new Fail("购买数量须在1到10000之间");
		return Integer.parseInt(c);
	}

	static double round(double v) { return Math.round(v * 100) / 100.0; }
	static String now() { return LocalDateTime.now().format(TIME); }
	static String title(String status) { int i = Integer.parseInt(status); return i > 0 && i < TITLES.length ? TITLES[i] : ""; }
	static List<Ticket> unused(Order o) { return o.tickets.stream().filter(t -> t.status == 1).toList(); }
	static String validUntil(Order o) { return LocalDate.parse(o.datetime.substring(0, 10)).plusDays(90).toString(); }

	List<Order> orders(User u) {
		return d.orders.stream().filter(o -> o.user.equals(u.mobile) && !o.deleted).sorted(Comparator.comparing((Order o) -> o.order_no).reversed()).toList();
	}

	void log(User u, String type, String remark, double value, double after) {
		Log l = new Log();
		l.type = type;
		l.remark = remark;
		l.add_time = now();
		l.value = (value >= 0 ? "+" : "") + Backend.money(value);
		l.amount = Backend.money(after);
		u.logs.add(0, l);
	}

	String hex(String s, int len) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(h).substring(0, len);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- orders and payment ----

	/** What the pay screen needs: the balance, the smile fund usable on this order, UnionPay on or off. */
	JsonObject payInfo(User u, Order o) {
		return Backend.obj("order_no", o.order_no, "amount", round(u.amount), "smile_fund", round(Math.min(u.smile_fund, o.amount)),
				"union_pay_enable", d.union_pay_enable);
	}

	Object submit(P p) {
		User u = b.user(p, true);
		Goods g = b.findGoods(p.get("goods_id"));
		if (g == null || g.past) throw new Fail("该套餐已下架");
		int n = count(p);
		LocalDateTime t = LocalDateTime.now();
		Order o = new Order();
		o.order_no = t.format(STAMP) + String.format("%03d", ++seq % 1000);
		o.user = u.mobile;
		o.goods_id = g.id;
		o.datetime = t.format(TIME);
		o.count = n;
		o.amount = round(g.sell_price * n);
		d.orders.add(o);
		return payInfo(u, o);
	}

	Object edit(P p) {
		User u = b.user(p, true);
		Order o = order(p, u);
		if (!o.status.equals("1")) throw new Fail("订单" + title(o.status) + ",不能修改");
		o.count = count(p);
		o.amount = round(b.findGoods(o.goods_id).sell_price * o.count);
		return payInfo(u, o);
	}

	Object pay(P p) {
		User u = b.user(p, true);
		Order o = order(p, u);
		if (!o.status.equals("1")) throw new Fail(o.status.equals("6") ? "订单已取消" : "订单已支付,无需重复支付");
		Goods g = b.findGoods(o.goods_id);
		double fund = p.get("use_smile_fund").equals("true") ? round(Math.min(u.smile_fund, o.amount)) : 0;
		double bal = p.get("use_account_amount").equals("true") ? round(Math.min(u.amount, o.amount - fund)) : 0;
		double due = round(o.amount - fund - bal);
		if (due <= 0) {
			if (fund > 0) log(u, "3", "购买" + g.title, -fund, u.smile_fund = round(u.smile_fund - fund));
			if (bal > 0) log(u, "2", "购买" + g.title, -bal, u.amount = round(u.amount - bal));
			paid.put(o.order_no, new double[] { fund, bal });
			o.status = "2";
			for (int i = 0; i < o.count; i++) o.tickets.add(newTicket());
			g.sell_count += o.count;
			return "";
		}
		String trade = o.order_no + String.format("%04d", b.random.nextInt(10000));
		switch (p.get("online_payment_id")) {
		case "3": {
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@carsmile.example\"&out_trade_no=\"" + trade + "\"&subject=\"" + g.title
					+ "\"&body=\"" + g.shop.name + "\"&total_fee=\"" + Backend.money(due) + "\"&notify_url=\"https://api.payshop.example/pay/alipay_notify\""
					+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// The sign is only the first 64 hex digits of a SHA-256 over the order string. Alipay,
			// whose sign_type here says RSA, instead checks an RSA signature of this string made
			// with the merchant's private key.
			return info + "&sign=\"" + hex(info, 64) + "\"&sign_type=\"RSA\"";
		}
		case "6": {
			String nonce = hex(trade + b.random.nextLong(), 32), stamp = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + trade;
			// The prepay id is built locally from the trade number, and the sign is the
			// upper-cased first 32 hex digits of a SHA-256 over prepay id, nonce, timestamp and
			// amount. WeChat Pay instead issues the prepay id from its own order call and signs
			// the sorted key=value pairs with the merchant's API key.
			return Backend.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
					"noncestr", nonce, "timestamp", stamp, "sign", hex(prepay + nonce + stamp + Backend.money(due), 32).toUpperCase(Locale.ROOT));
		}
		case "5":
			if (!d.union_pay_enable) throw new Fail("暂不支持银联支付");
			return trade;
		default:
			throw new Fail("请选择支付方式");
		}
	}

	/** A ticket code of 12 digits that no other ticket has. */
	Ticket newTicket() {
		Set<String> used = new HashSet<>();
		for (Order o : d.orders) for (Ticket t : o.tickets) used.add(t.ticket);
		Ticket t = new Ticket();
		do t.ticket = String.format("%012d", Math.floorMod(b.random.nextLong(), 1_000_000_000_000L)); while (used.contains(t.ticket));
		return t;
	}

	/** The unused codes; an order not yet paid (its provider's notice still to come) has none yet. */
	Object tickets(P p) {
		Order o = order(p, b.user(p, true));
		return Backend.obj("qrcode_img_url", "http://img.shop.example/qrcode/" + o.order_no + ".png",
				"tickets", Backend.map(unused(o), t -> Backend.obj("ticket", t.ticket)), "id", o.goods_id, "validate_time", validUntil(o));
	}

	Object detail(P p) {
		User u = b.user(p, true);
		Order o = order(p, u);
		Goods g = b.findGoods(o.goods_id);
		Shop s = g.shop;
		JsonObject goods = b.goods(g, p, u);
		goods.addProperty("combo", g.combo);
		goods.addProperty("detail_url", g.detail_url);
		return Backend.obj("goods", goods,
				"shop", Backend.obj("id", s.id, "name", s.name, "address", s.address, "distance", p.distance(s), "mobile", s.mobile,
						"phone", s.phone, "latitude", Backend.str(s.latitude), "longitude", Backend.str(s.longitude)),
				"order", Backend.obj("order_no", o.order_no, "datetime", o.datetime, "mobile", u.mobile, "count", Backend.str(o.count),
						"amount", o.amount, "status", o.status, "tickets", Backend.map(o.tickets, t -> Backend.obj("ticket", t.ticket, "status", t.status))));
	}

	/** type 1: by status (value 0 all, 8 every refund state); type 2: by first-level category. Newest first, paged. */
	Object list(P p) {
		User u = b.user(p, true);
		String type = p.get("type"), v = p.get("value");
		if (!type.equals("1") && !type.equals("2")) throw new Fail("参数错误");
		List<Order> os = orders(u).stream().filter(o -> type.equals("2") ? b.inCategory(b.findGoods(o.goods_id).shop, v)
				: v.equals("0") || o.status.equals(v) || v.equals("8") && List.of("9", "10", "11").contains(o.status)).toList();
		return Backend.map(p.page(os), o -> {
			Goods g = b.findGoods(o.goods_id);
			return Backend.obj("order_no", o.order_no, "status", o.status, "status_title", title(o.status), "name", g.shop.name, "title", g.title,
					"count", Backend.str(o.count), "goods_amount", Backend.money(o.amount), "img_url", g.img_url);
		});
	}

	Object cancel(P p) {
		Order o = order(p, b.user(p, true));
		if (!o.status.equals("1")) throw new Fail("只有待付款的订单可以取消");
		o.status = "6";
		return new Ans("", "订单已取消", "0");
	}

	/** Hides the order; an unpaid one is cancelled first. Unused tickets and refunds under way keep it. */
	Object delete(P p) {
		Order o = order(p, b.user(p, true));
		if (List.of("2", "8", "10").contains(o.status)) throw new Fail("该订单不能被删除");
		if (o.status.equals("1")) o.status = "6";
		o.deleted = true;
		return new Ans("", "订单已删除", "0");
	}

	Object userTickets(P p) {
		User u = b.user(p, true);
		return Backend.map(orders(u).stream().filter(o -> o.status.equals("2") && !unused(o).isEmpty()).toList(), o -> {
			Goods g = b.findGoods(o.goods_id);
			return Backend.obj("order_no", o.order_no, "goods_title", g.title, "validate_time", validUntil(o), "img_url", g.img_url,
					"name", g.shop.name, "count", Backend.str(unused(o).size()));
		});
	}

	/** The enabled first-level categories (the "按分类" tab of the orders). */
	Object categories(P p) {
		return Backend.map(d.categories.stream().filter(c -> c.is_enable && c.parent.equals("0")).toList(),
				c -> Backend.obj("id", c.id, "title", c.title, "img_url", c.img_url));
	}

	// ---- refunds: the unused tickets, back the way they were paid; the shop's review is pending ----

	Order refundable(P p) {
		Order o = order(p, b.user(p, true));
		if (!o.status.equals("2") || unused(o).isEmpty()) throw new Fail("该订单不能申请退款");
		return o;
	}

	Object refundInfo(P p) {
		Order o = refundable(p);
		return Backend.obj("refund_amount", Backend.money(o.amount / o.count * unused(o).size()),
				"tickets", Backend.map(unused(o), t -> Backend.obj("ticket", t.ticket, "status", Backend.str(t.status))));
	}

	Object refund(P p) {
		Order o = refundable(p);
		String reason = p.get("reason").trim();
		if (reason.isEmpty() || reason.replace(",", "").isEmpty()) throw new Fail("请选择或输入退款理由");
		double value = round(o.amount / o.count * unused(o).size());
		double[] from = paid.getOrDefault(o.order_no, new double[] { 0, o.amount });
		double fund = round(value * from[0] / o.amount);
		for (Ticket t : unused(o)) t.status = 3;
		o.status = "8";
		refunds.put(o.order_no, new Refund(reason, now(), round(value - fund), fund));
		return new Ans("", "退款申请已提交,请等待商家审核", "0");
	}

	Object refundProgress(P p) {
		Order o = order(p, b.user(p, true));
		Refund r = refunds.get(o.order_no);
		if (r == null) throw new Fail("该订单没有退款申请");
		boolean done = o.status.equals("9") || o.status.equals("11");
		return Backend.obj("amount", Backend.money(r.amount()), "smile_fund", Backend.money(r.smileFund()), "datetime", r.datetime(),
				"progress", List.of(Backend.obj("title", "提交退款申请", "status", "1", "remark", "退款理由:" + r.reason(), "add_time", r.datetime()),
						Backend.obj("title", "商家审核", "status", done ? "1" : "2", "remark", "商家将在3个工作日内审核", "add_time", ""),
						Backend.obj("title", "退款到账", "status", done ? "1" : "2", "remark", "审核通过后原路退回", "add_time", "")));
	}

	// ---- reviews ----

	static int rating(P p, String k, String name) {
		String v = p.get(k);
		if (!v.matches("[1-5]")) throw new Fail("请为" + name + "评分");
		return Integer.parseInt(v);
	}

	/** Stores the review for the shop and goods lists, closes the order (4) and sends the promised red packet (5% of the order, at least 1 yuan). */
	Object comment(P p) {
		User u = b.user(p, true);
		Order o = order(p, u);
		if (!o.status.equals("3")) throw new Fail("该订单不能评价");
		int level = rating(p, "level", "满意度");
		rating(p, "skill", "位置");
		rating(p, "attitude", "环境");
		rating(p, "service", "服务");
		String remark = p.get("remark").trim(), img = p.get("img_url"), thumb = p.get("thumb_url");
		if (remark.isEmpty()) throw new Fail("请填写评价");
		if (remark.length() > 100) throw new Fail("评价不能超过100字");
		int pics = img.isEmpty() ? 0 : img.split(",").length;
		if (pics > 9 || pics != (thumb.isEmpty() ? 0 : thumb.split(",").length)) throw new Fail("图片不能超过9张");
		Goods g = b.findGoods(o.goods_id);
		boolean anonymous = p.get("is_anonymous").equals("true");
		Comment c = new Comment();
		c.id = nextId(d.comments.stream().map(x -> x.id).toList());
		c.shop_id = g.shop.id;
		c.goods_id = g.id;
		c.user = u.mobile;
		c.nick_name = anonymous ? "匿名用户" : u.nick_name;
		c.u_img_url = anonymous ? "" : u.img_url;
		c.grade = b.grade(u);
		c.score = String.valueOf(level);
		c.remark = remark;
		c.add_time = now();
		c.cmt_img_url = img;
		c.cmt_thumb_url = thumb;
		c.is_anonymous = anonymous;
		d.comments.add(0, c);
		o.status = "4";
		RedPacket h = new RedPacket();
		h.id = nextId(d.red_packets.stream().map(x -> x.id).toList());
		h.user = u.mobile;
		h.name = g.shop.name;
		h.greetings = "感谢您的评价,送您一个红包!";
		h.img_url = g.shop.img_url;
		h.add_time = c.add_time;
		h.shop_id = g.shop.id;
		h.price = Math.max(1, round(o.amount * 0.05));
		d.red_packets.add(h);
		return new Ans("", "评价成功,红包已放入红包记录", "0");
	}

	static String nextId(List<String> ids) {
		return String.valueOf(ids.stream().mapToInt(x -> x.matches("\\d+") ? Integer.parseInt(x) : 0).max().orElse(0) + 1);
	}

	/** The user's comments, newest first, each with its shop's name. */
	Object userComments(P p) {
		User u = b.user(p, true);
		List<Comment> cs = d.comments.stream().filter(c -> c.user.equals(u.mobile)).sorted(Comparator.comparing((Comment c) -> c.add_time).reversed()).toList();
		return Backend.map(p.page(cs), c -> Backend.obj("id", c.id, "shop_id", c.shop_id, "name", b.findShop(c.shop_id).name, "nick_name", c.nick_name,
				"u_img_url", c.u_img_url, "grade", c.grade, "score", c.score, "remark", c.remark, "add_time", c.add_time, "reply", c.reply,
				"cmt_thumb_url", c.cmt_thumb_url, "cmt_img_url", c.cmt_img_url, "is_anonymous", Backend.str(c.is_anonymous)));
	}

	// ---- red packets ----

	RedPacket packet(User u, String id) {
		for (RedPacket h : d.red_packets) if (h.id.equals(id) && h.user.equals(u.mobile)) return h;
		throw new Fail("红包不存在");
	}

	JsonObject packet(RedPacket h) {
		return Backend.obj("id", h.id, "status", h.status, "type", h.type, "name", h.name, "greetings", h.greetings, "price", Backend.money(h.price),
				"img_url", h.img_url, "add_time", h.add_time);
	}

	Object hbList(P p) {
		User u = b.user(p, true);
		return Backend.map(p.page(d.red_packets.stream().filter(h -> h.user.equals(u.mobile))
				.sorted(Comparator.comparing((RedPacket h) -> h.add_time).reversed()).toList()), this::packet);
	}

	/** Pays the packet into the balance (type 1) or the smile fund; code -64 asks to complete the car profile. */
	Object hbOpen(P p) {
		User u = b.user(p, true);
		RedPacket h = packet(u, p.get("hg_id"));
		if (!h.status.equals("1")) throw new Fail("红包已经拆过了");
		h.status = "2";
		if (h.type.equals("1")) log(u, "2", "红包存入余额", h.price, u.amount = round(u.amount + h.price));
		else log(u, "3", "红包存入笑基金", h.price, u.smile_fund = round(u.smile_fund + h.price));
		if (u.car_owner.isEmpty() || u.car_brand.isEmpty() || u.car_price.isEmpty())
			return new Ans("", "红包已到账。设置您的车主、车型和车价信息后,不再弹出该提示", "-64");
		return new Ans("", "拆红包成功", "0");
	}

	Object hbDetail(P p) {
		RedPacket h = packet(b.user(p, true), p.get("id"));
		Shop s = b.findShop(h.shop_id);
		JsonObject o = packet(h);
		o.addProperty("advert_img_url", h.advert_img_url);
		o.addProperty("address", s == null ? "" : s.address);
		o.addProperty("mobile", s == null ? "" : s.mobile);
		o.addProperty("phone", s == null ? "" : s.phone);
		o.addProperty("latitude", s == null ? "" : Backend.str(s.latitude));
		o.addProperty("longitude", s == null ? "" : Backend.str(s.longitude));
		return o;
	}

	/** hg_id "0" deletes all of the user's packets. */
	Object hbDelete(P p) {
		User u = b.user(p, true);
		String id = p.get("hg_id");
		if (id.equals("0")) d.red_packets.removeIf(h -> h.user.equals(u.mobile));
		else d.red_packets.remove(packet(u, id));
		return new Ans("", "删除成功", "0");
	}
}
