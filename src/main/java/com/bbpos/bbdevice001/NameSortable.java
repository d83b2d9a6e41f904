/*
 * A plain data item whose natural ordering is its name compared without regard to case, so sorting
 * a list of them orders it by name.
 */
package com.bbpos.bbdevice001;

import java.util.List;

// 名前(大文字小文字を区別しない)で並べ替えられる項目
final class NameSortable implements Comparable
{
	
	public boolean enabled;
	public String name;
	public String label;
	public String value;
	public List children;

	@Override
	public final int compareTo(Object other)
	{
		return name.compareToIgnoreCase(((NameSortable)other).name);
	}
	
}
