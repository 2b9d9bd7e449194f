/*
 * Holds one image record: pixel size, title, upload date, full-image and thumbnail addresses,
 * view, download and like counts, and an id. Each value can be read through its public field or
 * through a plain getter and setter. The class is Serializable so a whole record can be written
 * out and read back.
 */
package prinonix.beautifulgirl.staggered.data;

import java.io.Serializable;

public final class Image implements Serializable {

	/**
	 * Java serialization checks this fixed id to match a stream against this class.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * The thumbnail view divides width by height to get the card's aspect ratio, so both should
     * hold the real pixel size.
     */
    public int height;
    public int width;
    public String title;
    public String upload_date;
    public String image;
    public String thumb;
    public int views;
    public int download;
    public int like;
    public String id;
    
	public String getUpload_date() {
		return upload_date;
	}

	public void setUpload_date(String upload_date) {
		this.upload_date = upload_date;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getHeight() {
		return height;
	}

	public int getLike() {
		return like;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getViews() {
		return views;
	}

	public String getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	/**
	 * @param id
	 * @param title
	 * @param thumb
	 * @param image
	 * @param width
	 * @param height
	 * @param upload_date
	 * @param views
	 * @param like
	 * @param download
	 */
	public Image(String id, String title,String thumb, String image, int width,int height,String upload_date,int views,int like,int download ) {
		super();
		// Fields are assigned in a different order from the parameters, so callers must still pass
		// id, title, thumb, image, width, height, upload_date, views, like, download.
		this.id = id;
		this.like= like;
		this.thumb = thumb;
		this.image = image;
		this.title = title;
		this.width= width;
		this.height = height;
		this.upload_date = upload_date;
		this.views = views;
		this.download = download;
	}

}
