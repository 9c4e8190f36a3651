/*
 * Checks FileValidator against a png/jpg whitelist and a 100-byte limit, using real DiskFileItem
 * objects so that the file name, the form-field flag and the content size can differ per case.
 */
package cn.pelveza.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.Test;

public class FileValidatorTest {

	/**
	 * Builds an item whose content is size zero bytes; with the 1024-byte threshold, every size
	 * used here stays in memory.
	 */
	private static FileItem item(String name, boolean formField, int size) throws Exception {
		FileItem item = new DiskFileItem("file", "application/octet-stream", formField, name, 1024, new File(System.getProperty("java.io.tmpdir")));
		try (OutputStream out = item.getOutputStream()) {
			out.write(new byte[size]);
		}
		return item;
	}

	@Test
	public void rules() throws Exception {
		FileValidator validator = new FileValidator();
		validator.setAllowedFileTypes(new String[] { "png", "jpg" });
		validator.setMaxFileSize(100);
		// Only the text after the last dot counts as the type, so "a.b.png" passes, while "png"
		// with no dot and ".png" with an empty base name fail.
		assertTrue(validator.validate(item("a.b.png", false, 10)));
		assertFalse(validator.validate(item("a.txt", false, 10)));
		assertFalse(validator.validate(item("png", false, 10)));
		assertFalse(validator.validate(item(".png", false, 10)));
		assertFalse(validator.validate(item("a.png", false, 101)));
		// Form fields skip the type check but are still held to the size limit, 101 > 100.
		assertFalse(validator.validate(item(null, true, 101)));
		assertTrue(validator.validate(item(null, true, 10)));
		// An empty upload is expected to pass whatever its name.
		assertTrue(validator.validate(item("a.txt", false, 0)));
	}

}
