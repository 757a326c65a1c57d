/*
 * Pairs the label shown in a wildcard spinner with the brace-wrapped token it stands for in a
 * template.
 */
package de.tortalor.jtltts;

public class WildcardItem
{
	public String displayName;
    public String name;
    
    public WildcardItem() {}

	public WildcardItem(String displayName, String name) {
		this.displayName = displayName;
		this.name = name;
	}
}
