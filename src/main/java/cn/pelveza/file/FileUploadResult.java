package cn.pelveza.file;

/**
 * One stored file: the form field it came in, its path under the upload folder and its URL.
 */
public class FileUploadResult {

	private String fileField;

	private String path;

	private String url;

	public String getFileField() {
		return fileField;
	}

	public void setFileField(String fileField) {
		this.fileField = fileField;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
