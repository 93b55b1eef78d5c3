/*
 * Serializable recommended series: a title, name, links, a Parameters object carrying a class
 * level, and its list of packages, each set by a plain setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class RecommendPackageSeries implements Serializable{


	public String title;
	public String name;
	public String links;
	public Parameters parameters;
	public List<Package> packages;

	public void setName(String name) {
		this.name = name;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public void setPackages(List<Package> packages) {
		this.packages = packages;
	}
}
