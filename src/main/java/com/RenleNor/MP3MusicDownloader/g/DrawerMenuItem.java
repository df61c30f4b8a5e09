/*
 * Holds a drawer menu entry's title and subtitle; getTitle returns the title.
 */
package com.RenleNor.MP3MusicDownloader.g;

public class DrawerMenuItem {

	public String title;
	public String subtitle;

	public DrawerMenuItem(String t, String s){
		this.title = t;
		this.subtitle = s;
	}
	
	public String getTitle(){
		return this.title;
	}
}
