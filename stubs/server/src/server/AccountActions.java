// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import server.Backend.Ans;
import server.Backend.Fail;
import server.Backend.P;
import server.Data.*;

/** The backend's actions for login, registration, SMS codes, the account, favourites lists and messages. */
class AccountActions {
	static final String PHONE = "1[3-9]\\d{9}", PASSWORD = "[A-Za-z0-9]{6,20}";
	/** The fields user_edit may set, with the title of the growth task the first setting completes ("" = no task). */
	static final Map<String, String> FIELDS = Map.of("nick_name", "初次设置昵称", "img_url", "初次上传头像", "sex", "初次设置性别",
			"pca", "初次设置常驻城市", "birthday", "初次设置生日", "car_owner", "初次设置车辆所有人姓名", "car_brand", "初次设置车辆品牌型号",
			"car_price", "初次设置车辆价格", "email", "", "address", "");

	final Backend b;
	final Data d;
	/** The last code sent to each mobile; it stays valid until a register, reset or SMS login uses it. */
	final Map<String, String> codes = new HashMap<>();

	AccountActions(Backend b) { this.b = b; this.d = b.d; }

	static void register(Backend b) {
		AccountActions a = new AccountActions(b);
		b.actions.put("sms_verify_code_get", a::smsCode);
		b.actions.put("check_verify_code", p -> { a.code(p, false); return new Ans("", "验证码正确", "0"); });
		b.actions.put("user_register", a::register);
		b.actions.put("user_find_pwd", a::findPassword);
		b.actions.put("user_login_by_password", a::loginByPassword);
		b.actions.put("user_login_by_verifycode", a::loginByCode);
		b.actions.put("user_edit", a::edit);
		b.actions.put("user_modify_pwd", a::modifyPassword);
		b.actions.put("user_logout", a::logout);
		b.actions.put("user_logs", a::logs);
		b.actions.put("favorites", a::favorites);
		b.actions.put("favorite_delete", a::favoriteDelete);
		b.actions.put("messages", a::messages);
		b.actions.put("message_read", a::messageRead);
		b.actions.put("message_delete", a::messageDelete);
	}

	// ---- helpers ----

	User byMobile(String mobile) {
		for (User u : d.users) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	String mobile(P p) {
		String m = p.get("mobile").trim();
		if (m.isEmpty()) throw new Fail("请输入手机号");
		if (!m.matches(PHONE)) throw new Fail("手机号格式不正确");
		return m;
	}

	/** Checks the posted code against the last one sent to the mobile; use = the code is spent. */
	String code(P p, boolean use) {
		String m = mobile(p), c = p.get("verify_code").trim();
		if (c.isEmpty()) throw new Fail("请输入验证码");
		if (!c.equals(codes.get(m))) throw new Fail("验证码错误");
		if (use) codes.remove(m);
		return m;
	}

	static String password(String pwd, String confirm) {
		if (pwd.isEmpty()) throw new Fail("请输入密码");
		if (!pwd.matches(PASSWORD)) throw new Fail("密码须为6-20位字母或数字");
		if (!pwd.equals(confirm)) throw new Fail("两次密码不一样");
		return pwd;
	}

	/** The user owning an invite code ("" = none given); an unknown code fails. */
	User inviter(P p) {
		String code = p.get("invite_code").trim();
		if (code.isEmpty()) return null;
		for (User u : d.users) if (u.invite_code.equalsIgnoreCase(code)) return u;
		throw new Fail("邀请码不存在");
	}

	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

	static void log(User u, String type, String remark, String value, String amount) {
		Log l = new Log();
		l.type = type;
		l.remark = remark;
		l.add_time = now();
		l.value = value;
		l.amount = amount;
		u.logs.add(0, l);
	}

	/** A new account (invite code of 6 letters and digits); the inviter gets 10 points. */
	User create(String mobile, String password, User inviter) {
		User u = new User();
		u.mobile = mobile;
		u.password = password;
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		do {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < 6; i++) s.append(chars.charAt(b.random.nextInt(chars.length())));
			u.invite_code = s.toString();
		} while (d.users.stream().anyMatch(x -> x.invite_code.equals(u.invite_code)));
		d.users.add(u);
		if (inviter != null) {
			inviter.point += 10;
			log(inviter, "4", "邀请好友注册", "+10", "");
		}
		return u;
	}

