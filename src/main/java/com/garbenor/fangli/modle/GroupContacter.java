/*
 * Group entry carrying only an id and a name, both passed unchanged to Contacter.
 */
package com.garbenor.fangli.modle;

public class GroupContacter extends Contacter {
	private static final long serialVersionUID = 1L;
	public GroupContacter(String id,String name) {
		super(id, name);
	}
}
