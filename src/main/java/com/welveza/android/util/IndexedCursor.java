package com.welveza.android.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

/**
 * A wrapper for a Cursor that acts the same, but adds a few convenient methods like calling
 * sequential nextString() and nextInt() etc and not having to track index.
 */
public class IndexedCursor implements Cursor {

    /**
     * The low-level Cursor to be wrapped.
     */
    private Cursor cursor;
    /**
     * The index of the next column to read.
     */
    private int columnIndex;

    /**
     * IndexedCursor.
     * @param cursor The Cursor to wrap.
     */
    public IndexedCursor(Cursor cursor) {
        // The wrapped cursor is shared, not copied. Moving it directly bypasses resetColumnIndex,
        // and closing either one closes both. columnIndex starts at 0.
        this.cursor = cursor;
    }

    /**
     * Resets column index to 0 for reading the columns from the current row.
     */
    public void resetColumnIndex() {
        // Does not move the row. Call it to read the current row again from column 0.
        columnIndex = 0;
    }

    /**
     * Whether or not there are any more columns to read from the current row.
     * @see #nextString()
     * @see #nextInt()
     */
    public boolean hasNextColumn() {
        // False once every column has been read, i.e. when columnIndex equals the column count.
        // Check this before calling peekIsNextNull or a next method at the end of a row.
        return columnIndex < getColumnCount();
    }

    /**
     * Calls {@link #getCount()} on the underlying Cursor.
     * @return The count of rows the Cursor contains.
     */
    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Calls {@link #getPosition()} on the underlying Cursor.
     * @return The current row index the Cursor is point to.
     */
    public int getPosition() {
        return cursor.getPosition();
    }

    /**
     * Calls {@link #move(int)} on the underlying Cursor.
     * @param offset The offset to move the cursor.
     * @return True if the Cursor was able to move to the new offset.
     */
    public boolean move(int offset) {
        // Every move resets the column index, even when the move fails and returns false, so
        // sequential reads on the new row start at column 0.
        resetColumnIndex();
        return cursor.move(offset);
    }

    /**
     * Calls {@link #moveToPosition(int)} on the underlying Cursor.
     * @param position The row to move the cursor to.
     * @return True if the Cursor was able to move to the new position.
     */
    public boolean moveToPosition(int position) {
        resetColumnIndex();
        return cursor.moveToPosition(position);
    }

    /**
     * Calls {@link #moveToFirst()} on the underlying Cursor.
     * @return True if the Cursor was able to move to the first position.
     */
    public boolean moveToFirst() {
        resetColumnIndex();
        return cursor.moveToFirst();
    }

    /**
     * Calls {@link #moveToLast()} on the underlying Cursor.
     * @return True if the Cursor was able to move to the last position.
     */
    public boolean moveToLast() {
        resetColumnIndex();
        return cursor.moveToLast();
    }

    /**
     * Calls {@link #moveToNext()} on the underlying Cursor.
     * @return True if the Cursor was able to move to the next position.
     */
    public boolean moveToNext() {
        // In a moveToNext loop, each row starts with a fresh column index.
        resetColumnIndex();
        return cursor.moveToNext();
    }

    /**
     * Calls {@link #moveToPrevious()} on the underlying Cursor.
     * @return True if the Cursor was able to move to the previous position.
     */
    public boolean moveToPrevious() {
        resetColumnIndex();
        return cursor.moveToPrevious();
    }

    /**
     * Calls {@link #isFirst()} on the underlying Cursor.
     * @return True if this is the first position in the Cursor.
     */
    public boolean isFirst() {
        return cursor.isFirst();
    }

    /**
     * Calls {@link #isLast()} on the underlying Cursor.
     * @return True if this is the last position in the Cursor.
     */
    public boolean isLast() {
        return cursor.isLast();
    }

    /**
     * Calls {@link #isBeforeFirst()} on the underlying Cursor.
     * @return True if this is the position before the first row.
     */
    public boolean isBeforeFirst() {
        return cursor.isBeforeFirst();
    }

    /**
     * Calls {@link #isAfterLast()} on the underlying Cursor.
     * @return True if this is the position after the last row.
     */
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }


