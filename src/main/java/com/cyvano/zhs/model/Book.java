/*
 * Serializable book record with a numeric id and the title, isbn, press and summary strings, plus
 * lists of Author and Images entries. The setters assign the references they get, so the lists are
 * shared with the caller and not copied.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {

	public int id;
	public String title;
	public String isbn;
	public String press;//出版社
	public String summary;//编辑推荐
	public List<Author> authors;
	public List<Images> images;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setAuthors(List<Author> authors) {
		this.authors = authors;
	}

	public void setImages(List<Images> images) {
		this.images = images;
	}
}
