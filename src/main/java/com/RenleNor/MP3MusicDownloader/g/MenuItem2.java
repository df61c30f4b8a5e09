package com.RenleNor.MP3MusicDownloader.g;

/**
 * Only the title is read by the adapter; the subtitle is stored but never shown.
 */
public class MenuItem2 {

	public String title;
	public String subtitle;

	public MenuItem2(String t, String s){
		this.title = t;
		this.subtitle = s;
	}
	
	public String getTitle(){
		return this.title;
	}
}
