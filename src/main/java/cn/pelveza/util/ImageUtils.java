package cn.pelveza.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageUtils {

	/**
	 * Draws the image at width x height and writes it as a JPEG beside path, at
	 * path_widthxheight; a null image (no image file) throws.
	 */
	public static void resize(Image image, int width, int height, String path) throws Exception {
		if (image == null) {
			throw new Exception("not an image: " + path);
		}
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		ImageIO.write(scaled, "jpg", new File(path + "_" + width + "x" + height));
	}

}
