/*
 * Callback contract that turns a FileUploadError into the servlet response.
 */
package cn.pelveza.file;

import javax.servlet.http.HttpServletResponse;

public interface FileUploadExceptionHandler {
	
	public void handle(FileUploadError error, HttpServletResponse response);

}
