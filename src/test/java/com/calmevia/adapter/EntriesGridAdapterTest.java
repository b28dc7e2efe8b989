/*
 * Drives EntriesGridAdapter and AsyncImageViewLoader against images served by the backend, and
 * ImageUtil's reads of cached images. entry() deletes any cached file for its URL so each image is
 * fetched again, and shown() reads the bitmap an ImgLoadView currently holds, or null. The row
 * test reuses a row while its first image is still loading and checks that the late image doesn't
 * replace the row's new one.
 */
package com.calmevia.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.ui.R;
import com.calmevia.util.AsyncImageViewLoader;
import com.calmevia.util.ImageUtil;
import com.calmevia.widget.ImgLoadView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A row reused while its image still loads shows only the image of the entry it now holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntriesGridAdapterTest extends AppTestBase {

	private ProgramEntryModel entry(String thumb) {
		// 不用上次留下的文件：每张图都要下载
		new File(Constants.SDPATH, ImageUtil.md52(thumb)).delete();
		ProgramEntryModel e = new ProgramEntryModel();
		e.setEntryName(thumb);
		e.setEntryPosterThumb(thumb);
		return e;
	}

	private static ImgLoadView img(View row) {
		return (ImgLoadView) row.findViewById(R.id.entry_img);
	}

	private static Bitmap shown(ImgLoadView v) {
		// The cast requires any drawable shown to be a BitmapDrawable.
		BitmapDrawable d = (BitmapDrawable) v.getImageView().getDrawable();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void reusedRowKeepsItsOwnImage() {
		ArrayList<ProgramEntryModel> entries = new ArrayList<ProgramEntryModel>();
		entries.add(entry(backend.baseUrl() + "images/row-a-40x20.png"));
		entries.add(entry(backend.baseUrl() + "images/row-b-30x30.png"));
		EntriesGridAdapter adapter = new EntriesGridAdapter(app, entries);
		ViewGroup parent = new FrameLayout(app);
		// Row b loads fully first, so its bitmap is the reference for image B.
		final ImgLoadView b = img(adapter.getView(1, null, parent));
		assertTrue(host.runUntil(() -> shown(b) != null, 10000));

		// 第 0 行的图还在下载时，这一行被复用给第 1 项；另一行也在等同一张图
		View row = adapter.getView(0, null, parent);
		// A second view for item 0 asks for the same image A, so waiting on it shows when A's
		// download has finished.
		final ImgLoadView other = img(adapter.getView(0, null, parent));
		adapter.getView(1, row, parent);
		assertTrue(host.runUntil(() -> shown(other) != null, 10000));
		// The extra 300 ms lets any late delivery of A to the reused row happen before the check.
		host.run(300);
		assertNotNull(shown(img(row)));
		// The very same bitmap object, not an equal one: the reused row holds item 1's image, and
		// A (40x20, not 30x30) didn't overwrite it.
		assertSame(shown(b), shown(img(row)));
	}

	@Test
	public void viewLoaderShowsItsImage() {
		final ImgLoadView v = new ImgLoadView(app, null);
		String url = entry(backend.baseUrl() + "images/view-20x10.png").getEntryPosterThumb();
		new AsyncImageViewLoader(app).load(app, v, 0, "view", url, null);
		// Width 20 ties the result to this URL's image rather than to any drawable.
		assertTrue(host.runUntil(() -> shown(v) != null && shown(v).getWidth() == 20, 10000));
	}

	@Test
	public void readingCachedImagesLeavesNoFileOpen() {
		// Caches one 8x8 bitmap under "k"; each read path below then reads it, or a resource, 50
		// times.
		ImageUtil.saveBitmap("k", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app, null);
		String name = ImageUtil.md52("k");
		// Counts this process's open descriptors through /proc/self/fd, which needs a system with
		// procfs.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			assertNotNull(ImageUtil.getPic(app, "k"));
			assertNotNull(ImageUtil.loadImageFromLocal(app, "k"));
			assertNotNull(ImageUtil.getBitmapByPath(app, name));
			assertNotNull(ImageUtil.getBitmapByUrl(app, "/" + name));
			assertNotNull(ImageUtil.getBitmapById(app, R.drawable.guide));
		}
		// 250 reads in all; fewer than 20 new descriptors shows the reads don't each leave a file
		// open, with room for unrelated growth.
		assertTrue(new File("/proc/self/fd").list().length - before < 20);
	}
}
