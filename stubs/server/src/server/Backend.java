// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import com.google.gson.*;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;
import javax.imageio.ImageIO;
import server.BackendServer.Req;
import server.BackendServer.Resp;
import server.Data.*;

/** The backend's paths and actions over the in-memory state (Data). One lock: the actions run one at a time. */
class Backend {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String JSON = "application/json; charset=utf-8", CAT_4S = "83";

	/** An action: answers its result (wrapped in a success envelope), an Ans (own msg/code), or throws Fail. */
	interface Action { Object run(P p); }
	record Ans(Object result, String msg, String code) {}
	static class Fail extends RuntimeException { private static final long serialVersionUID = 1L; Fail(String msg) { super(msg, null, false, false); } }

	final Data d;
	final Map<String, Action> actions = new HashMap<>();
	final Map<String, Resp> uploads = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	static Backend load(Path seed) throws IOException { return new Backend(GSON.fromJson(Files.readString(seed), Data.class)); }

	Backend(Data d) {
		this.d = d;
		for (Shop s : d.shops) for (Goods g : s.goods) g.shop = s;
		actions.put("get_index_slides", p -> d.launch_image == null ? "" : d.launch_image);
		actions.put("apk_update", p -> obj("versionCode", d.version.versionCode, "update", d.version.update,
				"description", d.version.description, "url", d.version.url));
		actions.put("change_area", p -> inCity(p) ? map(d.districts, x -> obj("name", x.name))
				: map(d.city_districts.getOrDefault(p.get("city"), List.of()), x -> obj("name", x)));
		actions.put("index", this::index);
		actions.put("index_like", this::indexLike);
		actions.put("filters", this::filters);
		actions.put("advert_shops", p -> adverts(p, "shops", p.get("category_id")));
		actions.put("advert_fours", p -> adverts(p, "fours", CAT_4S));
		actions.put("shops", p -> shops(p, p.get("category_id"), ""));
		actions.put("fours", p -> shops(p, CAT_4S, ""));
		actions.put("search", p -> shops(p, "", p.get("keywords")));
		actions.put("user_center", this::userCenter);
		HomeActions.register(this);
		ShopActions.register(this);
		AccountActions.register(this);
		OrderActions.register(this);
	}

	// ---- paths ----

