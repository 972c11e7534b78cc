/*
 * Plain holder of eleven long byte counts, one per backup kind, each 0 until set.
 */
package com.elvator.account.bean;

/**
 * Space, in bytes, that each kind of backup takes on the sync server. The server names each
 * figure after the kind of data.
 */
public class CloudSpase {
	/**
	 * long because a backup's size in bytes can exceed the int range of about 2 GB.
	 */
	private long CONTACT;
	private long NOTEPAD;
	private long ICON;
	private long FAVOURITE;
	private long INPUT_WORD;
	private long SENTENCE;
	private long SETTINGS;
	private long SYNC_CLOCK;
	private long SYNC_BOOK;
	private long SYNC_MUSIC;
	private long SYNC_REMOTE_CONTROLER;

	/**
	 * The getters and setters keep the upper-case field names (for example getSYNC_BOOK) so that
	 * they follow the server's names for the figures.
	 */
	public long getCONTACT() {
		return CONTACT;
	}

	public void setCONTACT(long CONTACT) {
		this.CONTACT = CONTACT;
	}

	public long getNOTEPAD() {
		return NOTEPAD;
	}

	public void setNOTEPAD(long NOTEPAD) {
		this.NOTEPAD = NOTEPAD;
	}

	public long getICON() {
		return ICON;
	}

	public void setICON(long ICON) {
		this.ICON = ICON;
	}

	public long getFAVOURITE() {
		return FAVOURITE;
	}

	public void setFAVOURITE(long FAVOURITE) {
		this.FAVOURITE = FAVOURITE;
	}

	public long getINPUT_WORD() {
		return INPUT_WORD;
	}

	public void setINPUT_WORD(long INPUT_WORD) {
		this.INPUT_WORD = INPUT_WORD;
	}

	public long getSENTENCE() {
		return SENTENCE;
	}

	public void setSENTENCE(long SENTENCE) {
		this.SENTENCE = SENTENCE;
	}

	public long getSETTINGS() {
		return SETTINGS;
	}

	public void setSETTINGS(long SETTINGS) {
		this.SETTINGS = SETTINGS;
	}

	public long getSYNC_CLOCK() {
		return SYNC_CLOCK;
	}

	public void setSYNC_CLOCK(long SYNC_CLOCK) {
		this.SYNC_CLOCK = SYNC_CLOCK;
	}

	public long getSYNC_BOOK() {
		return SYNC_BOOK;
	}

	public void setSYNC_BOOK(long SYNC_BOOK) {
		this.SYNC_BOOK = SYNC_BOOK;
	}

	public long getSYNC_MUSIC() {
		return SYNC_MUSIC;
	}

	public void setSYNC_MUSIC(long SYNC_MUSIC) {
		this.SYNC_MUSIC = SYNC_MUSIC;
	}

	public long getSYNC_REMOTE_CONTROLER() {
		return SYNC_REMOTE_CONTROLER;
	}

	public void setSYNC_REMOTE_CONTROLER(long SYNC_REMOTE_CONTROLER) {
		this.SYNC_REMOTE_CONTROLER = SYNC_REMOTE_CONTROLER;
	}
}
