/*
 * Default error handler: serializes the error with Jackson and prints the JSON to the response
 * writer; serialization or write failures are only printed to stderr.
 */
package cn.pelveza.file;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletResponse;

public class WltgFileUploadExceptionHandler implements FileUploadExceptionHandler {

	@Override
	public void handle(FileUploadError error, HttpServletResponse response) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			String result = objectMapper.writeValueAsString(error);
			response.getWriter().print(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
