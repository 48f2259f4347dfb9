/*
 * Abstract ArrayList base whose element type must implement IEqual; it adds no members of its own.
 */
package com.Ixmetia.i7_MVSHD.mode;

import java.util.ArrayList;

public abstract class WindowStructArrayList<T extends IEqual> extends ArrayList<T> {

}
