package kr.co.torneno.app.EmergencySound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	@Rule
	public Host.Phone phone = new Host.Phone(true);

	static ListActivity openList() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		Host.waitUntil("the list", () -> list.getListView().getVisibility() == View.VISIBLE
				&& list.getListView().getAdapter().getCount() > 0);
		return list;
	}

	static String rowText(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void listsCategory26WithRankOrNewAndDropsTheMoreFooterAtTheEnd() {
		ListActivity list = openList();
		ListView lv = list.getListView();
		ListAdapter adapter = lv.getAdapter();
		assertEquals(10, adapter.getCount() - lv.getFooterViewsCount());
		for (int i = 0; i < 10; i++) {
			assertEquals("26", ((ResponseModel) adapter.getItem(i)).get_category_code());
		}
		assertEquals("New", rowText(lv, 0, R.id.tv_count));
		assertEquals("Siren", rowText(lv, 0, R.id.tv_song));
		assertEquals("City Rescue", rowText(lv, 0, R.id.tv_name));
		assertEquals("3", rowText(lv, 2, R.id.tv_count));
		assertEquals("Air Raid Warning", rowText(lv, 4, R.id.tv_song));
		assertNull(rowText(lv, 4, R.id.tv_name));
		assertEquals(0, lv.getFooterViewsCount());
	}
}