    /**
     * Calls {@link #copyStringToBuffer(int, CharArrayBuffer)} on the underlying Cursor.
     * @param columnIndex The column index to contain the data in the cursor.
     * @param buffer The CharArrayBuffer to copy the string to.
     */
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        cursor.copyStringToBuffer(columnIndex, buffer);
    }

    /**
     * Calls {@link #getColumnIndex(String)} on the underlying Cursor.
     * @param columnName The name of the column.
     * @return The column index for the given columnName.
     */
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * Calls {@link #getColumnIndexOrThrow(String)} on the underlying Cursor.
     * @param columnName The name of the column.
     * @return The column index for the given columnName.
     * @throws IllegalArgumentException When the column name does not exist.
     */
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return cursor.getColumnIndexOrThrow(columnName);
    }

    /**
     * Calls {@link #getColumnName(int)} on the underlying Cursor.
     * @param columnIndex The index of the column.
     * @return The column name for the column at given columnIndex.
     */
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    /**
     * Calls {@link #getColumnNames()} on the underlying Cursor.
     * @return The array of column names that this Cursor contains.
     */
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    /**
     * Calls {@link #getColumnCount()} on the underlying Cursor.
     * @return The total number of columns that this cursor contains.
     */
    public int getColumnCount() {
        // hasNextColumn relies on this count.
        return cursor.getColumnCount();
    }


    /**
     * Calls {@link #getBlob(int)} on the underlying Cursor.
     * @param columnIndex The column index of the byte[] data to retrieve.
     * @return The byte[] data at the given columnIndex.
     */
    public byte[] getBlob(int columnIndex) {
        // Direct getters take an explicit index and never change the sequential columnIndex, so
        // they can be mixed with next calls.
        return cursor.getBlob(columnIndex);
    }
    /**
     * @see #getBlob(int)
     * @return Extracts the next sequential byte[] data from the current row.
     */
    public byte[] nextBlob() {
        // The index is incremented before the underlying getter runs, so it has already advanced
        // even if that getter throws.
        return getBlob(columnIndex++);
    }
    /**
     * @see #nextInt() extracts the boolean data rather than integer.
     * @return Extracts the next sequential integer data from the current row and converts to boolean.
     */
    public boolean nextBoolean() {
        // Any non-zero integer reads as true. It consumes one column, like nextInt.
        return nextInt() != 0;
    }

    /**
     * Calls {@link #getString(int)} on the underlying Cursor.
     * @param columnIndex The column index of the String data to retrieve.
     * @return The String data at the given columnIndex.
     */
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }
    /**
     * @see #getString(int)
     * @return Extracts the next sequential String data from the current row.
     */
    public String nextString() {
        return getString(columnIndex++);
    }

    /**
     * Calls {@link #getShort(int)} on the underlying Cursor.
     * @param columnIndex The column index of the short data to retrieve.
     * @return The short data at the given columnIndex.
     */
    public short getShort(int columnIndex) {
        return cursor.getShort(columnIndex);
    }
    /**
     * @see #getShort(int)
     * @return Extracts the next sequential short data from the current row.
     */
    public short nextShort() {
        return getShort(columnIndex++);
    }
    /**
     * @return Gets the {@link #nextShort()} ONLY if it is NOT null, otherwise returns the
     * {@code ifNull} value.
     */
    public Short nextShort(Short ifNull) {
        // A null column is skipped by advancing the index, so later reads stay aligned. ifNull is
        // returned as given and may itself be null.
        if (peekIsNextNull()) {
            columnIndex++;
            return ifNull;
        } else {
            return nextShort();
        }
    }


    /**
     * Calls {@link #getInt(int)} on the underlying Cursor.
     * @param columnIndex The column index of the int data to retrieve.
     * @return The int data at the given columnIndex.
     */
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }
    /**
     * @return Extracts the next sequential int data from the current row.
     */
    public int nextInt() {
        // Has no null check; use nextInt(Integer) when a column may be null.
        return getInt(columnIndex++);
    }
    /**
     * @return Gets the {@link #nextInt()} ONLY if it is NOT null, otherwise returns the
     * {@code ifNull} value.
     */
    public Integer nextInt(Integer ifNull) {
        // As in nextShort(Short), a null column is consumed and yields ifNull.
        if (peekIsNextNull()) {
            columnIndex++;
            return ifNull;
        } else {
            return nextInt();
        }
    }


    /**
     * Calls {@link #getLong(int)} on the underlying Cursor.
     * @param columnIndex The column index of the long data to retrieve.
     * @return The long data at the given columnIndex.
     */
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }
    /**
     * @return Extracts the next sequential long data from the current row.
     */
    public long nextLong() {
        return getLong(columnIndex++);
    }
    /**
     * @return Gets the {@link #nextLong()} ONLY if it is NOT null, otherwise returns the
     * {@code ifNull} value.
     */
    public Long nextLong(Long ifNull) {
        // A null column is consumed and yields ifNull.
        if (peekIsNextNull()) {
            columnIndex++;
            return ifNull;
        } else {
            return nextLong();
        }
    }


    /**
     * Calls {@link #getFloat(int)} on the underlying Cursor.
     * @param columnIndex The column index of the float data to retrieve.
     * @return The float data at the given columnIndex.
     */
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }
    /**
     * @return Extracts the next sequential float data from the current row.
     */
    public float nextFloat() {
        return getFloat(columnIndex++);
    }
    /**
     * @return Gets the {@link #nextFloat()} ONLY if it is NOT null, otherwise returns the
     * {@code ifNull} value.
     */
    public Float nextFloat(Float ifNull) {
        // A null column is consumed and yields ifNull.
        if (peekIsNextNull()) {
            columnIndex++;
            return ifNull;
        } else {
            return nextFloat();
        }
    }


    /**
     * Calls {@link #getDouble(int)} on the underlying Cursor.
     * @param columnIndex The column index of the double data to retrieve.
     * @return The double data at the given columnIndex.
     */
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }
    /**
     * @return Extracts the next sequential double data from the current row.
     */
    public double nextDouble() {
        return getDouble(columnIndex++);
    }
    /**
     * @return Gets the {@link #nextDouble()} ONLY if it is NOT null, otherwise returns the
     * {@code ifNull} value.
     */
    public Double nextDouble(Double ifNull) {
        // A null column is consumed and yields ifNull.
        if (peekIsNextNull()) {
            columnIndex++;
            return ifNull;
        } else {
            return nextDouble();
        }
    }


    /**
     * Calls {@link #getType(int)} on the underlying Cursor.
     * @param columnIndex The column index of the value to obtain the type for.
     * @return The integer code for the type of the data at the given columnIndex.
     */
    public int getType(int columnIndex) {
        return cursor.getType(columnIndex);
    }

    /**
     * Calls {@link #isNull(int)} on the underlying Cursor.
     * @param columnIndex The column index of the value to check if null.
     * @return Whether or not the value at the given columnIndex is null.
     */
    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }
    /**
     * @return Checks to see if the next column is null or not, in order to know if you should attempt
     * to peek at the value (for things like int or boolean, there's no way to express null values
     * unless you check columnIndex if null or not).
     */
    public boolean peekIsNextNull() {
        // Does not advance the index. At the end of a row the index is past the last column and is
        // still passed to the underlying cursor.
        return isNull(columnIndex);
    }

    /**
     * Calls {@link #deactivate()} on the underlying Cursor.
     */
    @Deprecated
    public void deactivate() {
        cursor.deactivate();
    }

    /**
     * Calls {@link #requery()} on the underlying Cursor.
     */
    @Deprecated
    public boolean requery() {
        // Does not reset the column index.
        return cursor.requery();
    }

    /**
     * Calls {@link #close()} on the underlying Cursor.
     */
    public void close() {
        cursor.close();
    }

    /**
     * Calls {@link #isClosed()} on the underlying Cursor.
     */
    public boolean isClosed() {
        return cursor.isClosed();
    }

    /**
     * Calls {@link #registerContentObserver(ContentObserver)} on the underlying Cursor.
     * @param observer The observer to be notified on changes to the Cursor.
     */
    public void registerContentObserver(ContentObserver observer) {
        cursor.registerContentObserver(observer);
    }

    /**
     * Calls {@link #unregisterContentObserver(ContentObserver)} on the underlying Cursor.
     * @param observer The observer that was previously registered with {@link
     * #registerContentObserver(ContentObserver)}
     */
    public void unregisterContentObserver(ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }

    /**
     * Calls {@link #registerDataSetObserver(DataSetObserver)} on the underlying Cursor.
     * @param observer The observer to be notified of changes to the Cursor.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }

    /**
     * Calls {@link #unregisterDataSetObserver(DataSetObserver)} on the underlying Cursor.
     * @param observer The observer previously registered with {@link
     * #registerDataSetObserver(DataSetObserver)}
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }


    /**
     * Calls {@link #setNotificationUri(ContentResolver, Uri)} on the underlying Cursor.
     * @param cr The ContentResolver to register the notification URI with.
     * @param uri The Uri to associate with this Cursor.
     */
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    /**
     * Calls {@link #getNotificationUri()} on the underlying Cursor.
     * @return The Uri associated with this Cursor, if present.
     */
    @TargetApi(19)
    public Uri getNotificationUri() {
        // @TargetApi only silences the lint check. This forwards to a Cursor method added in API
        // 19, so callers must check the version.
        return cursor.getNotificationUri();
    }

    /**
     * Calls {@link #getWantsAllOnMoveCalls()} on the underlying Cursor.
     * @return Whether or not this cursor desires to be notified on long moves versus adjacent moves.
     */
    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    /**
     * Calls {@link #setExtras(Bundle)} on the underlying Cursor.
     * @param bundle The extras to assign to this Cursor.
     */
    @TargetApi(23)
    public void setExtras(Bundle bundle) {
        // @TargetApi only silences the lint check. This forwards to a Cursor method added in API
        // 23, so callers must check the version.
        cursor.setExtras(bundle);
    }

    /**
     * Calls {@link #getExtras()} on the underlying Cursor.
     * @return Any extras associated with this Cursor.
     */
    public Bundle getExtras() {
        return cursor.getExtras();
    }

    /**
     * Calls {@link #respond(Bundle)} on the underlying Cursor.
     * @param extras The extras bundle to send to the Cursor.
     * @return Any extras returned
     */
    public Bundle respond(Bundle extras) {
        return cursor.respond(extras);
    }
}
