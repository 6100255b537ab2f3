/*
 * Robolectric checks of the main screen: each switcher button must bring up its own tab with that
 * tab's own views, and the popup toolbar must open from its close button even when it is built
 * with no attribute set.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.view.PopupToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test builds its own Host, so activities and views are not shared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void switcherShowsEachTab() throws Exception {
		Host host = new Host();
		host.launch();
		host.idle(2000);
		MainActivity main = (MainActivity) host.top;

		// The left, centre and right buttons map to the CONTACTS, MARK and TRACK activities, and
		// each list is empty because no tracker or mark was stored first.
		host.click("bt_switcher_left");
		assertEquals("CONTACTS", main.getLocalActivityManager().getCurrentId());
		assertEquals(0, ((ListView) host.find(R.id.contacts_list)).getCount());
		assertNotNull(host.find(R.id.con_rl_toolbar_addperson));

		host.click("bt_switcher_center");
		assertEquals("MARK", main.getLocalActivityManager().getCurrentId());
		assertEquals(0, ((ListView) host.find(R.id.mark_taglist)).getCount());
		assertNotNull(host.find(R.id.mark_rl_toolbar_delete));

		host.click("bt_switcher_right");
		assertEquals("TRACK", main.getLocalActivityManager().getCurrentId());
		assertNotNull(host.find(R.id.track_map));
	}

	@Test
	public void toolbarWithoutButtonBackgroundsStillOpens() throws Exception {
		Host host = new Host();
		host.launch();
		host.idle(2000);
		// The null attribute set leaves the toolbar without any background attributes, which is
		// the case this test covers.
		PopupToolbar toolbar = new PopupToolbar(host.top, null);
		toolbar.setContentView(host.top, R.layout.main_popuptoolbar, R.layout.main_popuptoolbar_toolbar);
		toolbar.closeToolbar(false);
		assertFalse(toolbar.isOpen());
		// After closeToolbar leaves it shut, one click on the close button must switch it open.
		toolbar.findViewById(R.id.bt_poptb_close).performClick();
		assertTrue(toolbar.isOpen());
	}
}
