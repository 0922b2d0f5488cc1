// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The backend's whole state: read from the seed file by Gson (keys = field names), then changed by the actions. */
class Data {
	String province, city, launch_image = "";
	Version version = new Version();
	List<District> districts = new ArrayList<>();
	/** The districts of other cities (by name), which have no shops here yet. */
	Map<String, List<String>> city_districts = new HashMap<>();
	List<Category> categories = new ArrayList<>();
	List<String> hot_categories = new ArrayList<>(), search_hot = new ArrayList<>();
	/** Distance rings of the "附近" filter (id = metres) and the sort choices. */
	List<Choice> rings = new ArrayList<>(), sorts = new ArrayList<>();
	List<Level> levels = new ArrayList<>();
	Notes notes_to_buy = new Notes();
	List<Shop> shops = new ArrayList<>();
	List<Advert> adverts = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Message> messages = new ArrayList<>();
	List<RedPacket> red_packets = new ArrayList<>();
	List<Order> orders = new ArrayList<>();
	/** Whether order payment offers UnionPay besides Alipay and WeChat. */
	boolean union_pay_enable = true;

	static class Version { int versionCode = 1, update; String description = "", url = ""; }
	static class District { String id, name; }
	static class Choice { String id, name; }
	static class Level { String grade, upgrade_exp; }
	/** parent "0" = first level; home = shown in the home grid, in seed order. */
	static class Category { String id, title, img_url = "", parent = "0"; boolean is_enable = true, home; }
	static class Notes { String expiry_date = "", appointment_mod = "", available_time = "", available_scope = "", inavailable_time = "", use_rule = ""; }
	static class Album { String type, original_path, remark = ""; }

	/** score: shown while the shop has no comments; otherwise the mean of its comments counts. */
	static class Shop {
		String id, name, img_url, address, area_name = "", district, mobile = "", phone = "", service = "", open_time = "";
		double longitude, latitude, score;
		List<String> categories = new ArrayList<>();
		List<Album> albums = new ArrayList<>();
		List<Goods> goods = new ArrayList<>();
	}

	/** A package (combo) of a shop; past = an earlier offer, no longer sold. */
	static class Goods {
		String id, title, img_url, notice = "", combo = "", detail_url = "";
		double sell_price, market_price;
		int sell_count, recommend_times;
		boolean anytime_refund = true, expire_refund = true, appointment, limited, limited_icon, past;
		Notes notes;
		transient Shop shop;
	}

	/** place: "index" (home tiles), "shops" (shop-list header), "fours" (4S banner and list header); area "" = whole city, category_id "0" = any. */
	static class Advert { String place, target_type, target_value = "", img_url, title = "", area = "", category_id = "0"; }

	static class Comment {
		String id, shop_id, goods_id = "", user = "", nick_name = "", u_img_url = "", grade = "1", score = "5", remark = "", add_time, reply = "";
		String cmt_thumb_url = "", cmt_img_url = "";
		boolean is_anonymous;
	}

	static class User {
		String mobile, password = "", nick_name = "", img_url = "", invite_code = "", birthday = "", sex = "", pca = "";
		String car_owner = "", car_brand = "", car_price = "", email = "", address = "", phone = "", push_token = "";
		double amount, smile_fund;
		int point, exp;
		List<String> fav_shops = new ArrayList<>(), fav_goods = new ArrayList<>();
		/** Live tokens; a seed may list some so that a test starts logged in. */
		List<String> tokens = new ArrayList<>();
		/** type: 1 growth, 2 balance, 3 smile fund, 4 points; newest first. */
		List<Log> logs = new ArrayList<>();
	}
	static class Log { String type, remark, add_time, value, amount = ""; }

	static class Message { String id, user, type, value = "", title, content = "", post_time; boolean is_read; }

	/** status "1" unopened, "2" opened; type "1" pays into the balance, else the smile fund. */
	static class RedPacket {
		String id, user, status = "1", type = "1", name, greetings = "", img_url = "", advert_img_url = "", add_time, shop_id = "";
		double price;
	}

	static class Order {
		String order_no, user, goods_id, status = "1", datetime;
		int count;
		double amount;
		boolean deleted;
		List<Ticket> tickets = new ArrayList<>();
	}
	/** status 1 unused, 2 used, 3 refunded */
	static class Ticket { String ticket; int status = 1; }
}
