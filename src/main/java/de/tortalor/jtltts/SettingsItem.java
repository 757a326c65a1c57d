/*
 * Holds one configurable message: its title, its editable template text and the placeholder
 * wildcards that may be inserted into it.
 */
package de.tortalor.jtltts;

public class SettingsItem
{
	public WildcardItem[] wildcards=null;
		
	public SettingsItem() {}
	
	public SettingsItem(String titel, String content, WildcardItem[] wildcards)
	{
		this.titel = titel;
		this.content = content;
		this.wildcards = wildcards;
	}
	
	public String titel;
    public String content;
}
