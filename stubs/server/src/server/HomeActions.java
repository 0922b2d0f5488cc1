// Part of the stand-in for the app's backend (see BackendServer.java).
package server;

import static server.Backend.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import server.Backend.*;
import server.BackendServer.Resp;
import server.Data.*;

/** The backend's actions for search hot words, the category tree and feedback (search, categories, More tab), and the update package. */
class HomeActions {
	final Backend b;
	/** Feedback received: contact → the contents sent from it. */
	final Map<String, List<String>> advice = new HashMap<>();

	HomeActions(Backend b) { this.b = b; }

	static void register(Backend b) {
		HomeActions a = new HomeActions(b);
		b.actions.put("search_hot", p -> map(b.d.search_hot, w -> obj("keywords", w)));
		b.actions.put("categorys", a::categorys);
		b.actions.put("advise", a::advise);
	}

	/**
	 * hot: the seed's hot categories; all: each first-level category with a "全部" child (the category itself)
	 * and its own children; a child is enabled only under an enabled parent. The home grid's "全部分类"
	 * entry (the link to this very list) is no category and is left out.
	 */
	Object categorys(P p) {
		List<Object> hot = new ArrayList<>(), all = new ArrayList<>();
		for (String id : b.d.hot_categories) {
			Category c = b.category(id);
			if (c != null) hot.add(obj("id", c.id, "title", c.title, "is_enable", str(c.is_enable)));
		}
		for (Category c : b.d.categories) {
			if (!c.parent.equals("0") || c.title.contains("全部分类")) continue;
			List<Object> kids = new ArrayList<>(List.of(obj("id", c.id, "name", "全部", "is_enable", str(c.is_enable))));
			for (Category k : b.d.categories)
				if (k.parent.equals(c.id)) kids.add(obj("id", k.id, "name", k.title, "is_enable", str(c.is_enable && k.is_enable)));
			all.add(obj("id", c.id, "name", c.title, "img_url", c.img_url, "is_enable", str(c.is_enable), "children", kids));
		}
		return obj("hot", hot, "all", all);
	}

	/** Feedback: content and a mobile number required; the same content twice from one contact is refused. */
	Object advise(P p) {
		String content = p.get("content").trim(), contact = p.get("contact").trim();
		if (content.isEmpty()) throw new Fail("请填写反馈内容");
		if (!contact.matches("1\\d{10}")) throw new Fail("请填写正确的手机号码");
		List<String> sent = advice.computeIfAbsent(contact, k -> new ArrayList<>());
		if (sent.contains(content)) throw new Fail("您已提交过相同的意见,我们正在处理");
		sent.add(content);
		return new Ans("", "提交成功,感谢您的反馈", "0");
	}

	/** The package apk_update names (a zip holding the version record), or 404 for any other .apk path. */
	static Resp apk(Data d, String path) {
		// The body is a zip holding only version.txt, so Android cannot install it as the package
		// its content type names.
		if (!path.equals(URI.create(d.version.url).getPath())) return json(404, envelope(false, "未找到", "-1", ""));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + d.version.versionCode + "\ndescription=" + d.version.description + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Resp(200, "application/vnd.android.package-archive", out.toByteArray());
	}
}