	String login(User u, P p) {
		u.push_token = p.get("push_device_token");
		return b.newToken(u);
	}

	// ---- login and registration ----

	/** type 1 register (the number must be new), 2 SMS login (result: registered or not), 3 reset (the number must exist). */
	Object smsCode(P p) {
		String m = mobile(p), type = p.get("type");
		boolean known = byMobile(m) != null;
		if (!List.of("1", "2", "3").contains(type)) throw new Fail("参数错误");
		if (type.equals("1") && known) throw new Fail("该手机号已注册,请直接登录");
		if (type.equals("3") && !known) throw new Fail("该手机号未注册");
		String code = String.format("%06d", b.random.nextInt(1_000_000));
		codes.put(m, code);
		BackendServer.out("SMS " + m + " " + code);
		return new Ans(str(known), "验证码已发送,请注意查收", "0");
	}

	Object register(P p) {
		String m = mobile(p);
		if (byMobile(m) != null) throw new Fail("该手机号已注册,请直接登录");
		String pwd = password(p.get("password"), p.get("confirm_pwd"));
		User inviter = inviter(p);
		code(p, true);
		return new Ans(login(create(m, pwd, inviter), p), "注册成功", "0");
	}

	Object findPassword(P p) {
		User u = byMobile(mobile(p));
		if (u == null) throw new Fail("该手机号未注册");
		String pwd = password(p.get("new_pwd"), p.get("confirm_pwd"));
		code(p, true);
		u.password = pwd;
		return new Ans("", "密码已重置,请重新登录", "0");
	}

	Object loginByPassword(P p) {
		User u = byMobile(mobile(p));
		if (u == null || u.password.isEmpty() || !u.password.equals(p.get("password"))) throw new Fail("手机号或密码错误");
		return new Ans(login(u, p), "登录成功", "0");
	}

	/** Logs in by SMS code, creating the account (without a password) for a new number. */
	Object loginByCode(P p) {
		User u = byMobile(mobile(p));
		User inviter = u == null ? inviter(p) : null;
		String m = code(p, true);
		return new Ans(login(u != null ? u : create(m, "", inviter), p), "登录成功", "0");
	}

	// ---- the account ----

