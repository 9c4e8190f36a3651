/*
 * Writes each non-empty file item to a per-day folder under a configured base path. The file is
 * named with a random UUID without dashes and gets no extension. The optional image scaler then
 * runs on it, and the field name, relative path and prefixed URL are reported. Form fields and
 * empty items are skipped and produce no result.
 */
package cn.pelveza.file;

import cn.pelveza.file.image.ImageCompress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

public class LocalFileUploadResolver implements FileUploadResolver{

	private String urlPrefix;
	
	private String filePath;
	
	private ImageCompress imageCompress;
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}
	
	public void setImageCompress(ImageCompress imageCompress) {
		this.imageCompress = imageCompress;
	}

	@Override
	public List<FileUploadResult> handleFiles(List<FileItem> fileItems) throws Exception {
		List<FileUploadResult> results = new ArrayList<FileUploadResult>();
		for (FileItem fileItem : fileItems) {
			if (!fileItem.isFormField() && fileItem.getSize() > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String currentDay = dateFormat.format(new Date());
				// filePath must end with a separator, because the day folder is appended to it by
				// plain concatenation.
				File pathFile = new File(filePath + currentDay);
				if (!pathFile.exists()) {
					pathFile.mkdirs();
				}
				String fileName = UUID.randomUUID().toString().replaceAll("-", "");
				String relativePath = currentDay + "/" + fileName;
				File file = new File(filePath + relativePath);
				// A name collision aborts the whole batch with an exception, and files already
				// written earlier in this loop stay on disk.
				if (file.exists()) {
					throw new Exception("file exists.");
				}
				fileItem.write(file);
				if (imageCompress != null) {
					imageCompress.scale(file);
				}
				FileUploadResult result = new FileUploadResult();
				result.setFileField(fileItem.getFieldName());
				result.setPath(relativePath);
				// urlPrefix is also joined by concatenation, so a prefix ending in "/" gives a URL
				// ending in day folder, "/" and the UUID name.
				result.setUrl(urlPrefix + relativePath);
				results.add(result);
			}
		}
		return results;
	}

}
