/*
 * Contract for storing parsed upload items and reporting them as FileUploadResult objects.
 */
package cn.pelveza.file;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

public interface FileUploadResolver {
	
	public List<FileUploadResult> handleFiles(List<FileItem> fileItems) throws Exception; 
}