	synchronized Resp handle(Req r) {
		String path = r.path(), lower = path.toLowerCase(Locale.ROOT);
		if (uploads.containsKey(path)) return uploads.get(path);
		if (lower.endsWith(".apk")) return HomeActions.apk(d, path);
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			int h = path.hashCode();
			return new Resp(200, "image/png", BackendServer.png(64, 64, (0x50 + (h & 0x9f)) << 16 | (0x50 + (h >> 8 & 0x9f)) << 8 | (0x50 + (h >> 16 & 0x9f))));
		}
		if (path.endsWith("/tools/upload_ajax.ashx")) return json(200, upload(r));
		if (path.equals("/open/goods/index")) return json(200, obj("value", map(d.districts, x -> obj("areaID", x.name))));
		int i = path.indexOf("/service.asmx/");
		if (i < 0) return json(404, envelope(false, "未找到", "-1", ""));
		Action a = actions.get(path.substring(i + "/service.asmx/".length()));
		if (a == null) return json(200, envelope(false, "未知操作", "-1", ""));
		try {
			Object res = a.run(new P(params(r)));
			return json(200, res instanceof Ans x ? envelope(true, x.msg(), x.code(), x.result()) : envelope(true, "操作成功", "0", res));
		} catch (Fail f) {
			return json(200, envelope(false, f.getMessage(), "-1", ""));
		}
	}

	static Resp json(int code, JsonElement e) { return new Resp(code, JSON, GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }

	static JsonObject envelope(boolean ok, String msg, String code, Object result) {
		return obj("success", ok, "msg", msg, "code", code, "result", result);
	}

	/** Query parameters, then form-encoded body parameters (the body wins). */
	static Map<String, String> params(Req r) {
		Map<String, String> m = new HashMap<>();
		form(r.query(), m);
		if (!r.headers().getOrDefault("content-type", "").toLowerCase(Locale.ROOT).startsWith("multipart/"))
			form(new String(r.body(), StandardCharsets.UTF_8), m);
		return m;
	}

	static void form(String s, Map<String, String> m) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
	}

	static String decode(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	/** The parameters of one action call: null, "null" and absent all read as "". */
	record P(Map<String, String> m) {
		String get(String k) { String v = m.get(k); return v == null || v.equals("null") ? "" : v; }
		double num(String k) { try { return Double.parseDouble(get(k).trim()); } catch (NumberFormatException e) { return 0; } }
		/** Metres from the posted longitude/latitude to the shop, or -1 before the first fix ("0.0"). */
		double metres(Shop s) {
			double lon = num("longitude"), lat = num("latitude");
			if (lon == 0 && lat == 0) return -1;
			double f1 = Math.toRadians(lat), f2 = Math.toRadians(s.latitude), df = f2 - f1, dl = Math.toRadians(s.longitude - lon);
			double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(h));
		}
		String distance(Shop s) {
			double m = metres(s);
			return m < 0 ? "" : m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000);
		}
		/** Page p (from 1) of 10; past the end an empty list. */
		<T> List<T> page(List<T> all) {
			int from = (Math.max((int) num("page"), 1) - 1) * 10;
			return from >= all.size() ? List.of() : all.subList(from, Math.min(from + 10, all.size()));
		}
	}

	// ---- JSON helpers ----

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	/** Never JSON null: a missing value becomes "". */
	static JsonElement json(Object v) {
		if (v == null) return new JsonPrimitive("");
		if (v instanceof JsonElement e) return e;
		if (v instanceof String s) return new JsonPrimitive(s);
		if (v instanceof Number n) return new JsonPrimitive(n);
		if (v instanceof Boolean b) return new JsonPrimitive(b);
		if (v instanceof Collection<?> c) {
			JsonArray a = new JsonArray();
			for (Object x : c) a.add(json(x));
			return a;
		}
		return GSON.toJsonTree(v);
	}

	static <T> List<Object> map(Collection<T> c, Function<T, Object> f) { return new ArrayList<>(c.stream().map(f).toList()); }
	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
	static String str(Object o) { return String.valueOf(o); }

	// ---- lookups over the state ----

	boolean inCity(P p) { return p.get("province").equals(d.province) && p.get("city").equals(d.city); }

	Category category(String id) {
		for (Category c : d.categories) if (c.id.equals(id)) return c;
		return null;
	}

	/** Category cid itself, or a first-level category whose child cid is. */
	boolean catMatch(String cid, String wanted) {
		Category c = category(cid);
		return cid.equals(wanted) || c != null && c.parent.equals(wanted);
	}

	boolean inCategory(Shop s, String wanted) {
		for (String c : s.categories) if (catMatch(c, wanted)) return true;
		return false;
	}

	long countShops(String cid) { return d.shops.stream().filter(s -> inCategory(s, cid)).count(); }

	List<Goods> onSale(Shop s) { return s.goods.stream().filter(g -> !g.past).toList(); }

	List<Comment> comments(Shop s, Goods g) {
		return d.comments.stream().filter(c -> c.shop_id.equals(s.id) && (g == null || c.goods_id.equals(g.id))).toList();
	}

	/** The mean of the comments' scores, or the shop's seed score when there are none. */
	String score(List<Comment> cs, double fallback) {
		double v = cs.isEmpty() ? fallback : cs.stream().mapToDouble(c -> c.score.isEmpty() ? 0 : Double.parseDouble(c.score)).average().orElse(0);
		return String.format(Locale.ROOT, "%.1f", v);
	}

	/** The hours and the services, without a label: the screens write their own. */
	static String service(Shop s) { return (s.open_time.isEmpty() ? "" : s.open_time + "  ") + s.service; }

	/** The goods with the id, or null. */
	Goods findGoods(String id) {
		for (Shop s : d.shops) for (Goods g : s.goods) if (g.id.equals(id)) return g;
		return null;
	}

	/** The shop with the id, or null. */
	Shop findShop(String id) {
		for (Shop s : d.shops) if (s.id.equals(id)) return s;
		return null;
	}

	/** The user of the posted token; required: fail for a missing or unknown token (the app then logs out locally). */
	User user(P p, boolean required) {
		String t = p.get("token");
		if (!t.isEmpty()) for (User u : d.users) if (u.tokens.contains(t)) return u;
		if (required) throw new Fail(t.isEmpty() ? "请先登录" : "登录已失效,请重新登录");
		return null;
	}

	/** A new token for u (32 random hex digits), kept beside its others. */
	String newToken(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String t = HexFormat.of().formatHex(b);
		u.tokens.add(t);
		return t;
	}

	String grade(User u) {
		String g = "1";
		for (Level l : d.levels) if (u.exp >= Integer.parseInt(l.upgrade_exp)) g = l.grade;
		return g;
	}

	// ---- entities ----

	JsonObject advert(Advert a) { return obj("target_type", a.target_type, "target_value", a.target_value, "img_url", a.img_url, "title", a.title); }

	/** A Store: the shop with its goods on sale (faved per user, distance from the posted point). */
	JsonObject store(Shop s, P p, User u) {
		return obj("id", s.id, "name", s.name, "img_url", s.img_url, "address", s.address, "area_name", s.area_name,
				"district", s.district, "district_name", s.district, "distance", p.distance(s), "score", score(comments(s, null), s.score),
				"comment_count", str(comments(s, null).size()), "mobile", s.mobile, "phone", s.phone, "service", service(s),
				"faved", str(u != null && u.fav_shops.contains(s.id)), "longitude", str(s.longitude), "latitude", str(s.latitude),
				"goods", map(onSale(s), g -> goods(g, p, u)));
	}

	/** A Goods row: the package with its shop's details flattened in. */
	JsonObject goods(Goods g, P p, User u) {
		Shop s = g.shop;
		List<Comment> cs = comments(s, g);
		return obj("id", g.id, "name", s.name, "title", g.title, "img_url", g.img_url, "sell_price", money(g.sell_price),
				"market_price", money(g.market_price), "sell_count", str(g.sell_count), "score", score(cs, s.score),
				"comment_count", str(cs.size()), "area_name", s.area_name, "address", s.address, "distance", p.distance(s),
				"district", s.district, "anytime_refund", str(g.anytime_refund), "expire_refund", str(g.expire_refund),
				"appointment", str(g.appointment), "limited", str(g.limited), "limited_icon", str(g.limited_icon),
				"service", service(s), "mobile", s.mobile, "phone", s.phone, "faved", str(u != null && u.fav_goods.contains(g.id)),
				"longitude", str(s.longitude), "latitude", str(s.latitude), "recommend_times", str(g.recommend_times));
	}

	static JsonObject filter(String id, String name, String type, Object count, List<Object> children) {
		JsonObject o = obj("id", id, "name", name, "count", count == null ? "" : str(count), "children", children);
		if (type != null) o.addProperty("type", type);
		return o;
	}

	// ---- actions ----

	Object index(P p) {
		User u = user(p, false);
		boolean city = inCity(p);
		List<Object> cats = new ArrayList<>();
		if (city) for (Category c : d.categories) if (c.home) cats.add(obj("id", c.id, "title", c.title, "img_url", c.img_url, "is_enable", c.is_enable));
		long unread = u == null ? 0 : d.messages.stream().filter(m -> m.user.equals(u.mobile) && !m.is_read).count();
		return obj("category", cats, "advert", adverts(p, "index", null), "fours_banner", adverts(p, "fours", null), "unread_msg_count", str(unread));
	}

	/** Adverts of a place for the posted city and area ("" = whole city: only city-wide ones), and category when given. */
	List<Object> adverts(P p, String place, String cid) {
		if (!inCity(p)) return List.of();
		String area = p.get("area");
		return map(d.adverts.stream().filter(a -> a.place.equals(place) && (a.area.isEmpty() || a.area.equals(area))
				&& (cid == null || a.category_id.equals("0") || catMatch(cid.isEmpty() ? "0" : cid, a.category_id))).toList(), this::advert);
	}

	/** Goods on sale in the city, nearest first. */
	Object indexLike(P p) {
		if (!inCity(p)) return List.of();
		User u = user(p, false);
		List<Goods> all = new ArrayList<>();
		for (Shop s : d.shops) all.addAll(onSale(s));
		all.sort(Comparator.comparingDouble(g -> p.metres(g.shop)));
		return map(all, g -> goods(g, p, u));
	}

	Object filters(P p) {
		if (!inCity(p)) return obj("category", List.of(), "nearby", List.of(), "sort", List.of());
		List<Object> cats = new ArrayList<>(List.of(filter("0", "全部分类", null, d.shops.size(), List.of())));
		for (Category c : d.categories) {
			if (!c.is_enable || !c.parent.equals("0")) continue;
			List<Object> kids = new ArrayList<>();
			for (Category k : d.categories) if (k.is_enable && k.parent.equals(c.id)) kids.add(filter(k.id, k.title, null, countShops(k.id), List.of()));
			if (!kids.isEmpty()) kids.add(0, filter(c.id, "全部" + c.title, null, countShops(c.id), List.of()));
			cats.add(filter(c.id, c.title, null, countShops(c.id), kids));
		}
		List<Object> rings = map(d.rings, x -> filter(x.id, x.name, "1", null, List.of()));
		rings.add(filter("0", "全城", "3", d.shops.size(), List.of()));
		List<Object> nearby = new ArrayList<>(List.of(filter("0", "附近", "1", null, rings)));
		for (District x : d.districts)
			nearby.add(filter(x.id, x.name, "2", d.shops.stream().filter(s -> x.name.equals(s.district)).count(), List.of()));
		return obj("category", cats, "nearby", nearby, "sort", map(d.sorts, x -> filter(x.id, x.name, null, null, List.of())));
	}

	/**
	 * shops/fours/search: category cid ("" or "0" = any), keywords (every word in the shop's name or a goods title),
	 * nearby (type 1: within nearby_id metres, 0 = any; type 2: district nearby_id; type 3: whole city),
	 * sort_id (0 as seeded, 1 nearest, 2 best score, 3 most sold, 4 cheapest), paged.
	 */
	Object shops(P p, String cid, String keywords) {
		String type = p.get("nearby_type"), nid = p.get("nearby_id");
		String district = d.districts.stream().filter(x -> x.id.equals(nid)).map(x -> x.name).findFirst().orElse(nid);
		List<String> words = Arrays.stream(keywords.trim().toLowerCase(Locale.ROOT).split("\\s+")).filter(w -> !w.isEmpty()).toList();
		List<Shop> list = new ArrayList<>();
		for (Shop s : d.shops) {
			if (!cid.isEmpty() && !cid.equals("0") && !inCategory(s, cid)) continue;
			StringBuilder text = new StringBuilder(s.name);
			for (Goods g : onSale(s)) text.append('\n').append(g.title);
			if (!words.stream().allMatch(w -> text.toString().toLowerCase(Locale.ROOT).contains(w))) continue;
			double m = p.metres(s), ring = p.num("nearby_id");
			if (type.equals("1") && ring > 0 && m >= 0 && m > ring) continue;
			if (type.equals("2") && !district.equals(s.district)) continue;
			list.add(s);
		}
		Comparator<Shop> order = switch (p.get("sort_id")) {
			case "1" -> Comparator.comparingDouble(p::metres);
			case "2" -> Comparator.comparingDouble((Shop s) -> Double.parseDouble(score(comments(s, null), s.score))).reversed();
			case "3" -> Comparator.comparingInt((Shop s) -> onSale(s).stream().mapToInt(g -> g.sell_count).sum()).reversed();
			case "4" -> Comparator.comparingDouble(s -> onSale(s).stream().mapToDouble(g -> g.sell_price).min().orElse(Double.MAX_VALUE));
			default -> null;
		};
		if (order != null) list.sort(order);
		return map(p.page(list), s -> store(s, p, null));
	}

	Object userCenter(P p) {
		User u = user(p, true);
		List<Order> os = d.orders.stream().filter(o -> o.user.equals(u.mobile) && !o.deleted).toList();
		Function<List<String>, String> orders = st -> str(os.stream().filter(o -> st.contains(o.status)).count());
		long tickets = os.stream().filter(o -> o.status.equals("2")).flatMap(o -> o.tickets.stream()).filter(t -> t.status == 1).count();
		JsonObject task = obj("password", str(!u.password.isEmpty()), "car_owner", str(!u.car_owner.isEmpty()), "car_brand", str(!u.car_brand.isEmpty()),
				"car_price", str(!u.car_price.isEmpty()), "nick_name", str(!u.nick_name.isEmpty()), "img_url", str(!u.img_url.isEmpty()),
				"sex", str(!u.sex.isEmpty()), "pca", str(!u.pca.isEmpty()), "birthday", str(!u.birthday.isEmpty()));
		return obj("nick_name", u.nick_name, "img_url", u.img_url, "mobile", u.mobile, "phone", u.phone, "email", u.email,
				"address", u.address, "birthday", u.birthday, "sex", u.sex, "pca", u.pca, "car_owner", u.car_owner,
				"car_brand", u.car_brand, "car_price", u.car_price, "invite_code", u.invite_code,
				"amount", money(u.amount), "smile_fund", money(u.smile_fund), "point", str(u.point), "exp", str(u.exp), "grade", grade(u),
				"hb_count", str(d.red_packets.stream().filter(h -> h.user.equals(u.mobile)).count()),
				"comment_count", str(d.comments.stream().filter(c -> c.user.equals(u.mobile)).count()),
				"fav_shop_count", str(u.fav_shops.size()), "fav_goods_count", str(u.fav_goods.size()),
				"fav_count", str(u.fav_shops.size() + u.fav_goods.size()), "ticket_count", str(tickets),
				"wait_pay_count", orders.apply(List.of("1")), "wait_use_count", orders.apply(List.of("2")),
				"wait_comment_count", orders.apply(List.of("3")), "wait_refund_count", orders.apply(List.of("8", "10")),
				"unread_msg_count", str(d.messages.stream().filter(m -> m.user.equals(u.mobile) && !m.is_read).count()),
				"task", task, "levels", map(d.levels, l -> obj("grade", l.grade, "upgrade_exp", l.upgrade_exp)));
	}

	// ---- uploads: stored in memory, served back under the returned path ----

	record Part(String name, String filename, String type, byte[] data) {}

	JsonObject upload(Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.headers().getOrDefault("content-type", ""));
		List<Part> parts = bm.find() ? multipart(r.body(), bm.group(1)) : List.of();
		Part file = parts.stream().filter(x -> x.filename() != null).findFirst().orElse(null);
		if (file == null || file.data().length == 0)
			return obj("status", "0", "msg", "没有收到文件", "name", "", "path", "", "size", "0", "thumb", "");
		Map<String, String> fields = new HashMap<>();
		for (Part x : parts) if (x.filename() == null) fields.put(x.name(), new String(x.data(), StandardCharsets.UTF_8).trim());
		String ext = file.filename().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g)$") ? file.filename().substring(file.filename().lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
		String type = ext.equals(".png") ? "image/png" : "image/jpeg";
		byte[] b = new byte[8];
		random.nextBytes(b);
		String dir = String.format("/upload/%tY%<tm/", LocalDate.now()), id = HexFormat.of().formatHex(b);
		String path = dir + id + ext, thumb = dir + "thumb_" + id + ext, base = "http://" + (r.host().isEmpty() ? "img.shop.example" : r.host());
		int w = (int) new P(fields).num("thumbWidth"), h = (int) new P(fields).num("thumbHeight");
		uploads.put(path, new Resp(200, type, file.data()));
		uploads.put(thumb, new Resp(200, type, thumb(file.data(), w > 0 ? w : 150, h > 0 ? h : 150, ext.equals(".png") ? "png" : "jpg")));
		return obj("status", "1", "msg", "上传成功", "name", file.filename(), "path", base + path, "size", str(file.data().length), "thumb", base + thumb);
	}

	static List<Part> multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		for (int i = indexOf(body, delim, 0); i >= 0; ) {
			if (i + delim.length + 2 > body.length || body[i + delim.length] == '-') break; // the closing delimiter
			int start = i + delim.length + 2, next = indexOf(body, delim, start), he = indexOf(body, crlf2, start);
			if (next < 0 || he < 0 || he > next) break;
			String head = new String(body, start, he - start, StandardCharsets.UTF_8);
			Matcher n = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
			parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null, t.find() ? t.group(1) : "", Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2))));
			i = next;
		}
		return parts;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** The image scaled to w x h, or the bytes as they came when they are no image ImageIO reads. */
	static byte[] thumb(byte[] img, int w, int h, String format) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(img));
			if (src == null) return img;
			BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return ImageIO.write(t, format, out) ? out.toByteArray() : img;
		} catch (IOException | RuntimeException e) {
			return img;
		}
	}
}
