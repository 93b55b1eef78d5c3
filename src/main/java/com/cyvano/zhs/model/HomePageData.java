/*
 * Serializable home page payload that groups three lists: banners, hotspots and recommended
 * package series, each replaced whole by its setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class HomePageData implements Serializable{
	 
	public List<Banner> banners;
	public List<Hotspot> hotspots;
	public List<RecommendPackageSeries> recommend_list;
	
	public void setRecommend_list(List<RecommendPackageSeries> recommend_list) {
		this.recommend_list = recommend_list;
	}
	
	public void setHotspots(List<Hotspot> hotspots) {
		this.hotspots = hotspots;
	}
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}
	
	

}
