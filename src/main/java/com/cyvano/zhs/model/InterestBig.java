/*
 * Serializable interest group: a name and its sub-interests, as public fields with no setters.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class InterestBig implements Serializable {

	public String name;// str	兴趣类型名称
	public List<Interest> sub_categories;//兴趣列表

}
