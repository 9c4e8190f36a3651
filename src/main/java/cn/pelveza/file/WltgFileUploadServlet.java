/*
 * Servlet that accepts multipart POSTs, parses them with Commons FileUpload, validates every item,
 * hands them to the configured resolver and answers with the results as JSON. Its collaborators
 * are Spring beans fetched by name in init, so init must complete before doPost can work. The
 * exception handler bean is optional and falls back to the JSON-printing default. Each failing
 * stage ends the request by passing a FileUploadError to that handler instead of throwing.
 */
package cn.pelveza.file;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WltgFileUploadServlet extends HttpServlet {

	private FileUploadResolver fileUploadResolver;
	
	private FileValidator fileValidator;
	
	private FileUploadExceptionHandler fileUploadExceptionHandler;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ServletContext servletContext = this.getServletContext();
		WebApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		// getBean throws if either of these two beans is missing, which fails servlet startup;
		// only the exception handler is looked up conditionally.
		fileUploadResolver = (FileUploadResolver) ctx.getBean("fileUploadResolver");
		fileValidator = (FileValidator) ctx.getBean("fileValidator");
		if (ctx.containsBean("fileUploadExceptionHandler")) {
			fileUploadExceptionHandler = (FileUploadExceptionHandler) ctx.getBean("fileUploadExceptionHandler");
		}
		if (fileUploadExceptionHandler == null) {
			fileUploadExceptionHandler = new WltgFileUploadExceptionHandler();
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A non-multipart request surfaces as a container error, not as a JSON error body.
		if (!ServletFileUpload.isMultipartContent(request)) {
			throw new ServletException("only support multipart request");
		}
		ObjectMapper objectMapper = new ObjectMapper();
		// Headers and encodings are set before any handler writes, so error JSON also goes out as
		// UTF-8.
		response.setHeader("Content-Type", "application/json; charset=utf-8"); 
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(4096);
		ServletFileUpload upload = new ServletFileUpload(factory);
		// The cap covers the whole request, all files together; exceeding it throws a
		// FileUploadException during parsing and yields the request-failure error.
		upload.setSizeMax(4 * 1024 * 1024); //4MB
		List<FileItem> items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadException e) {
			fileUploadExceptionHandler.handle(new FileUploadError("文件请求失败"), response);
			return;
		}
		// Items over the threshold are kept in temporary files, deleted once the request is answered.
		try {
			for (FileItem item : items) {
				// Validation stops at the first rejected item, so nothing from the batch is
				// stored.
				if (!fileValidator.validate(item)) {
					fileUploadExceptionHandler.handle(new FileUploadError("文件格式不符"), response);
					return;
				}
			}
			List<FileUploadResult> results = null;
			try {
				results = fileUploadResolver.handleFiles(items);
			} catch (Exception e) {
				// Any resolver exception, including a name collision or a scaling failure, becomes
				// the same upload-failure error.
				fileUploadExceptionHandler.handle(new FileUploadError("文件上传失败"), response);
				return;
			}
			String result = objectMapper.writeValueAsString(results);
			response.getWriter().print(result);
		} finally {
			// Runs on every return path after parsing, including the validation and resolver error
			// returns.
			for (FileItem item : items) {
				item.delete();
			}
		}
	}
	
}