	/** Sets one profile field; the first setting of a task field adds 10 growth points. */
	Object edit(P p) {
		User u = b.user(p, true);
		String name = p.get("field_name"), v = p.get("field_value").trim();
		if (!FIELDS.containsKey(name)) throw new Fail("不支持修改该项");
		if (v.isEmpty()) throw new Fail("内容不能为空");
		switch (name) {
			case "sex" -> { if (!v.equals("男") && !v.equals("女")) throw new Fail("性别只能是男或女"); }
			case "car_price" -> { if (!v.matches("\\d{1,5}(\\.\\d{1,2})?")) throw new Fail("请输入正确的车辆价格"); }
			case "email" -> { if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确"); }
			case "pca" -> { if (v.split(",").length != 3) throw new Fail("请选择省市区"); }
			case "birthday" -> {
				try {
					if (LocalDate.parse(v).isAfter(LocalDate.now())) throw new Fail("生日不能晚于今天");
				} catch (DateTimeParseException e) {
					throw new Fail("日期格式不正确");
				}
			}
			case "img_url" -> { if (!v.matches("https?://\\S+")) throw new Fail("头像地址不正确"); }
			default -> { if (v.length() > 50) throw new Fail("内容过长"); }
		}
		String old = switch (name) {
			case "nick_name" -> u.nick_name; case "img_url" -> u.img_url; case "sex" -> u.sex; case "pca" -> u.pca;
			case "birthday" -> u.birthday; case "car_owner" -> u.car_owner; case "car_brand" -> u.car_brand;
			case "car_price" -> u.car_price; case "email" -> u.email; default -> u.address;
		};
		switch (name) {
			case "nick_name" -> u.nick_name = v; case "img_url" -> u.img_url = v; case "sex" -> u.sex = v; case "pca" -> u.pca = v;
			case "birthday" -> u.birthday = v; case "car_owner" -> u.car_owner = v; case "car_brand" -> u.car_brand = v;
			case "car_price" -> u.car_price = v; case "email" -> u.email = v; default -> u.address = v;
		}
		if (old.isEmpty() && !FIELDS.get(name).isEmpty()) grow(u, FIELDS.get(name));
		return new Ans("", "修改成功", "0");
	}

	void grow(User u, String task) {
		u.exp += 10;
		log(u, "1", task, "10", "");
	}

	/** A user without a password (SMS sign-up) sets the first one with any original. */
	Object modifyPassword(P p) {
		User u = b.user(p, true);
		if (!u.password.isEmpty() && !u.password.equals(p.get("original_pwd"))) throw new Fail("原密码错误");
		String pwd = password(p.get("new_pwd"), p.get("confirm_pwd"));
		if (u.password.isEmpty()) grow(u, "初次设置登录密码");
		u.password = pwd;
		return new Ans("", "密码修改成功", "0");
	}

	/** Ends this token's session and the push binding. */
	Object logout(P p) {
		User u = b.user(p, true);
		u.tokens.remove(p.get("token"));
		u.push_token = "";
		return new Ans("", "退出成功", "0");
	}

	/** type 1 growth, 2 balance, 3 smile fund, 4 points; newest first, paged. */
	Object logs(P p) {
		User u = b.user(p, true);
		String type = p.get("type");
		if (!List.of("1", "2", "3", "4").contains(type)) throw new Fail("参数错误");
		return Backend.map(p.page(u.logs.stream().filter(l -> l.type.equals(type)).toList()),
				l -> Backend.obj("remark", l.remark, "add_time", l.add_time, "value", l.value, "amount", l.amount));
	}

	// ---- favourites ----

	static String favType(P p) {
		String t = p.get("type");
		if (!t.equals("1") && !t.equals("2")) throw new Fail("参数错误");
		return t;
	}

	/** type 1 shops, 2 goods; the latest favourite first. */
	Object favorites(P p) {
		User u = b.user(p, true);
		List<Object> out = new ArrayList<>();
		boolean shops = favType(p).equals("1");
		List<String> ids = new ArrayList<>(shops ? u.fav_shops : u.fav_goods);
		Collections.reverse(ids);
		for (String id : ids) {
			Shop s = shops ? b.findShop(id) : null;
			Goods g = shops ? null : b.findGoods(id);
			if (s != null) out.add(b.store(s, p, u));
			if (g != null) out.add(b.goods(g, p, u));
		}
		return out;
	}

	/** id_str: one id or several, comma separated. */
	Object favoriteDelete(P p) {
		User u = b.user(p, true);
		List<String> list = favType(p).equals("1") ? u.fav_shops : u.fav_goods;
		List<String> ids = Arrays.stream(p.get("id_str").split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
		if (ids.isEmpty() || !list.containsAll(ids)) throw new Fail("该收藏不存在");
		list.removeAll(ids);
		return new Ans("", "已取消收藏", "0");
	}

	// ---- messages ----

	List<Message> inbox(User u) {
		return d.messages.stream().filter(m -> m.user.equals(u.mobile)).sorted(Comparator.comparing((Message m) -> m.post_time).reversed()).toList();
	}

	Message message(User u, String id) {
		return inbox(u).stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow(() -> new Fail("消息不存在"));
	}

	Object messages(P p) {
		return Backend.map(inbox(b.user(p, true)), m -> Backend.obj("id", m.id, "type", m.type, "value", m.value, "title", m.title,
				"content", m.content, "post_time", m.post_time, "is_read", str(m.is_read)));
	}

	Object messageRead(P p) {
		message(b.user(p, true), p.get("id")).is_read = true;
		return "";
	}

	/** id "0" clears the whole inbox. */
	Object messageDelete(P p) {
		User u = b.user(p, true);
		String id = p.get("id");
		if (id.equals("0")) {
			d.messages.removeAll(inbox(u));
			return new Ans("", "消息已清空", "0");
		}
		d.messages.remove(message(u, id));
		return new Ans("", "删除成功", "0");
	}

	static String str(Object o) { return String.valueOf(o); }
}
