/*
 * Drives the category tree from the home tab against the test backend. The seed is rewritten so
 * that parent 1 has eleven children, MainActivity is opened, its 全部分类 cell leads to
 * MoreTypeActivity, and that screen is launched from the captured intent. The tests then check the
 * row layout, the expanding 更多 cell and the intents that cells start. row() finds a parent's grid
 * by scrolling the list until that row is bound, and opens() takes the next started activity and
 * checks its extras, so taps and opens() calls pair up in order.
 */
package com.zentafen.carsmile.home;

import static com.zentafen.carsmile.home.Kit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.MoreTypeActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The category tree (更多分类): the hot row, each parent with its children, collapsing, and where a child leads. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Before
	public void setUp() {
		// Resets the toast throttle and the recorded toasts, so the 敬请期待 toast at the end is the
		// one read back.
		Kit.toastsOn();
	}

	@After
	public void tearDown() {
		// Stops the backend that Kit.startWith started, so the next test can start its own.
		Backend.stop();
	}

	private GridView row(Activity screen, String parent) {
		ListView rows = (ListView) screen.findViewById(R.id.lvAllType);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// A ListView only inflates children for the rows on screen, so each position is
			// scrolled into view and the main looper idled to bind it before its children are
			// searched.
			rows.setSelection(i);
			ShadowLooper.idleMainLooper();
			for (int j = 0; j < rows.getChildCount(); j++) {
				View row = rows.getChildAt(j);
				// Matches the parent's name exactly; the grid returned sits in the same row view.
				if (parent.equals(((TextView) row.findViewById(R.id.tvTypeName)).getText().toString())) {
					return (GridView) row.findViewById(R.id.gvtypeName);
				}
			}
		}
		// Reached only when no bound row at any position carried that parent name.
		throw new AssertionError("no row " + parent);
	}

	private Intent opens(String typeId, String typeName) {
		Intent next = Kit.started();
		assertEquals(ShopWithGoodsActivity.class.getName(), next.getComponent().getClassName());
		// All three extras are joined into one string so that a single assertion shows every
		// mismatch; selCity is the current district, 洛龙区.
		assertEquals(typeId + "|" + typeName + "|洛龙区", next.getStringExtra("typeId") + "|" + next.getStringExtra("typeName") + "|" + next.getStringExtra("selCity"));
		return next;
	}

	@Test
	public void fromTheHomeTheTreeCollapsesLongRowsAndChildrenOpenTheShopList() throws Exception {
		StringBuilder more = new StringBuilder();
		// Eight extra children of parent 1 with ids 14 to 111 (i = 11 gives id "111" and title
		// 洗车项目11); they are spliced in before the 小保养 entry, which brings parent 1's three
		// children to eleven.
		for (int i = 4; i <= 11; i++) {
			more.append("{\"id\": \"1").append(i).append("\", \"title\": \"洗车项目").append(i).append("\", \"parent\": \"1\"}, ");
		}
		Kit.startWith("{\"id\": \"21\", \"title\": \"小保养\"", more + "{\"id\": \"21\", \"title\": \"小保养\"");
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager only shows 全部分类 once the categories have come back from the backend.
		Backend.await("the categories", () -> text(main.findViewById(R.id.myviewpager)).contains("全部分类"));
		Kit.tap(main.findViewById(R.id.myviewpager), "全部分类");
		Intent intent = Kit.started();
		assertEquals(MoreTypeActivity.class.getName(), intent.getComponent().getClassName());
		final Activity screen = Backend.launch(intent);
		final ListView rows = (ListView) screen.findViewById(R.id.lvAllType);
		Backend.await("the category tree", () -> rows.getAdapter() != null);
		assertEquals(11, rows.getAdapter().getCount()); // 热门 and the ten first-level categories
		assertEquals("热门\n普通洗车\n小保养\n4S店专场\n四轮定位\n镀晶\n\n\n\n", text(rows.getChildAt(0))); // padded to rows of 4

		// 全部 + 11 children: 8 cells, the last one the 更多 cell that shows them all
		GridView wash = row(screen, "洗车");
		assertEquals(8, wash.getAdapter().getCount());
		assertEquals("全部\n普通洗车\n精致洗车\n内饰清洗\n洗车项目4\n洗车项目5\n洗车项目6\n\n", text(wash));
		assertEquals(View.VISIBLE, wash.getChildAt(7).findViewById(R.id.ivMore).getVisibility());
		// Clicking the 更多 cell expands the row; the grid is then looked up again, so the
		// assertions see the row as rebound after the click.
		wash.getChildAt(7).performClick();
		wash = row(screen, "洗车");
		// 12 cells: 全部 plus all eleven children, and no 更多 cell any more.
		assertEquals(12, wash.getAdapter().getCount());
		Kit.tap(wash, "洗车项目11");
		opens("111", "洗车项目11");
		Kit.tap(wash, "全部");
		// 全部 opens the parent itself, id 1 under its own name.
		opens("1", "洗车");

		Kit.tap(row(screen, "热门"), "4S店专场");
		opens("83", "4S店专场");
		// 加油's 全部 cell only toasts, and assertNull confirms that no activity was queued for it.
		Kit.tap(row(screen, "加油"), "全部");
		assertEquals("敬请期待", Kit.toast());
		assertNull(Kit.started());
	}
}
