/*
 * Plain holder for a search response: status and message strings plus one nested ImageBean with
 * the image's preview, size, caption, author and rights fields.
 */
package com.galnerex.weitu.app.protocol;

public class QJApiSearchImageInfo {
	public String status;
	public String message;
	public ImageBean image;

	public static class ImageBean {

		public String preview_url;

		public String keywords;

		public int height;

		public int width;

		public String caption;

		public String imgcode;

		public String modelrelease;

		public String copyright;

		public String author;

		public Object pixels50M;

		public String productId;

		public String hiresstock;

		public String islimitedprice;
	}
}
