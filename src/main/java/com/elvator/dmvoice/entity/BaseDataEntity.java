/*
 * Default result entity: it has no link and no description until a subclass overrides these
 * methods.
 */
package com.elvator.dmvoice.entity;

public class BaseDataEntity {
	
	public String getUrl() {
		return null;
	}
	
	public  String getDesc() {
		return null;
	}
}
