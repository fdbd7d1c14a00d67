/*
 * Builds the whole view in code: a vertical LinearLayout holds the name label and one ImageView
 * per page, inside a ScrollView so long documents scroll. Every page is rendered up front in
 * onCreate at screen width.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a downloaded PDF, its file name above its pages rendered by Android's PdfRenderer. The
 * extra "pdf" is a file path, or a file name in the download folder SMXDown.
 */
public class PDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		File file = new File(getIntent().getStringExtra("pdf"));
		// Example: "a.pdf" becomes the external storage folder plus "/SMXDown/a.pdf", while an
		// absolute path is used as given.
		if (!file.isAbsolute()) {
			file = new File(Environment.getExternalStorageDirectory() + "/SMXDown", file.getPath());
		}
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(file.getName());
		pages.addView(name);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// The height keeps the page's aspect ratio at screen width: a 612x792 page on a
				// 1080-wide screen gives 1080*792/612 = 1397 with integer division. The max(1,
				// ...) guards prevent division by zero and keep the bitmap at least one pixel
				// high.
				Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
				// PdfRenderer draws only page content onto the bitmap, so it is filled white
				// first; otherwise transparent areas would show through.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows only one open page at a time, so each page is closed before
				// the next openPage.
				page.close();
				ImageView image = new ImageView(this);
				image.setImageBitmap(bitmap);
				pages.addView(image);
			}
			renderer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);
	}
}
