/*
 * Converts a T bean to ContentValues and back from a Cursor.
 */
package com.lanbelia.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDB<T> {

	public ContentValues beanToValues();

	public T cursorToBean(Cursor cursor);
}
