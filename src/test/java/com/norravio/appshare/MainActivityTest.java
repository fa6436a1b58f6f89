/*
 * Drives the app's main screen under Robolectric. Each test registers fake apps with the shadow
 * package manager and starts the activity. It then reads or clicks list rows, types into the
 * search box, presses share or opens the About menu, and checks the outcome. The helpers idle the
 * loopers themselves, so each check sees the list, the filter results and any toasts posted by
 * then.
 */
package com.norravio.appshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Gives each test a fresh folder and deletes it afterwards, so fake APK files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Installs an app with an APK file of its own content and a launcher entry. */
	private byte[] install(String label, boolean system) throws Exception {
		ApplicationInfo app = new ApplicationInfo();
		// For example, "Beta Tools" becomes test.beta_tools, and the APK file name reuses it;
		// installing the same label twice in one test makes newFile fail.
		app.packageName = "test." + label.toLowerCase().replace(' ', '_');
		app.nonLocalizedLabel = label;
		// Flagged system apps let a test check that they are left out of the list.
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		// The content is unique to the label and 100 lines long, so a byte-for-byte comparison
		// proves which file was copied and that it arrived whole.
		byte[] apk = ("apk of " + label + "\n").repeat(100).getBytes();
		File file = tmp.newFile(app.packageName + ".apk");
		Files.write(file.toPath(), apk);
		app.sourceDir = app.publicSourceDir = file.getPath();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = app.packageName;
		pkg.applicationInfo = app;
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = app.packageName;
		launcher.activityInfo.name = app.packageName + ".Main";
		launcher.activityInfo.applicationInfo = app;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pkg);
		// Registers the app under the main launcher intent as well as by package, so either kind
		// of lookup finds it.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		return apk;
	}

	private static MainActivity start() {
		// setup() creates, starts, resumes and shows the activity, so its list view exists before
		// rows() reads it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The rows the list shows: each row's check box by its label. */
	private static Map<String, CheckBox> rows(MainActivity activity) {
		ShadowLooper.idleMainLooper();
		ListView list = activity.findViewById(R.id.listView1);
		// populateItems makes one child per adapter item, so the map covers every item, not just a
		// visible window.
		shadowOf(list).populateItems();
		Map<String, CheckBox> rows = new HashMap<String, CheckBox>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Keyed by label, so two rows with the same label would collapse into one entry.
			rows.put(((TextView) row.findViewById(R.id.rowTextView)).getText().toString(),
					row.findViewById(R.id.CheckBox01));
		}
		return rows;
	}

	private static void search(MainActivity activity, String text) {
		((EditText) activity.findViewById(R.id.inputSearch)).setText(text);
		// The filter runs on its own thread and hands its result to the main thread.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
	}

	/** Presses share; the click returns at once and the copy thread hands its last toast to the main thread. */
	private static void share(MainActivity activity) throws InterruptedException {
		activity.findViewById(R.id.imageButton2).performClick();
		// The click must already have shown two toasts. The third, posted by the copy thread,
		// marks the end of the work.
		assertEquals(2, ShadowToast.shownToastCount());
		// Polls for up to 1000 × 10 ms = 10 s, idling the main looper each time so the posted
		// toast appears. If it never does, the loop just ends and later assertions fail.
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() < 3; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void startListsTheNonSystemApps() throws Exception {
		install("Alpha", false);
		install("Beta Tools", false);
		install("System UI", true);

		// AppShare appears because the app under test is installed too, and System UI is dropped
		// for its system flag.
		assertEquals(Set.of("Alpha", "AppShare", "Beta Tools"), rows(start()).keySet());
	}

	@Test
	public void shareCopiesTheTickedApksAndOffersThemAll() throws Exception {
		byte[] alpha = install("Alpha", false);
		byte[] beta = install("Beta Tools", false);
		install("Gamma", false);
		MainActivity activity = start();

		// rows() is read again before each click because it repopulates the list. The click
		// toggles the check box and fires the adapter's listener.
		rows(activity).get("Alpha").performClick();
		rows(activity).get("Beta Tools").performClick();
		share(activity);

		File dir = new File(Environment.getExternalStorageDirectory(), "appshare");
		assertArrayEquals(alpha, Files.readAllBytes(new File(dir, "Alpha.apk").toPath()));
		assertArrayEquals(beta, Files.readAllBytes(new File(dir, "Beta Tools.apk").toPath()));
		// Gamma was never ticked, so no copy of it may exist.
		assertFalse(new File(dir, "Gamma.apk").exists());
		// The chooser wraps the share intent, whose stream extra lists file URIs, which are
		// compared as a set so order does not matter.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Set.of(Uri.fromFile(new File(dir, "Alpha.apk")), Uri.fromFile(new File(dir, "Beta Tools.apk"))),
				new HashSet<Uri>(share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void shareWithoutBluetoothOnlyToasts() throws Exception {
		install("Alpha", false);
		// Set before start() so the activity never sees a supported adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity activity = start();

		rows(activity).get("Alpha").performClick();
		share(activity);

		assertEquals("Bluetooth not supported", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void searchFiltersTheListAndTicksStay() throws Exception {
		install("Alpha", false);
		install("Beta Tools", false);
		install("Gamma", false);
		MainActivity activity = start();
		rows(activity).get("Alpha").performClick();

		// ArrayAdapter's filter matches a prefix of the whole label or of any space-separated
		// word, ignoring case. So "to" matches only "Tools" in "Beta Tools".
		search(activity, "to");
		assertEquals(Set.of("Beta Tools"), rows(activity).keySet());
		// Shown unticked because the check box takes its state from the Planet, not from the Alpha
		// row it may reuse.
		assertFalse(rows(activity).get("Beta Tools").isChecked());
		search(activity, "zz");
		assertEquals(Set.of(), rows(activity).keySet());
		search(activity, "");
		Map<String, CheckBox> rows = rows(activity);
		assertEquals(Set.of("Alpha", "AppShare", "Beta Tools", "Gamma"), rows.keySet());
		// Alpha's tick survived two filter passes because it is held in the Planet.
		assertTrue(rows.get("Alpha").isChecked());
		assertFalse(rows.get("Beta Tools").isChecked() || rows.get("Gamma").isChecked());
	}

	@Test
	public void aboutMenuOpensTheAboutDialog() {
		MainActivity activity = start();
		Menu menu = new RoboMenu(activity);
		// RoboMenu lets the menu be inflated and searched without a real action bar.
		activity.onCreateOptionsMenu(menu);

		// A true result means the activity handled the item itself.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.About)));

		// getLatestDialog returns the dialog shown most recently, which here is the About dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.aboutDescription),
				((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
	}
}
