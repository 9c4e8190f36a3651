/*
 * Accepts or rejects one parsed upload item against a byte limit and a list of allowed extensions;
 * an empty item or form field passes unless it is over the limit.
 */
package cn.pelveza.file;

import cn.pelveza.util.ArrayUtils;

import org.apache.commons.fileupload.FileItem;

public class FileValidator {

	private String[] allowedFileTypes;
	
	private long maxFileSize;

	public void setAllowedFileTypes(String[] allowedFileTypes) {
		this.allowedFileTypes = allowedFileTypes;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
	
	public boolean validate(FileItem fileItem) {
		boolean allowed = true;
		if (fileItem.getSize() > maxFileSize) {
			allowed = false;
		} else if (fileItem.getSize() > 0 && !fileItem.isFormField()) {
			int index = fileItem.getName().lastIndexOf(".");
			// A name with no dot, or only a leading one such as ".png", is rejected; "a.tar.gz"
			// gives the extension "gz".
			if (index > 0) {
				String fileExt = fileItem.getName().substring(index + 1);
				allowed = ArrayUtils.contains(allowedFileTypes, fileExt);
			} else {
				allowed = false;
			}
		}
		return allowed;
	}
	
}
