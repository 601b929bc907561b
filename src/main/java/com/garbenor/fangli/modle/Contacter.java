/*
 * Plain contact whose id and name are passed straight to NameObject.
 */
package com.garbenor.fangli.modle;

import com.garbenor.core.NameObject;

public class Contacter extends NameObject {

	private static final long serialVersionUID = 1L;

	public Contacter(String id,String name) {
		super(id, name);
	}
	
}
