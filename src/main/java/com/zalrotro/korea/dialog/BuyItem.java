/*
 * One purchase-list row: its label, a check flag that the list dialog toggles on selection, and a
 * fixed index that the row displays and reads back on a tap.
 */
package com.zalrotro.korea.dialog;

public class BuyItem {
	private String name;
	private boolean checked;
	private int position;
	
	public BuyItem(String name, boolean checked, int position){
		this.name=name;
		this.checked=checked;
		this.position=position;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	
	public int getPosition(){
		return this.position;
	}
}
