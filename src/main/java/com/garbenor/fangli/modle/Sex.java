/*
 * Two-value type in which MALE holds 1 and FEMALE holds 2. equals compares these ints, so a copy
 * made by Java deserialization, which is a new instance, still equals the constant even though ==
 * does not.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Sex implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final Sex MALE = new Sex(1);
	public static final Sex FEMALE = new Sex(2);
	
	private final int mValue;
	private Sex(int nValue) {
		mValue = nValue;
	}
	
	/**
	 * Only 1 maps to MALE; 0, 2 or 3 all give FEMALE.
	 */
	public static Sex valueOf(int nValue) {
		return nValue == 1 ? MALE : FEMALE;
	}
	
	/**
	 * Only "1" gives MALE, and anything else such as "2" or "" gives FEMALE. A null argument
	 * throws NullPointerException.
	 */
	public static Sex valueOf(String strValue) {
		return strValue.equals("1") ? MALE : FEMALE;
	}

	@Override
	public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof Sex && getIntValue() == ((Sex)o).getIntValue()) {
            return true;
        }

        return false;
    }
	
	public int getIntValue() {
		return mValue;
	}
	
	/**
	 * Returns "1" or "2", which is also what toString gives.
	 */
	public String getStringValue() {
		return String.valueOf(mValue);
	}

	@Override
	public String toString() {
		return getStringValue();
	}
}
