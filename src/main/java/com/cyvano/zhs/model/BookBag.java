/*
 * Serializable book bag record that combines text fields, a tag list, one Images entry and the
 * Book list it contains, plus a collected flag that is false until setCoolect sets it.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

/**
 * 书包
 */
public class BookBag implements Serializable {

	public int id;
	public String title;
	public String description;
	public String class_level;//适合年级
	/**
	 * Kept as text. Nothing here parses it or enforces the 0 to 10 range, so readers must convert
	 * and check it themselves.
	 */
	public String ranking;//评分，0-10
	public List<Tag> tags;//关键词
	public Images images;//书包图片
	public List<Book> books_list;
	public boolean isCoolect;//是否已收藏

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setClass_level(String class_level) {
		this.class_level = class_level;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public void setImages(Images images) {
		this.images = images;
	}

	public void setBooks_list(List<Book> books_list) {
		this.books_list = books_list;
	}

	public void setCoolect(boolean isCoolect) {
		this.isCoolect = isCoolect;
	}
}
