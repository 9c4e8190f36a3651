package cn.pelveza.file;

/**
 * The error written as JSON to the client: {"message":"..."}.
 */
public class FileUploadError {

	private String message;

	public FileUploadError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
