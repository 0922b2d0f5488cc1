// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import com.google.gson.JsonObject;
import java.util.*;
import server.Backend.*;
import server.Data.*;

import static server.Backend.*;

/** The backend's actions for shop and goods browsing, favourites and comments. */
class ShopActions {
	/** How many comments and nearby goods a detail page carries. */
	static final int DETAIL_COMMENTS = 3, DETAIL_NEARBY = 5;

	final Backend b;
	final Data d;

	ShopActions(Backend b) { this.b = b; this.d = b.d; }

	static void register(Backend b) {
		ShopActions a = new ShopActions(b);
		b.actions.put("shops_advert", a::shopsAdvert);
		b.actions.put("goods_advert", a::goodsAdvert);
		b.actions.put("shop_detail", a::shopDetail);
		b.actions.put("goods_detail", a::goodsDetail);
		b.actions.put("favorite", a::favorite);
		b.actions.put("shop_comment_list", p -> a.commentList(p, a.shop(p.get("shop_id")), null));
		b.actions.put("goods_comment_list", p -> { Goods g = a.goods(p.get("goods_id")); return a.commentList(p, g.shop, g); });
	}

	// ---- lookups ----

	Shop shop(String id) {
		Shop s = b.findShop(id);
		if (s == null) throw new Fail("商家不存在");
		return s;
	}

	Goods goods(String id) {
		Goods g = b.findGoods(id);
		if (g == null) throw new Fail("商品不存在");
		return g;
	}

	/** The ids of an advert's target_value ("1,3,4"), in order; none given is a failure. */
	static List<String> ids(P p) {
		List<String> ids = Arrays.stream(p.get("target_value").split(",")).map(String::trim).filter(x -> !x.isEmpty()).distinct().toList();
		if (ids.isEmpty()) throw new Fail("广告内容为空");
		return ids;
	}

	/** Metres between two shops. */
	static double metres(Shop a, Shop s) {
		Map<String, String> m = new HashMap<>();
		m.put("longitude", str(a.longitude));
		m.put("latitude", str(a.latitude));
		return new P(m).metres(s);
	}

	/** Goods on sale at the other shops, the nearest to shop s first. */
	List<Object> nearby(Shop s, P p, User u) {
		List<Shop> others = new ArrayList<>(d.shops.stream().filter(x -> x != s).toList());
		others.sort(Comparator.comparingDouble(x -> metres(s, x)));
		List<Object> out = new ArrayList<>();
		for (Shop x : others) for (Goods g : b.onSale(x)) if (out.size() < DETAIL_NEARBY) out.add(b.goods(g, p, u));
		return out;
	}

	/** Comments newest first; pictures only: those with pictures. */
	List<Comment> newest(Shop s, Goods g, boolean pictures) {
		List<Comment> cs = new ArrayList<>(b.comments(s, g).stream().filter(c -> !pictures || !c.cmt_thumb_url.isEmpty()).toList());
		cs.sort(Comparator.comparing((Comment c) -> c.add_time).reversed());
		return cs;
	}

	static JsonObject comment(Comment c) {
		return obj("id", c.id, "u_img_url", c.is_anonymous ? "" : c.u_img_url, "nick_name", c.is_anonymous ? "匿名用户" : c.nick_name,
				"grade", c.grade, "score", c.score, "remark", c.remark, "add_time", c.add_time, "reply", c.reply,
				"cmt_thumb_url", c.cmt_thumb_url, "cmt_img_url", c.cmt_img_url, "is_anonymous", str(c.is_anonymous), "shop_id", c.shop_id);
	}

	static List<Object> albums(Shop s) { return map(s.albums, x -> obj("type", x.type, "original_path", x.original_path, "remark", x.remark)); }

	// ---- actions ----

	/** The advert's shops (existing ones, in the advert's order), paged. */
	Object shopsAdvert(P p) {
		List<Shop> list = new ArrayList<>();
		for (String id : ids(p)) {
			Shop s = b.findShop(id);
			if (s != null) list.add(s);
		}
		return map(p.page(list), s -> b.store(s, p, null));
	}

	/** The advert's goods still on sale, in the advert's order, paged. */
	Object goodsAdvert(P p) {
		List<Goods> list = new ArrayList<>();
		for (String id : ids(p)) {
			Goods g = b.findGoods(id);
			if (g != null && !g.past) list.add(g);
		}
		return map(p.page(list), g -> b.goods(g, p, null));
	}

	Object shopDetail(P p) {
		Shop s = shop(p.get("shop_id"));
		User u = b.user(p, false);
		JsonObject o = b.store(s, p, u);
		List<Goods> recommends = b.onSale(s).stream().filter(g -> g.recommend_times > 0)
				.sorted(Comparator.comparingInt((Goods g) -> g.recommend_times).reversed()).toList();
		List<Goods> past = s.goods.stream().filter(g -> g.past).toList();
		o.add("albums", json(albums(s)));
		o.addProperty("recommend_goods_names", String.join("、", recommends.stream().map(g -> g.title).toList()));
		o.add("recommends", json(map(recommends, g -> b.goods(g, p, u))));
		o.addProperty("past_goods_count", str(past.size()));
		o.add("past_goods", json(map(past, g -> b.goods(g, p, u))));
		o.add("comments", json(map(newest(s, null, false).stream().limit(DETAIL_COMMENTS).toList(), ShopActions::comment)));
		o.add("nearby_goods", json(nearby(s, p, u)));
		return o;
	}

	Object goodsDetail(P p) {
		Goods g = goods(p.get("goods_id"));
		User u = b.user(p, false);
		JsonObject o = b.goods(g, p, u);
		o.add("goods", json(map(b.onSale(g.shop).stream().filter(x -> x != g).toList(), x -> b.goods(x, p, u))));
		o.add("albums", json(albums(g.shop)));
		o.add("notes_to_buy", GSON.toJsonTree(g.notes != null ? g.notes : d.notes_to_buy));
		o.addProperty("notice", g.notice);
		o.addProperty("combo", g.combo);
		o.addProperty("detail_url", g.detail_url);
		o.add("comments", json(map(newest(g.shop, g, false).stream().limit(DETAIL_COMMENTS).toList(), ShopActions::comment)));
		o.add("nearby_goods", json(nearby(g.shop, p, u)));
		return o;
	}

	/** Toggles a favourite of the token's user: type 1 a shop, 2 goods; code 1021 = now a favourite. */
	Object favorite(P p) {
		User u = b.user(p, true);
		String id = p.get("target_id");
		List<String> favs = switch (p.get("type")) {
			case "1" -> { shop(id); yield u.fav_shops; }
			case "2" -> { goods(id); yield u.fav_goods; }
			default -> throw new Fail("收藏类型错误");
		};
		if (favs.remove(id)) return new Ans("", "已取消收藏", "0");
		favs.add(id);
		return new Ans("", "收藏成功", "1021");
	}

	/** A shop's or goods' comments, newest first; type 2 only those with pictures; paged. */
	Object commentList(P p, Shop s, Goods g) {
		return map(p.page(newest(s, g, p.get("type").equals("2"))), ShopActions::comment);
	}
}
