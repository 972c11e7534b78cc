/*
 * Holds one English study item and renders its text and translation as two colored HTML lines
 * through getDesc. getUrl overrides the base to return the stored link, and the other fields only
 * have accessors.
 */
package com.elvator.dmvoice.entity;

import com.elvator.util.TextUtil;

public class EnglishStudyEntity extends BaseDataEntity {
	private String caption;
	private String content;
	private String date;
	private String _id;
	private String imgUrl;
	private String note;
	private String origImgUrl;
	private String sourceName;
	private String _sourceName_;
	private String translation;
	private String url;

	public String getCaption(){
		return this.caption;
	}
	public String getContent(){
		return this.content;
	}
	public String getDate(){
		return this.date;
	}
	@Override
	public String getDesc(){
		// Content in #FFD700 above translation in #FFF8DC, with one <br> between them.
		return TextUtil.wrapColor(content, "#FFD700") + "<br>" + TextUtil.wrapColor(translation, "#FFF8DC");
	}
	public String getImgUrl(){
		return this.imgUrl;
	}
	public String getNote(){
		return this.note;
	}
	public String getOrigImgUrl(){
		return this.origImgUrl;
	}
	public String getSourceName(){
		return this.sourceName;
	}
	public String getTranslation(){
		return this.translation;
	}
	@Override
	public String getUrl(){
		return this.url;
	}
	public String get_id(){
		return this._id;
	}
	public String get_sourceName_(){
		return this._sourceName_;
	}
	public void setCaption(String caption){
		this.caption = caption;
	}
	public void setContent(String content){
		this.content = content;
	}
	public void setDate(String date){
		this.date = date;
	}
	public void setImgUrl(String imgUrl){
		this.imgUrl = imgUrl;
	}
	public void setNote(String note){
		this.note = note;
	}
	public void setOrigImgUrl(String origImgUrl){
		this.origImgUrl = origImgUrl;
	}
	public void setSourceName(String sourceName){
		this.sourceName = sourceName;
	}
	public void setTranslation(String translation){
		this.translation = translation;
	}
	public void setUrl(String url){
		this.url = url;
	}
	/**
	 * The parameter name differs from the field, but the value goes into _id. set_sourceName_
	 * below works the same way for _sourceName_.
	 */
	public void set_id(String id){
		this._id = id;
	}
	public void set_sourceName_(String sourceName){
		this._sourceName_ = sourceName;
	}
}
