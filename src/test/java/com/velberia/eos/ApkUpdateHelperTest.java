/*
 * Tests the helper that starts the APK installer and that unpacks resource files from a packed
 * data asset using an index. The index has one tab-separated line per file giving path, hash,
 * offset and length into the data, and blank lines are skipped.
 */
package com.velberia.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateHelperTest {

	/**
	 * readme takes bytes 0 to 4 of the data, ui/icon.png the 8 bytes from offset 5.
	 */
	private static final String IDX = "readme\t5d41402abc4b2a76b9719d911017c592\t0\t5\n\n"
			+ "ui/icon.png\t5ce04d9558b3d069ff6f647d15873ce2\t5\t8\n";

	private Activity activity;
	private final List<Float> progress = new ArrayList<Float>();
	private final ApkUpdateHelper.ExtractResNotifier notifier = new ApkUpdateHelper.ExtractResNotifier() {
		public void onProgressUpdate(float fProgress) {
			progress.add(fProgress);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The helper gets its activity from this static field.
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void installApkStartsTheInstaller() {
		ApkUpdateHelper.installApk("/sdcard/update.apk");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// A plain path becomes a file: URI with three slashes.
		assertEquals(Uri.parse("file:///sdcard/update.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	@Test
	public void extractResFilesUnpacksEachFileAndCopiesTheIdx() throws Exception {
		File folder = activity.getFilesDir();

		assertTrue(ApkUpdateHelper.extractResFiles("res.idx", "res.dat", folder.getPath(), notifier));

		assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(folder, "Resource/readme_5d41402abc4b2a76b9719d911017c592").toPath()));
		// Each file is written under Resource as its name, an underscore and hash, then its
		// extension, so ui/icon.png becomes ui/icon_<hash>.png.
		assertArrayEquals("PNGDATA!".getBytes(), Files.readAllBytes(new File(folder, "Resource/ui/icon_5ce04d9558b3d069ff6f647d15873ce2.png").toPath()));
		// Two files give progress 0 then 1.
		assertEquals(List.of(0f, 1f), progress);
		// The index is copied beside Resource unchanged.
		assertEquals(IDX, new String(Files.readAllBytes(new File(folder, "res.idx").toPath())));
	}

	@Test
	public void extractResFilesFailsOnMissingOrShortData() {
		File folder = activity.getFilesDir();
		assertFalse(ApkUpdateHelper.extractResFiles("res.idx", "missing.dat", folder.getPath(), notifier));
		assertFalse(ApkUpdateHelper.extractResFiles("short.idx", "res.dat", folder.getPath(), notifier));
		// Neither failing call leaves readme's extracted file behind.
		assertFalse(new File(folder, "Resource/readme_5d41402abc4b2a76b9719d911017c592").exists());
	}

	@Test
	public void readFileTextReadsAnAssetOrGivesEmpty() {
		assertEquals(IDX, ApkUpdateHelper.ReadFileText("res.idx"));
		// An asset that does not exist reads as the empty string.
		assertEquals("", ApkUpdateHelper.ReadFileText("missing.txt"));
	}
}
