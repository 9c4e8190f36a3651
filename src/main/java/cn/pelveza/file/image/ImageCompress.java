/*
 * For each configured "W*H" scale string, parses width and height and passes the image read from
 * the file to ImageUtils.resize together with the file's absolute path.
 */
package cn.pelveza.file.image;

import cn.pelveza.util.ImageUtils;
import cn.pelveza.util.StringTokenizerUtils;

import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageCompress {

	private String[] scales;

	public void setScales(String[] scales) {
		this.scales = scales;
	}
	
	public void scale(File file) throws Exception {
		Image image = ImageIO.read(file);
		for (String scale : scales) {
			String[] dimensions = StringTokenizerUtils.tokenizeToArray(scale, "*");
			// A non-numeric part throws NumberFormatException, and a string with fewer than two
			// parts throws an index error.
			int width = Integer.valueOf(dimensions[0]);
			int height = Integer.valueOf(dimensions[1]);
			ImageUtils.resize(image, width, height, file.getAbsolutePath());
		}
	}
	
}
