/*
 * Robolectric routes PdfRenderer's constructor, page count, openPage and close to this class, and
 * each Page's constructor, size, render and close to ShadowPage. The renderer's shadow owns the
 * PDDocument. ShadowPage reaches that document through Shadow.extract on the renderer it is built
 * with, so pages must be opened before the renderer is closed.
 */
package com.fennoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's PDF renderer, which Robolectric (the host here) does not have: its
 * android-all classes reach for libcore file descriptor calls the JVM lacks. It opens the document
 * it is given with PDFBox and answers its page count and each page's size (in points) from the file;
 * rendering leaves the page plain, as drawing the page's content is the phone's part.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer
{
	/**
	 * The real renderer is handed to the Page constructor, so the page's shadow can find this
	 * renderer's document.
	 */
	@RealObject
	private PdfRenderer realRenderer;
	private ParcelFileDescriptor input;
	private PDDocument document;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException
	{
		// a file that is no PDF fails here with an IOException, as on the phone
		this.input = input;
		document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
	}

	@Implementation
	protected int getPageCount()
	{
		// The count comes from the loaded document, so a file with no pages gives 0.
		return document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index)
	{
		// The Page constructor is called by reflection because it is not public. Robolectric
		// routes the call to ShadowPage's __constructor__ with the same renderer and index.
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException
	{
		// the renderer owns its input and closes it with the document, as on the phone
		document.close();
		input.close();
	}

	/** A page of the document: its size from the file's page box. */
	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage
	{
		private int width;
		private int height;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index)
		{
			// The crop box is in PDF points (1/72 inch). An A4 box of 595.28 x 841.89 rounds to a
			// width of 595 and a height of 842.
			PDRectangle box = ((ShadowPdfRenderer) Shadow.extract(renderer)).document.getPage(index).getCropBox();
			width = Math.round(box.getWidth());
			height = Math.round(box.getHeight());
		}

		@Implementation
		protected int getWidth()
		{
			return width;
		}

		@Implementation
		protected int getHeight()
		{
			return height;
		}

		/**
		 * Leaves the destination bitmap untouched, so the caller gets whatever pixels it already
		 * held.
		 */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
		{
		}

		@Implementation
		protected void close()
		{
		}
	}
}
