/*
 * Describes a type node with a name, order, id, selection flag and a list of ChdType children;
 * each child has the same fields plus a list of strings, so types nest two levels deep.
 */
package com.zentafen.carsmile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with a fixed serialVersionUID; ChdType is Serializable too, so a non-empty chdType
 * list serializes with it.
 */
public class NativeType  implements Serializable{

	private static final long serialVersionUID = 6645871817044762660L;
	public String typeName;
	public String typeOrder;
	public String typeID;
	public List<ChdType> chdType;
	/**
	 * Public and false by default, so it can be set directly or through setSelected.
	 */
	public boolean isSelected = false;
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	@Override
	public String toString() {
		// Leaves out isSelected, and prints the children through ChdType.toString.
		return "NativeType [typeName=" + typeName + ", typeOrder=" + typeOrder
				+ ", typeID=" + typeID + ", chdType=" + chdType + "]";
	}
	
	public static class ChdType implements Serializable{
		private static final long serialVersionUID = 1L;
		public boolean isSelected = false;
		public String typeName;
		public String typeOrder;
		public String typeID;
		public List<String> chdType;
		
		@Override
		public String toString() {
			// Prints only the name and id, leaving out order, selection and the string list.
			return "ChdType [typeName=" + typeName + ", typeID=" + typeID + "]";
		}
		
	}
}
