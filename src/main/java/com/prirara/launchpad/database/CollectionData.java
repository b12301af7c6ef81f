/*
 * Holds a collection's name, numeric id, date and list of product id strings.
 */
package com.prirara.launchpad.database;

import java.util.ArrayList;
import java.util.Date;

public class CollectionData {

	public String collectionName = "";
	public int collectionId;
	public Date collectionDate;
	public ArrayList<String> collectionProductIds= new ArrayList<String>();
	
}
