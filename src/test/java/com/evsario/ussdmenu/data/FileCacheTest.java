/*
 * Checks that FileCache.readFull returns null, not the bytes read so far, when its stream fails
 * midway.
 */
package com.evsario.ussdmenu.data;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	@Test
	public void aReadThatBreaksOffGivesNoData() {
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		};

		// The sequence yields an unfinished operator tag, then the second stream throws on its
		// first read.
		assertNull(FileCache.readFull(new SequenceInputStream(new ByteArrayInputStream("<operator id=\"1\"".getBytes()), broken)));
	}
}
