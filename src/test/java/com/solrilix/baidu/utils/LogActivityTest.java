/*
 * Drives the app under Robolectric to check the debug log screen end to end. Each test may write a
 * CoomixSetting file to external storage, starts the app through Host, presses the menu key, and
 * then works the options menu, the LogActivity list and that screen's buttons. A row's state is
 * read from its right-hand compound drawable. The effect of saving is checked on App's LogUtils
 * and on what later reaches ShadowLog or the log file. The helpers use the host and main fields,
 * which only startAndOpenMenu sets, so each test calls it first.
 */
package com.solrilix.baidu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.solrilix.baidu.App;
import com.solrilix.baidu.MainActivity;
import com.solrilix.baidu.R;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.utils.LogUtils.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** The debug menu's log screen, from the start: its rows and switches reach LogUtils. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
	private Host host;
	private MainActivity main;

	/** Starts the app, with CoomixSetting holding that text when it is not null, and opens the menu. */
	private Menu startAndOpenMenu(String setting) throws Exception {
		// With null no file is written, so the app sees whatever storage the test prepared
		// beforehand, whether nothing or a directory in the file's place.
		if (setting != null)
			try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "CoomixSetting"))) {
				w.write(setting);
			}
		host = new Host();
		host.launch();
		host.idle(2000);
		// The cast fails the test if anything other than MainActivity is on top after the wait.
		main = (MainActivity) host.top;
		// Pressing the menu key makes the activity build its options menu, which the shadow can
		// then return.
		pressMenu();
		return shadowOf(main).getOptionsMenu();
	}

	private void pressMenu() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	private ListView openLogScreen() throws Exception {
		// The item's id is the string resource of its title, and the assertion fails when that
		// item is absent or its action goes unhandled.
		assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.string.main_menu_log, 0));
		// Lets the started LogActivity reach the top before host.top is read.
		host.pump();
		return ((LogActivity) host.top).getListView();
	}

	/** The row of that tag shows its name, and an image that says whether it is on. */
	private boolean shownOn(ListView list, Tags tag) {
		// Rows follow enum order, so a tag's position is its ordinal. A fresh view is built each
		// call, so it reflects the current switches.
		TextView row = (TextView) list.getAdapter().getView(tag.ordinal(), null, list).findViewById(R.id.log_filename);
		assertEquals(tag.name(), row.getText().toString());
		// Index 2 of the compound drawables is the right-hand one (left, top, right, bottom).
		int image = shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId();
		assertTrue(image == R.drawable.mark_is_check || image == R.drawable.mark_not_check);
		return image == R.drawable.mark_is_check;
	}

	@Test
	public void debugSettingAddsMenuItemThatOpensOneRowPerTag() throws Exception {
		startAndOpenMenu("DEBUG=ON\n");
		// Switching Database off before the screen opens shows that the rows read the current
		// switches; every other tag is expected on.
		App.getInstance().getLog().setOnoff(Tags.Database, false);
		ListView list = openLogScreen();
		// MAX_LOG_TAG is the end marker and gets no row. If it were the fifth constant, its
		// ordinal 4 would mean four rows.
		assertEquals(Tags.MAX_LOG_TAG.ordinal(), list.getCount());
		for (Tags tag : Tags.values())
			if (tag != Tags.MAX_LOG_TAG)
				assertEquals(tag != Tags.Database, shownOn(list, tag));
	}

	@Test
	public void noMenuItemWithoutSetting() throws Exception {
		assertNull(startAndOpenMenu(null).findItem(R.string.main_menu_log));
	}
	@Test
	public void noMenuItemWhenTheSettingCannotBeRead() throws Exception {
		// A directory named CoomixSetting exists but can't be read as a file, and passing null
		// keeps startAndOpenMenu from writing over it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CoomixSetting").mkdirs());
		assertNull(startAndOpenMenu(null).findItem(R.string.main_menu_log));
	}

	private void tap(ListView list, Tags tag) {
		shadowOf(list).performItemClick(tag.ordinal());
	}

	@Test
	public void switchesTurnTagsOffAndChooseAllTurnsThemOn() throws Exception {
		startAndOpenMenu("DEBUG=ON");
		ListView list = openLogScreen();
		tap(list, Tags.App);
		tap(list, Tags.MainActivity);
		assertFalse(shownOn(list, Tags.MainActivity));
		// Choose-all must switch back on the two tags just tapped off, along with all the rest.
		host.click("log_choose");
		for (Tags tag : Tags.values())
			if (tag != Tags.MAX_LOG_TAG)
				assertTrue(shownOn(list, tag));
		// Tapping after choose-all turns these two off again, and this is the state that save
		// commits.
		tap(list, Tags.App);
		tap(list, Tags.MainActivity);
		host.click("log_save");
		assertTrue(host.top.isFinishing());

		LogUtils logs = App.getInstance().getLog();
		assertFalse(logs.IsOn(Tags.App));
		assertFalse(logs.IsOn(Tags.MainActivity));
		// Database was never tapped, so it stays on.
		assertTrue(logs.IsOn(Tags.Database));
		// Each menu press logs under the MainActivity tag (the file test below sees it), so an
		// empty ShadowLog proves the saved switch took effect.
		ShadowLog.clear();
		pressMenu();
		assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());
	}

	@Test
	public void saveToFileWritesLaterMessagesAndDeleteEmptiesTheLog() throws Exception {
		startAndOpenMenu("DEBUG=ON");
		openLogScreen();
		// Turning file output on and saving means the next menu press writes a MainActivity debug
		// line into the file.
		host.click("log_savefile");
		host.click("log_save");
		pressMenu();
		File file = new File(App.getInstance().getLog().getLogFile());
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("MainActivity/D["));

		openLogScreen();
		// A second tap turns file output off again, and delete empties the file, so the later menu
		// press must leave it at length 0.
		host.click("log_savefile");
		host.click("log_deletefile");
		host.click("log_save");
		assertFalse(App.getInstance().getLog().IsOutputToFile());
		pressMenu();
		assertEquals(0, file.length());
	}
}
