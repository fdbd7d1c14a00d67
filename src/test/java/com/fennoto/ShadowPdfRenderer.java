package com.fennoto;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Stand-in for the phone's PDF renderer, which Robolectric (the host here) does not have: its
 * android-all classes reach for libcore file descriptor calls the JVM lacks. Opening a document fails
 * with an IOException, as the real renderer does for a file it can't read, so the screen goes on.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer
{
	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException
	{
		throw new IOException("no PDF renderer in this host");
	}
}
