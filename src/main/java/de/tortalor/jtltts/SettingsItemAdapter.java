/*
 * Binds each SettingsItem to a row view: the title, the template in an editable field, and a
 * spinner listing its wildcards' display names. Rows are recycled through an ItemHolder stored as
 * the row's tag, so child views are looked up only when a row is first inflated.
 */
package de.tortalor.jtltts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.tortalor.jtl_wms.R;

import java.util.ArrayList;

public class SettingsItemAdapter extends ArrayAdapter<SettingsItem>
{
	Context context; 
	int layoutResourceId;    
	SettingsItem data[] = null;
	
	public SettingsItemAdapter(Context context, int layoutResourceId, SettingsItem[] data) 
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		ItemHolder holder = null;
	   
		if(row == null)
		{
			// The context must be an Activity that also implements OnItemSelectedListener, as
			// SettingActivityTTS does, or these casts throw ClassCastException.
			LayoutInflater inflater = ((android.app.Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
	       
			holder = new ItemHolder();
			holder.editContent = (EditText)row.findViewById(R.id.editRowContent);
			holder.txtTitle = (TextView)row.findViewById(R.id.txtRowTitel);
			holder.spinnerWildcards = (Spinner)row.findViewById(R.id.spinnerWildcards);
			holder.spinnerWildcards.setOnItemSelectedListener((android.widget.AdapterView.OnItemSelectedListener) context);
			row.setTag(holder);
		}
		else
		{
			holder = (ItemHolder)row.getTag();
		}
	       
		SettingsItem item = data[position];
		holder.txtTitle.setText(item.titel);
		holder.editContent.setText(item.content);
		// Gives the spinner the same holder as its row, so a selection callback can reach the
		// row's fields through the spinner's tag.
		holder.spinnerWildcards.setTag(row.getTag());
		
		// The list is rebuilt on each bind because a recycled row may now show a different item;
		// the second entry, for example, yields six names.
		ArrayList<String> wildcardList = new ArrayList<String>();
		
		// item.wildcards must be non-null, or this loop throws NullPointerException.
		for (WildcardItem wildcard : item.wildcards)
		{
			wildcardList.add(wildcard.displayName);
		}
		
		ArrayAdapter<String> aawildcards = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, wildcardList);
		
		holder.spinnerWildcards.setAdapter(aawildcards);
	       
		return row;
	}
	
	static class ItemHolder
	{
	    EditText editContent;
	    TextView txtTitle;
	    Spinner spinnerWildcards;
	}
}
